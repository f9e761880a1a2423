package com.galsalix.app.ui.admin

import com.galsalix.app.data.model.Produit

// Maps a list index to the content type of the product at that position.
class ProduitItemContentType(val contentType: (Produit) -> Any?, val items: List<Produit>) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
