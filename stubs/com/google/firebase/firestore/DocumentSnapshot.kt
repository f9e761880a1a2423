// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import java.util.Date

/** A document as read at one moment; [data] is null when the document does not exist. */
class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val data: Map<String, Any?>?,
) {
    /** Server timestamps are filled in when a write is applied, so every behaviour reads the same. */
    enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

    val id: String get() = reference.id

    /** A new object built from the stored fields; null when the document does not exist. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { ObjectMapper.toObject(it, valueType) }

    fun <T> toObject(valueType: Class<T>, serverTimestampBehavior: ServerTimestampBehavior): T? =
        toObject(valueType)

    fun getString(field: String): String? = read(field, "String") { it as? String }

    fun getLong(field: String): Long? = read(field, "Long") { (it as? Number)?.toLong() }

    fun getDouble(field: String): Double? = read(field, "Double") { (it as? Number)?.toDouble() }

    fun getDate(field: String): Date? = read(field, "Date") { (it as? Date)?.let { d -> Date(d.time) } }

    /** Null for a missing document or field; a value of another type is an error, as in Firestore. */
    private fun <T> read(field: String, type: String, convert: (Any) -> T?): T? {
        val value = data?.get(field) ?: return null
        return convert(value)
            ?: throw RuntimeException("Field '$field' is not a $type (found ${value.javaClass.simpleName}).")
    }
}
