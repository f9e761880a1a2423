/*
 * Maps a list index to the content type of the order at that index.
 */
package com.galsalix.app.ui.livraison

import com.galsalix.app.data.model.Commande

internal class ItemsContentTypeAt(
    private val contentType: (Commande) -> Any?,
    private val items: List<Commande>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
