package com.galsalix.app.data.model

/** Données bancaires du vendeur. */
data class InfosBancaires(
    val banque: String = "",
    val titulaire: String = "",
    val numeroCompte: String = "",
    val swift: String = "",
    val devise: String = "USD"
)
