// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** Equality filters and an optional limit over one collection. Each call returns a new Query. */
open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    internal val filters: List<Pair<String, Any?>> = emptyList(),
    internal val maxResults: Long? = null,
) {
    /** Enums are compared by name and numbers by value, as they are stored. */
    fun whereEqualTo(field: String, value: Any?): Query =
        Query(db, path, filters + (field to ObjectMapper.toStored(value)), maxResults)

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return Query(db, path, filters, limit)
    }

    fun get(): Task<QuerySnapshot> = db.store.query(this)

    fun count(): AggregateQuery = AggregateQuery(this)

    /**
     * Calls [listener] at once with the current results, then after every write that changes them,
     * until [ListenerRegistration.remove].
     */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        db.store.listen(this, listener)
}
