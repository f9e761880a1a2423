/*
 * Record with id and vendeurId, an amount and currency, an operator and number, and a plain status
 * string.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Every field has a default, so Firestore can build it without arguments; a null dateDemande gets
 * the server time on write.
 */
data class Retrait(
    val id: String = "",
    val vendeurId: String = "",
    val boutiqueNom: String = "",
    val montant: Double = 0.0,
    val devise: String = "USD",
    val operateur: String = "",
    val numero: String = "",
    val statut: String = "EN_ATTENTE",
    @ServerTimestamp val dateDemande: Date? = null
)
