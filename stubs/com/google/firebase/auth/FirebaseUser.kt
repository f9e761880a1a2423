// In-memory stand-in for Firebase Authentication (not the real SDK), used so the app runs and is
// tested without Google services.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

/** An account of [FirebaseAuth]. No e-mail is ever verified here. */
class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
) {
    val isEmailVerified: Boolean = false

    /** Removes the account and, if it is signed in, signs it out. */
    fun delete(): Task<Void> = auth.deleteAccount(this)
}
