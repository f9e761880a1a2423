/*
 * Holds one client's rating and comment on a product, linked to its shop and order, as stored in
 * Firestore.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * The note defaults to 5; a null date is replaced by the server's timestamp when written.
 */
data class Avis(
    val id: String = "",
    val clientId: String = "",
    val clientNom: String = "",
    val produitId: String = "",
    val boutiqueId: String = "",
    val commandeId: String = "",
    val note: Int = 5,
    val commentaire: String = "",
    @ServerTimestamp
    val date: Date? = null
)
