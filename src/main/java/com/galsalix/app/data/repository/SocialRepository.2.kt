package com.galsalix.app.data.repository

import com.galsalix.app.data.model.Notif
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch

/** Crée une notif dans le batch (si destinataire non vide et != auteur). */
fun FirebaseFirestore.ajouterNotif(
    batch: WriteBatch, destinataire: String, auteur: String,
    titre: String, texte: String, type: String,
) {
    // Blank recipients and notifications to oneself are skipped, so nothing is added to the batch.
    if (destinataire.isBlank() || destinataire == auteur) return
    val ref = collection("notifications").document()
    // The generated document id is stored in the Notif itself, and texte is cut to 200 characters.
    batch.set(ref, Notif(ref.id, destinataire, auteur, titre, texte.take(200), type))
}
