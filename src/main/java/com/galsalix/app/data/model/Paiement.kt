package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Paiement Mobile Money déclaré par un client pour une commande, en attente de confirmation par
 * l'administrateur. Defaults give Firestore a no-arg constructor.
 */
data class Paiement(
    val id: String = "",
    val commandeId: String = "",
    val clientId: String = "",
    val montant: Double = 0.0,
    val monnaie: String = "USD",
    val fournisseur: String = "",
    val numeroPayeur: String = "",
    val referenceOperateur: String? = null,
    val statut: StatutPaiement = StatutPaiement.EN_ATTENTE,
    @ServerTimestamp val dateCreation: Date? = null
)
