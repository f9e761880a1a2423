/*
 * Stores and loads User objects in the Firestore "users" collection, one document per user, keyed
 * by its id.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.data.model.User
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class UserRepository(private val db: FirebaseFirestore) {

    private val col = db.collection("users")

    /**
     * Returns null when no document exists; otherwise the id is set from the document key.
     */
    suspend fun get(uid: String): User? =
        col.document(uid).get().await().toObject(User::class.java)?.copy(id = uid)

    suspend fun create(user: User) {
        // set replaces any existing document with this id.
        col.document(user.id).set(user).await()
    }
}
