// Stand-in for com.google.firebase.firestore.FirebaseFirestore: one process-wide in-memory document
// store. Writes apply at once and atomically; snapshot listeners are told of every write that
// changes what they watch, on the main thread; results come as completed play-services Tasks.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.security.SecureRandom

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String): CollectionReference {
        val segments = segments(collectionPath)
        require(segments.size % 2 == 1) { "Invalid collection reference. Collection references must have an odd number of segments, but $collectionPath has ${segments.size}" }
        return CollectionReference(this, segments.joinToString("/"))
    }

    fun document(documentPath: String): DocumentReference {
        val segments = segments(documentPath)
        require(segments.size % 2 == 0) { "Invalid document reference. Document references must have an even number of segments, but $documentPath has ${segments.size}" }
        return DocumentReference(this, segments.joinToString("/"))
    }

    fun batch(): WriteBatch = WriteBatch(this)

    /**
     * The update function runs at once on the calling thread, holding the store lock, with no
     * retry, and the returned Task is already complete; the real client runs it on a background
     * thread, retries it on contention and completes the Task later.
     */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> = synchronized(lock) {
        val transaction = Transaction(this)
        val result = try {
            updateFunction.apply(transaction)
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        val written = commit(transaction.ops)
        if (written.isSuccessful) Tasks.forResult(result) else Tasks.forException(written.exception!!)
    }

    // ---- the store -----------------------------------------------------------------------------

    internal sealed class Op(val path: String) {
        class Set(path: String, val data: Map<String, Any?>, val merge: Boolean) : Op(path)
        class Update(path: String, val fields: List<Pair<List<String>, Any?>>) : Op(path)
        class Delete(path: String) : Op(path)
    }

    private val lock = Any()

    /** Collection path -> document id -> stored data (never changed in place once stored). */
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    private val documentListeners = ArrayList<DocumentListener>()
    private val queryListeners = ArrayList<QueryListener>()

    internal fun read(path: String): Map<String, Any?>? = synchronized(lock) {
        collections[parentOf(path)]?.get(idOf(path))
    }

    internal fun documentsIn(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(lock) {
        collections[collectionPath]?.map { it.key to it.value } ?: emptyList()
    }

    internal fun commit(ops: List<Op>): Task<Void> {
        synchronized(lock) {
            val pending = LinkedHashMap<String, Map<String, Any?>?>()
            for (op in ops) {
                val old = if (pending.containsKey(op.path)) pending[op.path] else read(op.path)
                pending[op.path] = when (op) {
                    is Op.Set -> resolveMap(if (op.merge) old else null, op.data, op.merge)
                    is Op.Update -> {
                        if (old == null) {
                            return Tasks.forException(
                                FirebaseFirestoreException(
                                    "NOT_FOUND: No document to update: ${op.path}",
                                    FirebaseFirestoreException.Code.NOT_FOUND
                                )
                            )
                        }
                        var data: Map<String, Any?> = old
                        for ((fieldPath, value) in op.fields) data = updateAt(data, fieldPath, value)
                        data
                    }
                    is Op.Delete -> null
                }
            }
            val changed = HashSet<String>()
            for ((path, data) in pending) {
                val parent = parentOf(path)
                val id = idOf(path)
                if (data == null) {
                    collections[parent]?.remove(id)
                } else {
                    collections.getOrPut(parent) { LinkedHashMap() }[id] = data
                }
                changed.add(path)
            }
            notifyListeners(changed)
        }
        // This Task is already complete when it is returned; the real Task completes only once the
        // backend acknowledges the write.
        return Tasks.forResult(null)
    }

    private fun resolveMap(old: Map<String, Any?>?, new: Map<String, Any?>, merge: Boolean): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return resolve(old, new, merge) as Map<String, Any?>
    }

    /** The stored value that writing [new] over [old] gives; [DELETED] removes the field. */
    private fun resolve(old: Any?, new: Any?, merge: Boolean): Any? = when (new) {
        is FieldValue -> transform(old, new)
        is Map<*, *> -> {
            val result = LinkedHashMap<String, Any?>()
            val oldMap = old as? Map<*, *>
            if (merge && oldMap != null) for ((k, v) in oldMap) result[k as String] = v
            for ((k, v) in new) {
                val key = k as String
                val r = resolve(oldMap?.get(key), v, merge)
                // A delete marker in a set() without merge just drops the field here, whereas real
                // Firestore rejects it with an IllegalArgumentException.
                if (r === DELETED) result.remove(key) else result[key] = r
            }
            result
        }
        else -> new
    }

    private fun transform(old: Any?, value: FieldValue): Any? = when (value) {
        is FieldValue.ServerTimestampValue -> serverTime()
        is FieldValue.DeleteValue -> DELETED
        is FieldValue.ArrayUnionValue -> {
            val result = ArrayList<Any?>((old as? List<*>) ?: emptyList<Any?>())
            for (e in value.elements) if (result.none { Values.equal(it, e) }) result.add(e)
            result
        }
        is FieldValue.ArrayRemoveValue -> {
            val list = (old as? List<*>) ?: emptyList<Any?>()
            list.filterTo(ArrayList()) { item -> value.elements.none { Values.equal(it, item) } }
        }
        is FieldValue.IncrementValue -> Values.add(old, value.operand)
        else -> throw IllegalArgumentException("Unknown FieldValue $value")
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateAt(map: Map<String, Any?>, fieldPath: List<String>, value: Any?): Map<String, Any?> {
        val result = LinkedHashMap(map)
        val key = fieldPath[0]
        if (fieldPath.size == 1) {
            val r = resolve(map[key], value, false)
            if (r === DELETED) result.remove(key) else result[key] = r
        } else {
            val child = map[key] as? Map<String, Any?> ?: emptyMap()
            result[key] = updateAt(child, fieldPath.subList(1, fieldPath.size), value)
        }
        return result
    }

    // ---- listeners -----------------------------------------------------------------------------

    internal abstract inner class Registration : ListenerRegistration {
        @Volatile
        var active = true

        override fun remove() {
            active = false
            synchronized(lock) {
                documentListeners.removeAll { it === this }
                queryListeners.removeAll { it === this }
            }
        }
    }

    internal inner class DocumentListener(
        val reference: DocumentReference,
        val listener: EventListener<DocumentSnapshot>
    ) : Registration() {
        var delivered = false
        var last: Map<String, Any?>? = null

        fun check() {
            val now = read(reference.path)
            if (delivered && sameData(last, now)) return
            delivered = true
            last = now
            val snapshot = DocumentSnapshot(reference, now)
            // The error argument is always null in this stub; the real client can deliver a
            // FirebaseFirestoreException, for example when access is denied.
            post(this) { listener.onEvent(snapshot, null) }
        }
    }

    internal inner class QueryListener(
        val query: Query,
        val listener: EventListener<QuerySnapshot>
    ) : Registration() {
        var last: List<Pair<String, Map<String, Any?>>>? = null

        fun check() {
            val now = query.evaluate()
            val before = last
            val changes = ArrayList<DocumentChange>()
            val docs = now.map { QueryDocumentSnapshot(query.firestore.document(query.collectionPath + "/" + it.first), it.second) }
            if (before == null) {
                docs.forEach { changes.add(DocumentChange(DocumentChange.Type.ADDED, it)) }
            } else {
                val newIds = now.mapTo(HashSet()) { it.first }
                val oldData = before.toMap()
                for ((id, data) in before) {
                    if (id !in newIds) {
                        val ref = query.firestore.document(query.collectionPath + "/" + id)
                        changes.add(DocumentChange(DocumentChange.Type.REMOVED, QueryDocumentSnapshot(ref, data)))
                    }
                }
                now.forEachIndexed { i, (id, data) ->
                    when {
                        id !in oldData -> changes.add(DocumentChange(DocumentChange.Type.ADDED, docs[i]))
                        !sameData(oldData[id], data) -> changes.add(DocumentChange(DocumentChange.Type.MODIFIED, docs[i]))
                    }
                }
                val sameOrder = before.map { it.first } == now.map { it.first }
                if (changes.isEmpty() && sameOrder) return
            }
            last = now
            val snapshot = QuerySnapshot(docs, changes)
            post(this) { listener.onEvent(snapshot, null) }
        }
    }

    internal fun addDocumentListener(reference: DocumentReference, listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        synchronized(lock) {
            val registration = DocumentListener(reference, listener)
            documentListeners.add(registration)
            registration.check()
            registration
        }

    internal fun addQueryListener(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        synchronized(lock) {
            val registration = QueryListener(query, listener)
            queryListeners.add(registration)
            registration.check()
            registration
        }

    private fun notifyListeners(changedPaths: Set<String>) {
        val changedCollections = changedPaths.mapTo(HashSet()) { parentOf(it) }
        for (l in documentListeners.toList()) if (l.reference.path in changedPaths) l.check()
        for (l in queryListeners.toList()) if (l.query.collectionPath in changedCollections) l.check()
    }

    private fun post(registration: Registration, action: () -> Unit) {
        Handler(Looper.getMainLooper()).post { if (registration.active) action() }
    }

    // A server gives each commit its own, later time: a microsecond after the last one when the clock has not moved.
    private var lastServerMicros = 0L

    @Synchronized
    private fun serverTime(): Timestamp {
        // Times come from the local clock here; a real server timestamp is set by the backend, and
        // while the write is pending it reads as null by default.
        lastServerMicros = maxOf(System.currentTimeMillis() * 1000, lastServerMicros + 1)
        return Timestamp(Math.floorDiv(lastServerMicros, 1_000_000L), (Math.floorMod(lastServerMicros, 1_000_000L) * 1000).toInt())
    }

    private fun sameData(a: Map<String, Any?>?, b: Map<String, Any?>?): Boolean =
        if (a == null || b == null) a == null && b == null else Values.equal(a, b)

    companion object {
        private val DELETED = Any()

        private val shared by lazy { FirebaseFirestore() }

        // This always returns the one lazily built store; the real getInstance() needs an
        // initialized default FirebaseApp and throws IllegalStateException without one.
        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        private val random = SecureRandom()
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        internal fun newId(): String = buildString { repeat(20) { append(ID_CHARS[random.nextInt(ID_CHARS.length)]) } }

        internal fun segments(path: String): List<String> {
            // Empty segments are dropped, so "a//b" reads as "a/b"; the real client rejects paths
            // containing "//" with IllegalArgumentException.
            val segments = path.split('/').filter { it.isNotEmpty() }
            require(segments.isNotEmpty()) { "Invalid path: '$path'" }
            return segments
        }

        internal fun parentOf(path: String): String = path.substringBeforeLast('/')
        internal fun idOf(path: String): String = path.substringAfterLast('/')
    }
}
