/*
 * Account profile holding identity, contact, role, location and account status.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Every field has a default, so Firestore can build it without arguments; a null dateCreation gets
 * the server time on write.
 */
data class User(
    val id: String = "",
    val nom: String = "",
    val prenom: String = "",
    val telephone: String = "",
    val email: String = "",
    val photoUrl: String = "",
    val role: Role = Role.CLIENT,
    val ville: String = "",
    val adresse: String = "",
    val statut: StatutCompte = StatutCompte.ACTIF,
    @ServerTimestamp val dateCreation: Date? = null
)
