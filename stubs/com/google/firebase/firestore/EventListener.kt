// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

/** Receives query results: `value` is set and `error` null (this store never reports errors). */
fun interface EventListener<T> {
    fun onEvent(value: T?, error: Exception?)
}
