package com.galsalix.app.data.repository

/**
 * Une commande créée par [CommandeRepository.passer] : son id, la référence du paiement Mobile
 * Money (null sans paiement saisi), son montant et sa devise.
 */
data class CommandePassee(
    val commandeId: String = "",
    val reference: String? = null,
    val montant: Double = 0.0,
    val devise: String = "USD",
)
