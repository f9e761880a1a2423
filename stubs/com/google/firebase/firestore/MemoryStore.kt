// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date
import java.util.TreeMap

/** One pending change to a document; data is already in stored form (see [ObjectMapper]). */
internal sealed class Write(val ref: DocumentReference) {
    class Set(ref: DocumentReference, val data: Map<String, Any?>) : Write(ref)
    class Update(ref: DocumentReference, val fields: Map<String, Any?>) : Write(ref)
    class Delete(ref: DocumentReference) : Write(ref)
}

/**
 * The documents of every collection, keyed by collection path then by document id, behind one
 * lock. Stored maps are never changed in place: each write stores new maps and each read copies.
 * Tasks are returned already complete. Snapshot listeners are called outside the lock.
 */
internal class MemoryStore {

    private class Watch(val query: Query, val listener: EventListener<QuerySnapshot>) {
        @Volatile var active = true
        var lastRows: List<Pair<String, Map<String, Any?>>>? = null // guarded by the store lock
    }

    private val lock = Any()
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch>()

    fun read(ref: DocumentReference): Task<DocumentSnapshot> {
        val data = synchronized(lock) { collections[ref.collectionPath]?.get(ref.id) }
        return Tasks.forResult(DocumentSnapshot(ref, data?.let { ObjectMapper.copyMap(it) }))
    }

    fun query(query: Query): Task<QuerySnapshot> =
        Tasks.forResult(snapshot(query, synchronized(lock) { rows(query) }))

    fun count(query: Query): Task<AggregateQuerySnapshot> =
        Tasks.forResult(AggregateQuerySnapshot(synchronized(lock) { rows(query).size.toLong() }))

    fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val watch = Watch(query, listener)
        val first = synchronized(lock) {
            watches.add(watch)
            rows(query).also { watch.lastRows = it }
        }
        listener.onEvent(snapshot(query, first), null)
        return ListenerRegistration {
            watch.active = false
            synchronized(lock) { watches.remove(watch) }
        }
    }

    /**
     * Applies [writes] in order, atomically: they are first applied to a staged copy of the
     * documents they touch, and the store changes only if every update found its document.
     * Server timestamps become the time of the commit.
     */
    fun commit(writes: List<Write>): Task<Void> {
        val now = Date()
        val events = ArrayList<Pair<Watch, QuerySnapshot>>()
        synchronized(lock) {
            val staged = LinkedHashMap<Pair<String, String>, Map<String, Any?>?>()
            for (write in writes) {
                val key = write.ref.collectionPath to write.ref.id
                val current = if (key in staged) staged[key] else collections[key.first]?.get(key.second)
                staged[key] = when (write) {
                    is Write.Set -> ObjectMapper.resolveTimestamps(write.data, now)
                    is Write.Delete -> null
                    is Write.Update -> {
                        if (current == null) {
                            return Tasks.forException(IllegalStateException(
                                "NOT_FOUND: No document to update: ${key.first}/${key.second}"
                            ))
                        }
                        LinkedHashMap(current).apply { putAll(ObjectMapper.resolveTimestamps(write.fields, now)) }
                    }
                }
            }
            for ((key, data) in staged) {
                if (data == null) collections[key.first]?.remove(key.second)
                else collections.getOrPut(key.first) { TreeMap() }[key.second] = data
            }
            val touched = staged.keys.mapTo(HashSet()) { it.first }
            for (watch in watches) {
                if (watch.query.path !in touched) continue
                val rowsNow = rows(watch.query)
                if (rowsNow != watch.lastRows) {
                    watch.lastRows = rowsNow
                    events.add(watch to snapshot(watch.query, rowsNow))
                }
            }
        }
        for ((watch, snap) in events) if (watch.active) watch.listener.onEvent(snap, null)
        return Tasks.forResult(null)
    }

    /** Matching (id, data) pairs in id order, limit applied. Call with the lock held. */
    private fun rows(query: Query): List<Pair<String, Map<String, Any?>>> {
        val docs = collections[query.path] ?: return emptyList()
        val matching = docs.asSequence().filter { (_, data) ->
            query.filters.all { (field, value) -> data.containsKey(field) && ObjectMapper.sameValue(data[field], value) }
        }
        val limited = query.maxResults?.let { matching.take(it.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) } ?: matching
        return limited.map { it.key to it.value }.toList()
    }

    private fun snapshot(query: Query, rows: List<Pair<String, Map<String, Any?>>>) = QuerySnapshot(
        rows.map { (id, data) -> DocumentSnapshot(DocumentReference(query.db, query.path, id), ObjectMapper.copyMap(data)) }
    )
}
