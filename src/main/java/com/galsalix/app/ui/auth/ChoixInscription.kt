package com.galsalix.app.ui.auth

import com.galsalix.app.data.model.TypeVendeur

/** Type de vendeur choisi lors de l'inscription. */
object ChoixInscription {
    /**
     * Process-wide and mutable. Null means no seller type has been chosen yet.
     */
    var typeVendeur: TypeVendeur? = null
}
