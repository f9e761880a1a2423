package com.galsalix.app.ui.client

internal class IndexedItemContentType(private val items: List<Any>) : (Int) -> Any? {
    /**
     * An index outside items throws here, just as it does in IndexedItemKey.
     */
    override operator fun invoke(index: Int): Any? {
        // No content type is given; the element is only read
        items[index]
        return null
    }
}
