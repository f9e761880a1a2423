package com.galsalix.app.ui.client

internal class MesCommandesScreenItemsDefault2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any? =
        key(items[p1])
}
