package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/** Notification adressée à un utilisateur ([destinataireId]) par un autre ([auteurId]). */
data class Notif(
    val id: String = "",
    val destinataireId: String = "",
    val auteurId: String = "",
    val titre: String = "",
    val texte: String = "",
    val type: String = "",
    val lu: Boolean = false,
    @ServerTimestamp val date: Date? = null
)
