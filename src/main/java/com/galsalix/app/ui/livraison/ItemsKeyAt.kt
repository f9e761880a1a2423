/*
 * Maps a list index to the key of the order stored there.
 */
package com.galsalix.app.ui.livraison

import com.galsalix.app.data.model.Commande

internal class ItemsKeyAt(
    private val key: (Commande) -> Any,
    private val items: List<Commande>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
