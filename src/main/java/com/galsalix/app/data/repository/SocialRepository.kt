/*
 * Reads and writes Firestore notifications and product reviews for the signed-in user. An
 * auth-state flow drives the notification stream. Each uid change replaces the snapshot listener,
 * and signing out emits an empty list. A review and the seller's notification go in one WriteBatch
 * so they commit together. The top-level helper adds a notification to a caller's batch.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Avis
import com.galsalix.app.data.model.Notif
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.tasks.await

/**
 * Notifications et avis des produits, écrits sous l'identité de l'utilisateur connecté.
 */
class SocialRepository(
  private val db: FirebaseFirestore,
  private val auth: FirebaseAuth,
) {
  private val notifs = db.collection("notifications")
  private val avis = db.collection("avis")
  /**
   * With ESTIMATE, pending server timestamps read as a local estimate instead of null, so
   * just-written notifications still sort.
   */
  private val estimer = DocumentSnapshot.ServerTimestampBehavior.ESTIMATE

  /**
   * Emits the current uid, or null, on every auth change. The listener is removed when collection
   * stops.
   */
  private fun uidFlow() = callbackFlow {
    val listener = FirebaseAuth.AuthStateListener { trySend(it.currentUser?.uid) }
    auth.addAuthStateListener(listener)
    awaitClose { auth.removeAuthStateListener(listener) }
  }

  /**
   * transformLatest cancels the previous user's snapshot listener before starting one for the new
   * uid.
   */
  fun mesNotifications(): Flow<List<Notif>> = uidFlow().transformLatest { uid ->
    if (uid == null) emit(emptyList())
    else emitAll(callbackFlow {
      val reg = notifs.whereEqualTo("destinataireId", uid)
        .addSnapshotListener { s, e ->
          if (e != null || s == null) return@addSnapshotListener
          // All matching documents are fetched, then sorted and capped here. For example, 250
          // notifications yield the 100 newest.
          trySend(s.documents.mapNotNull {
            it.toObject(Notif::class.java, estimer)?.copy(id = it.id)
          }.sortedByDescending { it.date }.take(100))
        }
      awaitClose { reg.remove() }
    })
  }

  suspend fun marquerLues(ids: List<String>): AppResult<Unit> = safeCall {
    if (ids.isEmpty()) return@safeCall
    val batch = db.batch()
    // Only the first 400 ids are marked; the rest stay unread after this call.
    ids.take(400).forEach { batch.update(notifs.document(it), "lu", true) }
    batch.commit().await()
  }

  /** Envoie une notification ; toute erreur est ignorée. */
  suspend fun envoyer(destinataire: String, titre: String, texte: String, type: String) {
    val uid = auth.currentUser?.uid ?: return
    // Any failure, including a rejected commit, is swallowed.
    runCatching {
      val batch = db.batch()
      ajouterNotif(db, batch, destinataire, uid, titre, texte, type)
      batch.commit().await()
    }
  }

  /** Avis d'un produit, du plus récent au plus ancien. */
  suspend fun avisProduit(produitId: String): AppResult<List<Avis>> = safeCall {
    avis.whereEqualTo("produitId", produitId).get().await().documents
      .mapNotNull { it.toObject(Avis::class.java)?.copy(id = it.id) }
      .sortedByDescending { it.date }
  }

  /** Produits d'une commande précise déjà évalués par l'utilisateur connecté. */
  suspend fun produitsNotes(commandeId: String): Set<String> = runCatching {
    // When signed out this returns an empty set without querying.
    val uid = auth.currentUser?.uid ?: return emptySet()
    avis.whereEqualTo("clientId", uid)
      .whereEqualTo("commandeId", commandeId)
      .get().await().documents.mapNotNull { it.getString("produitId") }.toSet()
  }.getOrDefault(emptySet())

  suspend fun donnerAvis(a: Avis, vendeurId: String): AppResult<Unit> = safeCall {
    val uid = auth.currentUser?.uid ?: error("Non connecté.")
    require(a.note in 1..5) { "Choisissez une note de 1 à 5 étoiles." }
    // The id is built from the order and product, so reviewing the same pair again overwrites the
    // earlier review.
    val doc = avis.document("${a.commandeId}_${a.produitId}")
    val batch = db.batch()
    batch.set(doc, a.copy(id = doc.id, clientId = uid,
      commentaire = a.commentaire.trim().take(1000)))
    // For example, a note of 3 gives "Nouvel avis ★★★".
    val titre = "Nouvel avis ${"★".repeat(a.note)}"
    // The notification gets the untrimmed comment, cut to 200 characters, while the stored review
    // keeps up to 1000.
    ajouterNotif(
      db,
      batch,
      vendeurId,
      uid,
      titre,
      a.commentaire.ifBlank { "Un client a noté votre produit." },
      "AVIS",
    )
    batch.commit().await()
  }
}

/** Crée une notif dans le batch (si destinataire non vide et != auteur). */
fun ajouterNotif(
    db: FirebaseFirestore,
    batch: WriteBatch, destinataire: String, auteur: String,
    titre: String, texte: String, type: String,
) {
    if (destinataire.isBlank() || destinataire == auteur) return
    val ref = db.collection("notifications").document()
    batch.set(ref, Notif(ref.id, destinataire, auteur, titre, texte.take(200), type))
}
