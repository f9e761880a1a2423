package com.galsalix.app.data.repository

import android.net.Uri
import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import kotlinx.coroutines.tasks.await
import java.util.UUID
import java.util.concurrent.CancellationException

/** Upload d'images vers Firebase Storage. */
class StorageRepository(private val auth: FirebaseAuth) {

    // Chargé paresseusement et protégé : null si Storage n'est pas disponible.
    // L'envoi de photos échouera alors proprement avec un message clair à l'usage.
    private val storage: FirebaseStorage? by lazy {
        runCatching { FirebaseStorage.getInstance() }.getOrNull()
    }

    /** Envoie une image et renvoie son URL de téléchargement. */
    suspend fun envoyerImage(uri: Uri, dossier: String): AppResult<String> = safeCall {
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Non connecté.")
        val store = storage
            ?: throw IllegalStateException(
                "L'envoi de photos n'est pas encore activé (Firebase Storage). Utilisez « Lien d'image » en attendant."
            )
        // A random UUID per upload keeps each file under dossier/uid distinct, so earlier images
        // are not overwritten.
        val ref = store.reference.child("$dossier/$uid/${UUID.randomUUID()}.jpg")
        val meta = StorageMetadata.Builder().setContentType("image/jpeg").build()
        try {
            ref.putFile(uri, meta).await()
            ref.downloadUrl.await().toString()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops rather than reporting a failed
            // upload.
            throw e
        } catch (e: Exception) {
            // Any failure from putFile or downloadUrl becomes this single message.
            throw IllegalStateException("Envoi de la photo impossible. Vérifiez Internet et que Firebase Storage est activé.")
        }
    }
}
