package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/** Demande de publicité d'un produit. */
data class Publicite(
    val id: String = "",
    val vendeurId: String = "",
    val boutiqueId: String = "",
    val boutiqueNom: String = "",
    val produitId: String = "",
    val titre: String = "",
    val texte: String = "",
    val image: String = "",
    val jours: Int = 7,
    val montant: Double = 0.0,
    val referenceVirement: String = "",
    val statut: String = "EN_ATTENTE",
    val dateFin: Date? = null,
    @ServerTimestamp val dateDemande: Date? = null
)
