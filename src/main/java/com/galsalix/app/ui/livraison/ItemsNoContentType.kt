package com.galsalix.app.ui.livraison

import com.galsalix.app.data.model.Commande

// Default content type for list items: always null.
internal object ItemsNoContentType : (Commande) -> Nothing? {
    /**
     * Returning null puts every order in one shared content type.
     */
    override fun invoke(item: Commande): Nothing? = null
}
