package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Modèle Commande — une commande passée par un client.
 */
data class Commande(
    val id: String = "",
    val clientId: String = "",
    val vendeurId: String = "",

    val boutiqueId: String = "",
    val lignes: List<LigneCommande> = emptyList(),

    val sousTotal: Double = 0.0,
    val fraisLivraison: Double = 0.0,
    val montantTotal: Double = 0.0,

    val tauxCommission: Double = 0.0,
    val commission: Double = 0.0,
    val montantVendeur: Double = 0.0,
    val devise: String = "USD",

    val adresseLivraison: String = "",
    val numeroCertificat: String = "",

    val livreurId: String = "",
    val livreurNom: String = "",

    val modePaiement: String = "",
    val statutPaiement: StatutPaiement = StatutPaiement.INITIE,
    val statutCommande: StatutCommande = StatutCommande.EN_ATTENTE,

    @ServerTimestamp
    val dateCommande: Date? = null
)
