// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import java.security.SecureRandom

/** A collection; as a [Query] it matches every document in it. */
class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {

    /** A reference with a new random 20-character id; nothing is written until set. */
    fun document(): DocumentReference =
        DocumentReference(db, path, (1..20).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString(""))

    /** A blank id or one containing '/' throws IllegalArgumentException ("invalid path"). */
    fun document(documentPath: String): DocumentReference {
        require(documentPath.isNotBlank() && '/' !in documentPath) {
            "invalid path: '$documentPath' is not a valid document id in '$path'"
        }
        return DocumentReference(db, path, documentPath)
    }

    private companion object {
        const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
    }
}
