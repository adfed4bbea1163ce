// Part of the Realtime Database stand-in (no counterpart in the real library): the value model of
// the in-memory tree. Leaves are Boolean, Long, Double or String; inner nodes are maps of children;
// empty maps and nulls are absent locations.
package com.google.firebase.database

internal object Tree {

    /**
     * Any characters are accepted in segments here, whereas the real database rejects paths that
     * contain ".", "#", "$", "[" or "]".
     */
    fun segments(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    /** The stored form of a written value; ServerValue.TIMESTAMP becomes [now]. */
    fun normalize(value: Any?, now: Long): Any? = when (value) {
        // Custom objects throw at the final branch, whereas the real database writes a class's
        // public fields and getters as a map.
        null -> null
        is Boolean, is String, is Long, is Double -> value
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        is Number -> value.toDouble()
        is Enum<*> -> value.name
        is Map<*, *> -> {
            if (value.size == 1 && value[".sv"] == "timestamp") now
            else {
                val out = LinkedHashMap<String, Any?>()
                for ((k, v) in value) normalize(v, now)?.let { out[k.toString()] = it }
                out.ifEmpty { null }
            }
        }
        is List<*> -> {
            val out = LinkedHashMap<String, Any?>()
            value.forEachIndexed { i, v -> normalize(v, now)?.let { out[i.toString()] = it } }
            out.ifEmpty { null }
        }
        else -> throw DatabaseException("Failed to write value of type ${value.javaClass.name}")
    }

    fun get(node: Any?, path: List<String>): Any? {
        var current = node
        for (segment in path) current = (current as? Map<*, *>)?.get(segment) ?: return null
        return current
    }

    /** A new tree with [value] at [path]; nodes left empty disappear. */
    fun set(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val out = LinkedHashMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (k, v) -> out[k as String] = v }
        val child = set(out[path[0]], path.subList(1, path.size), value)
        if (child == null) out.remove(path[0]) else out[path[0]] = child
        return out.ifEmpty { null }
    }

    fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> {
            val out = HashMap<String, Any?>()
            for ((k, v) in value) out[k as String] = copy(v)
            out
        }
        else -> value
    }
}
