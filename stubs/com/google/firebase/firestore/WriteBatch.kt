// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/**
 * Writes applied together by [commit]: all of them or, if one update targets a missing document,
 * none.
 */
class WriteBatch internal constructor(private val db: FirebaseFirestore) {

    private val writes = ArrayList<Write>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = add(Write.Set(documentRef, ObjectMapper.documentData(data)))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        add(Write.Update(documentRef, ObjectMapper.updateData(data)))

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch =
        update(documentRef, ObjectMapper.pairs(field, value, moreFieldsAndValues))

    fun commit(): Task<Void> = db.store.commit(synchronized(writes) { writes.toList() })

    private fun add(write: Write): WriteBatch {
        synchronized(writes) { writes.add(write) }
        return this
    }
}
