package com.galsalix.app.data.model

/**
 * Every field has a default, so Firestore can build it without arguments.
 */
data class LigneCommande(
    val produitId: String = "",
    val nom: String = "",
    val prixUnitaire: Double = 0.0,
    val quantite: Int = 1,
    val commission: Double = 0.0,
    val variante: String = ""       // libellé de la variante (ex. "Rouge / L")
)
