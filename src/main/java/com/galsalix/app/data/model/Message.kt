package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/** Message d'une [Conversation], écrit par [senderUid]. */
data class Message(
    val id: String = "",
    val conversationId: String = "",
    val senderUid: String = "",
    val texte: String = "",
    @ServerTimestamp val date: Date? = null
)
