// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

/** One in-memory database for the whole process. */
class FirebaseFirestore private constructor() {

    internal val store = MemoryStore()

    /** [collectionPath] is "name" or a subcollection path such as "users/{uid}/favoris". */
    fun collection(collectionPath: String): CollectionReference {
        val segments = collectionPath.split("/")
        require(segments.size % 2 == 1 && segments.none { it.isBlank() }) {
            "invalid path: a collection path needs an odd number of non-empty segments: '$collectionPath'"
        }
        return CollectionReference(this, collectionPath)
    }

    fun batch(): WriteBatch = WriteBatch(this)

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
