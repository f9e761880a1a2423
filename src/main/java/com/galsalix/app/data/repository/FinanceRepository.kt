/*
 * Wraps Firestore and FirebaseAuth for the platform commission rate, seller withdrawal requests,
 * the published app version and per-user favourites. Writes and list reads run inside safeCall and
 * return AppResult, while the commission, version and favourites reads fall back to a default or
 * null on any error. Seller and favourite operations use the signed-in user's uid and raise an
 * error when nobody is signed in. A withdrawal is created as EN_ATTENTE and later set to PAYE or
 * REFUSE by traiterRetrait.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Retrait
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class FinanceRepository(
    private val db: FirebaseFirestore,
    private val auth: FirebaseAuth
) {
    private val parametres = db.collection("parametres").document("plateforme")
    private val retraits = db.collection("retraits")

    suspend fun tauxCommission(): Double =
        try {
            // A missing field and a failed read both yield 0.05, so callers cannot tell them
            // apart.
            parametres.get().await().getDouble("tauxCommission") ?: 0.05
        } catch (e: Throwable) {
            0.05
        }

    suspend fun changerTauxCommission(taux: Double): AppResult<Unit> = safeCall {
        // The range is inclusive: 0.5 passes and 0.51 fails the require.
        require(taux in 0.0..0.5) { "Le taux doit être entre 0 et 50 %." }
        // set without merge options replaces the whole document with this single field.
        parametres.set(mapOf("tauxCommission" to taux)).await()
    }

    suspend fun demanderRetrait(r: Retrait): AppResult<Unit> = safeCall {
        val vendeur = auth.currentUser?.uid ?: error("Non connecté.")
        require(r.montant > 0) { "Montant invalide." }
        require(r.numero.isNotBlank()) { "Indiquez le numéro Mobile Money." }
        // document() with no path creates a new random ID locally, so the stored id matches the
        // document ID.
        val doc = retraits.document()
        // The copy overrides any caller-supplied id, vendeurId or statut.
        doc.set(r.copy(id = doc.id, vendeurId = vendeur, statut = "EN_ATTENTE")).await()
    }

    suspend fun mesRetraits(): AppResult<List<Retrait>> = safeCall {
        val vendeur = auth.currentUser?.uid ?: error("Non connecté.")
        // Documents that fail to map are dropped, and sorting happens after the fetch, newest
        // request first.
        retraits.whereEqualTo("vendeurId", vendeur).get().await().documents
            .mapNotNull { d -> d.toObject(Retrait::class.java)?.copy(id = d.id) }
            .sortedByDescending { it.dateDemande }
    }

    suspend fun retraitsEnAttente(): AppResult<List<Retrait>> = safeCall {
        retraits.whereEqualTo("statut", "EN_ATTENTE").get().await().documents
            .mapNotNull { d -> d.toObject(Retrait::class.java)?.copy(id = d.id) }
    }

    suspend fun traiterRetrait(id: String, paye: Boolean): AppResult<Unit> = safeCall {
        // A Firestore update fails if no document has this id.
        retraits.document(id).update(
            mapOf(
                "statut" to if (paye) "PAYE" else "REFUSE",
                "dateTraitement" to FieldValue.serverTimestamp()
            )
        ).await()
    }

    private val version = db.collection("parametres").document("version")

    /** Version et lien publiés par l'admin, ou null si absents ou illisibles. */
    suspend fun versionPubliee(): Pair<Long, String>? = try {
        val d = version.get().await()
        // A missing versionCode gives null, and a missing url gives an empty string.
        val code = d.getLong("versionCode") ?: return null
        code to (d.getString("url") ?: "")
    } catch (e: Throwable) { null }

    suspend fun publierVersion(code: Long, url: String): AppResult<Unit> = safeCall {
        require(url.startsWith("http")) { "Lien de téléchargement invalide." }
        version.set(mapOf("versionCode" to code, "url" to url.trim())).await()
    }

    // ----- Favoris (enregistrés dans le compte de l'utilisateur) -----

    private fun favoris() = auth.currentUser?.uid?.let {
        // Favourites live under users/{uid}/favoris, and this returns null when no user is signed
        // in.
        db.collection("users").document(it).collection("favoris")
    }

    suspend fun mesFavoris(): Set<String> = try {
        // Each document ID is a product ID, and a signed-out user or a failure gives an empty set.
        favoris()?.get()?.await()?.documents?.map { it.id }?.toSet() ?: emptySet()
    } catch (e: Throwable) { emptySet() }

    suspend fun basculerFavori(produitId: String, ajouter: Boolean): AppResult<Unit> = safeCall {
        val col = favoris() ?: error("Non connecté.")
        if (ajouter) {
            // Using the product ID as the document ID keeps one entry per product, and repeating
            // the call only refreshes the date.
            col.document(produitId).set(
                mapOf("produitId" to produitId, "date" to FieldValue.serverTimestamp())
            ).await()
        } else {
            col.document(produitId).delete().await()
        }
    }
}
