// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** Count of the documents matching [query] (its limit included). */
class AggregateQuery internal constructor(private val query: Query) {
    fun get(source: AggregateSource): Task<AggregateQuerySnapshot> = query.db.store.count(query)
}
