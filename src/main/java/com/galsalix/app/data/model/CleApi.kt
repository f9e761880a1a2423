/*
 * API key record in Firestore tied to a seller and shop.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * New keys start active; a null dateCreation is filled with server time when written.
 */
data class CleApi(
    val cle: String = "",
    val vendeurId: String = "",
    val boutiqueId: String = "",
    val actif: Boolean = true,
    @ServerTimestamp val dateCreation: Date? = null
)
