// In-memory stand-in for Firebase Authentication (not the real SDK), used so the app runs and is
// tested without Google services.
package com.google.firebase.auth

/** Result of a sign-in or an account creation. */
class AuthResult internal constructor(val user: FirebaseUser?)
