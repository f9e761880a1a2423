/*
 * Turns an (index, item) key function into an index-only key by looking up the item.
 */
package com.galsalix.app.ui.client

internal class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
