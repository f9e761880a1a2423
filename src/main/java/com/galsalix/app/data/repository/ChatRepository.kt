package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.Message
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.tasks.await

/**
 * Messagerie client ↔ boutique. Une conversation par couple (client, boutique) dans
 * `conversations`, ses messages dans `conversations/{id}/messages`. Chaque côté a son compteur de
 * messages non lus : nonLusClient et nonLusVendeur.
 */
class ChatRepository(
    private val db: FirebaseFirestore,
    private val auth: FirebaseAuth,
) {
    private val conversations = db.collection("conversations")

    /** Utilisateur connecté ("" hors connexion). */
    val uid: String get() = auth.currentUser?.uid.orEmpty()

    private fun uidFlow() = callbackFlow {
        val listener = FirebaseAuth.AuthStateListener { trySend(it.currentUser?.uid) }
        auth.addAuthStateListener(listener)
        awaitClose { auth.removeAuthStateListener(listener) }
    }

    /**
     * Conversations où l'utilisateur connecté est le client ou le vendeur, la plus récente
     * d'abord. Deux écoutes (clientId, vendeurId) sont fusionnées ; liste vide hors connexion.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun mesConversations(): Flow<List<Conversation>> = uidFlow().transformLatest { uid ->
        if (uid == null) emit(emptyList())
        else emitAll(callbackFlow {
            val parRole = HashMap<String, List<Conversation>>()
            fun ecouter(champ: String) = conversations.whereEqualTo(champ, uid)
                .addSnapshotListener { s, e ->
                    if (e != null || s == null) return@addSnapshotListener
                    val liste = s.documents.mapNotNull { it.toObject(Conversation::class.java)?.copy(id = it.id) }
                    synchronized(parRole) {
                        parRole[champ] = liste
                        // Nothing is sent until both queries have answered, so no half list shows.
                        if (parRole.size == 2) {
                            trySend(parRole.values.flatten().distinctBy { it.id }.sortedByDescending { it.dateMaj })
                        }
                    }
                }
            val regClient = ecouter("clientId")
            val regVendeur = ecouter("vendeurId")
            awaitClose { regClient.remove(); regVendeur.remove() }
        })
    }

    /** Messages d'une conversation, du plus ancien au plus récent (flux temps réel). */
    fun messages(id: String): Flow<List<Message>> = callbackFlow {
        val reg = conversations.document(id).collection("messages")
            .addSnapshotListener { s, e ->
                if (e != null || s == null) return@addSnapshotListener
                trySend(s.documents.mapNotNull { it.toObject(Message::class.java)?.copy(id = it.id) }
                    .sortedBy { it.date })
            }
        awaitClose { reg.remove() }
    }

    /**
     * Ajoute un message et, dans le même lot, met à jour le dernier message, la date et le
     * compteur de non-lus de l'AUTRE partie.
     */
    suspend fun envoyer(c: Conversation, texte: String): AppResult<Unit> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        val propre = texte.trim()
        val ref = conversations.document(c.id)
        // The stored conversation gives the current count, which the caller's copy may lag behind.
        val actuelle = ref.get().await().toObject(Conversation::class.java) ?: error("Conversation introuvable.")
        val deClient = uid == actuelle.clientId
        val msg = ref.collection("messages").document()
        val batch = db.batch()
        batch.set(msg, Message(id = msg.id, conversationId = c.id, senderUid = uid, texte = propre))
        batch.update(ref, mapOf(
            "dernierMessage" to propre,
            "dateMaj" to FieldValue.serverTimestamp(),
            if (deClient) "nonLusVendeur" to actuelle.nonLusVendeur + 1
            else "nonLusClient" to actuelle.nonLusClient + 1,
        ))
        batch.commit().await()
    }

    /** Remet à zéro le compteur de non-lus de l'utilisateur connecté. */
    suspend fun marquerLu(c: Conversation): AppResult<Unit> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        val champ = if (uid == c.clientId) "nonLusClient" else "nonLusVendeur"
        conversations.document(c.id).update(champ, 0).await()
    }

    /**
     * Client — retrouve sa conversation avec la boutique, ou la crée ; renvoie son id.
     */
    suspend fun ouvrir(
        vendeurProprioId: String,
        boutiqueId: String,
        boutiqueNom: String,
        clientNom: String,
        produitNom: String,
    ): AppResult<String> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        val existante = conversations.whereEqualTo("clientId", uid)
            .whereEqualTo("boutiqueId", boutiqueId).limit(1).get().await().documents.firstOrNull()
        if (existante != null) return@safeCall existante.id
        val doc = conversations.document()
        doc.set(Conversation(
            id = doc.id, participants = listOf(uid, vendeurProprioId),
            clientId = uid, clientNom = clientNom,
            vendeurId = vendeurProprioId, boutiqueId = boutiqueId, boutiqueNom = boutiqueNom,
            produitNom = produitNom,
        )).await()
        doc.id
    }
}
