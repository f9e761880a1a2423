package com.galsalix.app.data.repository

/**
 * Informations saisies au moment du paiement : le fournisseur et le numéro.
 */
data class DemandePaiement(
    val fournisseur: String,
    val numero: String,
)
