/*
 * Certificate record stored in Firestore for an order, client and shop.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Defaults on every field give Firestore a no-argument constructor; a null date gets the server
 * time on write.
 */
data class Certificat(
    val numero: String = "",
    val commandeId: String = "",
    val clientId: String = "",
    val boutiqueId: String = "",
    val boutiqueNom: String = "",
    val articles: List<String> = emptyList(),
    val montant: Double = 0.0,
    val devise: String = "USD",
    @ServerTimestamp val date: Date? = null
)
