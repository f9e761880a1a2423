// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

/** Matching documents, ordered by document id as Firestore does without orderBy. */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
