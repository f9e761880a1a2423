package com.galsalix.app.ui.client

import androidx.compose.ui.graphics.Color
import com.galsalix.app.ui.theme.BleuRDC

/**
 * Les moyens de paiement proposés au client.
 */
enum class MoyenPaiement(
    val code: String,
    val libelle: String,
    val detail: String,
    val sigle: String,
    val couleur: Color,
    /** Paiement par Mobile Money. */
    val mobileMoney: Boolean,
    val disponible: Boolean = true,
) {
    /** Paiement en espèces à la réception. */
    LIVRAISON(
        "CASH", "Paiement à la livraison", "Espèces (USD ou FC) à la réception",
        sigle = "CASH", couleur = BleuRDC, mobileMoney = false,
    ),
    /**
     * Positional order is code, libelle, detail, sigle, couleur; mobileMoney has no default and
     * must always be given.
     */
    MPESA("MPESA", "M-Pesa", "Vodacom RDC", "M-P", Color(0xFFE60000), mobileMoney = true),
    /**
     * Here code and sigle differ, so neither can stand in for the other.
     */
    ORANGE("ORANGE_MONEY", "Orange Money", "Orange RDC", "OM", Color(0xFFFF7900), mobileMoney = true),
    AIRTEL("AIRTEL_MONEY", "Airtel Money", "Airtel RDC", "AM", Color(0xFFED1C24), mobileMoney = true),
    AFRIMONEY("AFRIMONEY", "Afrimoney", "Africell RDC", "AF", Color(0xFF6B2C91), mobileMoney = true),

    /** Affichée comme « bientôt disponible », pas encore utilisable. */
    CARTE("CARTE", "Carte Visa / Mastercard", "Bientôt disponible", "VISA",
        Color(0xFF1A1F71), mobileMoney = false, disponible = false),
}
