package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/** Conversation entre un client et une boutique, liée à un produit. */
data class Conversation(
    val id: String = "",
    val participants: List<String> = emptyList(),
    val clientId:     String = "",
    val clientNom:    String = "",
    val vendeurId:    String = "",
    val boutiqueId:   String = "",
    val boutiqueNom:  String = "",
    val produitNom:   String = "",
    val dernierMessage: String = "",
    /** Nombre de messages non lus par le client */
    val nonLusClient:  Int = 0,
    /** Nombre de messages non lus par le vendeur */
    val nonLusVendeur: Int = 0,
    /** Discussion clôturée : plus aucun message ne peut y être envoyé */
    val bloquee: Boolean = false,
    @ServerTimestamp val dateMaj: Date? = null
)
