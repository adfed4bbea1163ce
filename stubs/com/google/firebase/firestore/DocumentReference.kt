// Stand-in for com.google.firebase.firestore.DocumentReference: the address of one document in the
// in-memory store, with its reads, writes and listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    val path: String
) {
    val id: String get() = FirebaseFirestore.idOf(path)

    fun collection(collectionPath: String): CollectionReference {
        val segments = FirebaseFirestore.segments(collectionPath)
        require(segments.size % 2 == 1) { "Invalid collection path: $collectionPath" }
        return CollectionReference(firestore, path + "/" + segments.joinToString("/"))
    }

    /**
     * The snapshot is taken and the task completed before get() returns, whereas the real get()
     * completes after a server or cache read.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(this, firestore.read(path)))

    fun set(data: Any): Task<Void> = firestore.commit(listOf(setOp(this, data, null)))

    fun set(data: Any, options: SetOptions): Task<Void> = firestore.commit(listOf(setOp(this, data, options)))

    fun update(data: Map<String, Any?>): Task<Void> = firestore.commit(listOf(updateOp(this, data)))

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        firestore.commit(listOf(updateOp(this, field, value, moreFieldsAndValues)))

    fun delete(): Task<Void> = firestore.commit(listOf(FirebaseFirestore.Op.Delete(path)))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.addDocumentListener(this, listener)

    override fun equals(other: Any?): Boolean = other is DocumentReference && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "DocumentReference($path)"

    internal companion object {
        @Suppress("UNCHECKED_CAST")
        fun setOp(reference: DocumentReference, data: Any, options: SetOptions?): FirebaseFirestore.Op {
            val normalized = Values.normalize(data) as? Map<String, Any?>
                ?: throw IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was ${data.javaClass.name}")
            return FirebaseFirestore.Op.Set(reference.path, normalized, options?.merge == true)
        }

        fun updateOp(reference: DocumentReference, data: Map<String, Any?>): FirebaseFirestore.Op =
            FirebaseFirestore.Op.Update(reference.path, data.map { (k, v) -> fieldPath(k) to Values.normalize(v) })

        fun updateOp(reference: DocumentReference, field: String, value: Any?, more: Array<out Any?>): FirebaseFirestore.Op {
            require(more.size % 2 == 0) { "Invalid arguments: field paths and values must come in pairs" }
            val fields = ArrayList<Pair<List<String>, Any?>>()
            fields.add(fieldPath(field) to Values.normalize(value))
            for (i in more.indices step 2) {
                val name = more[i] as? String ?: throw IllegalArgumentException("Excepted field name at argument position ${i + 2}")
                fields.add(fieldPath(name) to Values.normalize(more[i + 1]))
            }
            return FirebaseFirestore.Op.Update(reference.path, fields)
        }

        private fun fieldPath(path: String): List<String> {
            // Only empty parts are refused here, whereas the real field-path parser also rejects
            // names that contain ~, *, /, [ or ].
            val parts = path.split('.')
            require(parts.none { it.isEmpty() }) { "Invalid field path ($path)" }
            return parts
        }
    }
}
