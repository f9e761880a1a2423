package com.galsalix.app.ui.components

/** Clé de stabilité par *index*. */
private class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * i must be within items, otherwise the lookup throws; items is held, not copied.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
