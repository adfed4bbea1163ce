// Stand-in for com.google.firebase.firestore.DocumentSnapshot and QueryDocumentSnapshot: a read of
// one document from the in-memory store, frozen at the moment it was taken.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val stored: Map<String, Any?>?
) {
    val id: String get() = reference.id

    open val data: Map<String, Any>? get() = stored?.let { Values.copyMap(it) }

    fun exists(): Boolean = stored != null

    fun contains(field: String): Boolean = stored != null && Values.getPath(stored, field) !== Values.MISSING

    operator fun get(field: String): Any? {
        val data = stored ?: return null
        val v = Values.getPath(data, field)
        return if (v === Values.MISSING) null else Values.deepCopy(v)
    }

    private inline fun <reified T> typed(field: String): T? {
        val v = get(field) ?: return null
        return v as? T ?: throw RuntimeException(
            "Field '$field' is not a ${T::class.java.simpleName} (found ${v.javaClass.name})"
        )
    }

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    fun getDouble(field: String): Double? = typed<Number>(field)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = typed(field)

    fun getDate(field: String): Date? = getTimestamp(field)?.toDate()

    open fun <T> toObject(valueType: Class<T>): T? = stored?.let { ObjectMapper.toObject(it, valueType) }

    override fun toString(): String = "DocumentSnapshot{key=${reference.path}, data=$stored}"
}

class QueryDocumentSnapshot internal constructor(
    reference: DocumentReference,
    stored: Map<String, Any?>
) : DocumentSnapshot(reference, stored) {

    override val data: Map<String, Any> get() = Values.copyMap(stored!!)

    override fun <T> toObject(valueType: Class<T>): T = ObjectMapper.toObject(stored!!, valueType)
}
