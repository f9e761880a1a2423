/*
 * Holds one vendor's subscription payment request for a shop, with plan, months, amount and bank
 * transfer reference, as stored in Firestore.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Every property has a default, so Firestore can build it through a no-argument constructor; a
 * null dateDemande is filled with the server's time on write.
 */
data class Abonnement(
    val id: String = "",
    val vendeurId: String = "",
    val boutiqueId: String = "",
    val boutiqueNom: String = "",
    val forfait: Forfait = Forfait.PRO,
    val mois: Int = 1,
    val montant: Double = 0.0,
    val referenceVirement: String = "",
    val statut: String = "EN_ATTENTE",
    @ServerTimestamp
    val dateDemande: Date? = null
)
