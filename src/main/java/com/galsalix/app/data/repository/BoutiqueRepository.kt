/*
 * Reads and writes shop records in the Firestore "boutiques" collection for the signed-in user,
 * with each call run inside safeCall so it returns an AppResult. Creation and edits share one
 * required-field check. Public listings return only shops whose status is "APPROUVEE".
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.StatutValidation
import com.galsalix.app.data.model.TypeVendeur
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.tasks.await

class BoutiqueRepository(
    private val db: FirebaseFirestore,
    private val auth: FirebaseAuth
) {
    private val col = db.collection("boutiques")

    /**
     * Blank-only values also fail. The exception is thrown inside the caller's safeCall block,
     * before any write.
     */
    private fun verifier(b: Boutique) {
        require(b.nom.isNotBlank()) { "Le nom de la boutique est obligatoire." }
        require(b.telephone.isNotBlank()) { "Le téléphone de la boutique est obligatoire." }
        require(b.ville.isNotBlank()) { "La ville est obligatoire." }
    }

    suspend fun creer(b: Boutique): AppResult<String> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        verifier(b)
        val doc = col.document()
        // Owner and status come from the session and a fixed value, replacing whatever the caller
        // set in b. Fields are stored untrimmed here, unlike in modifier.
        doc.set(b.copy(id = doc.id, proprietaireId = uid, statutValidation = StatutValidation.EN_ATTENTE)).await()
        doc.id
    }

    suspend fun modifier(b: Boutique): AppResult<Unit> = safeCall {
        verifier(b)
        // update writes only the listed fields, so proprietaireId and statutValidation keep their
        // stored values.
        col.document(b.id).update(
            mapOf(
                "nom" to b.nom.trim(), "description" to b.description.trim(),
                "logo" to b.logo, "telephone" to b.telephone.trim(),
                "adresse" to b.adresse.trim(), "ville" to b.ville.trim(),
                "typeVendeur" to b.typeVendeur.name, "horaires" to b.horaires.trim(),
                "numeroRccm" to b.numeroRccm.trim(), "numeroPaiement" to b.numeroPaiement.trim(),
                "operateurPaiement" to b.operateurPaiement
            )
        ).await()
    }

    suspend fun maBoutique(): AppResult<Boutique?> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        // Only the first matching shop is read. An owner with none gets a null result.
        val snap = col.whereEqualTo("proprietaireId", uid).limit(1).get().await()
        snap.documents.firstOrNull()?.let { d -> d.toObject(Boutique::class.java)?.copy(id = d.id) }
    }

    suspend fun approuvees(type: TypeVendeur? = null): AppResult<List<Boutique>> = safeCall {
        var q: Query = col.whereEqualTo("statutValidation", "APPROUVEE")
        if (type != null) q = q.whereEqualTo("typeVendeur", type.name)
        // Sorting by lowercased name runs locally, after the 200-document limit is applied.
        val snap = q.limit(200).get().await()
        snap.documents.mapNotNull { d -> d.toObject(Boutique::class.java)?.copy(id = d.id) }
            .sortedBy { it.nom.lowercase() }
    }

    suspend fun parId(id: String): AppResult<Boutique?> = safeCall {
        val d = col.document(id).get().await()
        // For a missing document toObject gives null, so an unknown id gives a null result.
        d.toObject(Boutique::class.java)?.copy(id = d.id)
    }
}
