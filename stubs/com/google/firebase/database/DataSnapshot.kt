// Stand-in for com.google.firebase.database.DataSnapshot: the value at one location of the
// in-memory database, frozen at the moment it was read.
package com.google.firebase.database

class DataSnapshot internal constructor(
    val key: String?,
    private val stored: Any?
) {
    /** The value as plain types: Boolean, Long, Double, String or Map of children; null if absent. */
    val value: Any? get() = Tree.copy(stored)

    fun exists(): Boolean = stored != null

    fun child(path: String): DataSnapshot {
        var node: Any? = stored
        val segments = Tree.segments(path)
        for (segment in segments) node = (node as? Map<*, *>)?.get(segment)
        return DataSnapshot(segments.lastOrNull() ?: key, node)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? {
        val v = stored ?: return null
        // Only the plain types listed convert, and written lists come back as maps keyed "0", "1"
        // and so on; the real snapshot also maps custom classes and returns array-like children as
        // lists.
        val converted: Any = when (valueType) {
            java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> v as? Boolean ?: fail(v, valueType)
            java.lang.Long::class.java, java.lang.Long.TYPE -> (v as? Number ?: fail(v, valueType)).toLong()
            java.lang.Integer::class.java, java.lang.Integer.TYPE -> (v as? Number ?: fail(v, valueType)).toInt()
            java.lang.Double::class.java, java.lang.Double.TYPE -> (v as? Number ?: fail(v, valueType)).toDouble()
            String::class.java -> v as? String ?: fail(v, valueType)
            Map::class.java, HashMap::class.java -> (v as? Map<*, *> ?: fail(v, valueType)).let { Tree.copy(it)!! }
            Any::class.java -> Tree.copy(v)!!
            else -> fail(v, valueType)
        }
        return converted as T
    }

    private fun fail(v: Any, type: Class<*>): Nothing =
        throw DatabaseException("Failed to convert value of type ${v.javaClass.name} to ${type.name}")

    override fun toString(): String = "DataSnapshot { key = $key, value = $stored }"
}
