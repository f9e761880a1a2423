package com.galsalix.app.ui.client

// Maps an item index to the key of the item at that position.
class ItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Index must lie in 0 until items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any? =
        key(items[index])
}
