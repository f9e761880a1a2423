/*
 * Lists the active categories from the Firestore "categories" collection and returns them as an
 * AppResult via safeCall.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Categorie
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class CategorieRepository(private val db: FirebaseFirestore) {
    suspend fun liste(): AppResult<List<Categorie>> = safeCall {
        val snap = db.collection("categories").whereEqualTo("actif", true).get().await()
        // Documents that fail to map are dropped. Each kept one carries its Firestore id, and no
        // ordering is applied.
        snap.documents.mapNotNull { d -> d.toObject(Categorie::class.java)?.copy(id = d.id) }
    }
}
