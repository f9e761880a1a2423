// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** The document [id] of the collection at [collectionPath]. It may not exist yet. */
class DocumentReference internal constructor(
    internal val db: FirebaseFirestore,
    internal val collectionPath: String,
    val id: String,
) {
    fun get(): Task<DocumentSnapshot> = db.store.read(this)

    /** Replaces the whole document with [data]: an object (its fields) or a Map. */
    fun set(data: Any): Task<Void> = db.store.commit(listOf(Write.Set(this, ObjectMapper.documentData(data))))

    /** Changes the given fields; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> =
        db.store.commit(listOf(Write.Update(this, ObjectMapper.updateData(data))))

    /** Changes [field] (and any further field/value pairs); fails when the document does not exist. */
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(ObjectMapper.pairs(field, value, moreFieldsAndValues))

    fun delete(): Task<Void> = db.store.commit(listOf(Write.Delete(this)))

    fun collection(collectionPath: String): CollectionReference =
        db.collection("${this.collectionPath}/$id/$collectionPath")
}
