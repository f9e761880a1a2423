// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

/**
 * On a Date field: a null value is written as the time of the write; a non-null value is written
 * unchanged. Its targets put it on the backing field of `@ServerTimestamp val x: Date? = null`.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp
