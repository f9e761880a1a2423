// In-memory stand-in for Firebase Storage (not the real SDK), used so the app runs and is tested
// without Google services. Files are copied to a local folder instead of being uploaded.
package com.google.firebase.storage

import java.io.File

/** Stores objects as files under <java.io.tmpdir>/firebase-storage-stub/. */
class FirebaseStorage private constructor() {

    internal val root = File(System.getProperty("java.io.tmpdir"), "firebase-storage-stub")
    internal val lock = Any()

    /** The root of the bucket. */
    val reference: StorageReference
        get() = StorageReference(this, "")

    companion object {
        private val shared by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}
