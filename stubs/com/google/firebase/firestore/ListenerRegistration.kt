// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

/** Handle of a snapshot listener; [remove] stops further calls. */
fun interface ListenerRegistration {
    fun remove()
}
