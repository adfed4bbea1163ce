// Part of the Firestore stand-in (no counterpart in the real library): the value model of the
// in-memory store. Stored values are null, Boolean, Long, Double, String, Timestamp,
// DocumentReference, List and Map<String, *>; anything else written is converted to one of these.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

internal object Values {

    /** Converts a written value to the stored form (fresh lists and maps, never the caller's). */
    fun normalize(value: Any?): Any? = when (value) {
        null -> null
        is FieldValue -> value
        is String -> value
        is Boolean -> value
        is Long -> value
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Double -> value
        is Float -> value.toDouble()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is CharSequence -> value.toString()
        is Timestamp -> value
        is Date -> Timestamp(value)
        is Enum<*> -> value.name
        is DocumentReference -> value
        is Map<*, *> -> {
            val out = LinkedHashMap<String, Any?>()
            // Non-string keys are turned into strings here, while Firestore rejects a map with a
            // non-String key.
            for ((k, v) in value) out[k.toString()] = normalize(v)
            out
        }
        is Iterable<*> -> value.mapTo(ArrayList()) { normalize(it) }
        is Array<*> -> value.mapTo(ArrayList()) { normalize(it) }
        is IntArray -> value.mapTo(ArrayList<Any?>()) { it.toLong() }
        is LongArray -> value.toCollection(ArrayList<Any?>())
        is DoubleArray -> value.toCollection(ArrayList<Any?>())
        is BooleanArray -> value.toCollection(ArrayList<Any?>())
        else -> ObjectMapper.toMap(value)
    }

    /** A copy of a stored value that the caller may change freely. */
    fun deepCopy(value: Any?): Any? = when (value) {
        is Map<*, *> -> {
            val out = HashMap<String, Any?>()
            for ((k, v) in value) out[k as String] = deepCopy(v)
            out
        }
        is List<*> -> value.mapTo(ArrayList()) { deepCopy(it) }
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    fun copyMap(map: Map<String, Any?>): MutableMap<String, Any> = deepCopy(map) as MutableMap<String, Any>

    /** Reads a dotted field path ("a.b.c") from stored data; [MISSING] when some part is absent. */
    fun getPath(data: Map<String, Any?>, path: String): Any? {
        var current: Any? = data
        for (segment in path.split('.')) {
            val map = current as? Map<*, *> ?: return MISSING
            if (!map.containsKey(segment)) return MISSING
            current = map[segment]
        }
        return current
    }

    val MISSING = Any()

    /** Firestore's ordering of value types. */
    private fun typeOrder(v: Any?): Int = when (v) {
        null -> 0
        is Boolean -> 1
        is Number -> 2
        is Timestamp -> 3
        is String -> 4
        is DocumentReference -> 5
        is List<*> -> 6
        is Map<*, *> -> 7
        else -> 8
    }

    fun sameType(a: Any?, b: Any?): Boolean = typeOrder(a) == typeOrder(b)

    /**
     * References compare as whole path strings, so the '/' separator takes part, unlike Firestore,
     * which compares paths segment by segment.
     */
    fun compare(a: Any?, b: Any?): Int {
        val ta = typeOrder(a)
        val tb = typeOrder(b)
        if (ta != tb) return ta.compareTo(tb)
        return when (a) {
            null -> 0
            is Boolean -> a.compareTo(b as Boolean)
            is Number -> compareNumbers(a, b as Number)
            is Timestamp -> a.compareTo(b as Timestamp)
            is String -> a.compareTo(b as String)
            is DocumentReference -> a.path.compareTo((b as DocumentReference).path)
            is List<*> -> {
                val lb = b as List<*>
                for (i in 0 until minOf(a.size, lb.size)) {
                    val c = compare(a[i], lb[i])
                    if (c != 0) return c
                }
                a.size.compareTo(lb.size)
            }
            is Map<*, *> -> {
                val ea = a.entries.sortedBy { it.key as String }
                val eb = (b as Map<*, *>).entries.sortedBy { it.key as String }
                for (i in 0 until minOf(ea.size, eb.size)) {
                    val ck = (ea[i].key as String).compareTo(eb[i].key as String)
                    if (ck != 0) return ck
                    val cv = compare(ea[i].value, eb[i].value)
                    if (cv != 0) return cv
                }
                ea.size.compareTo(eb.size)
            }
            else -> a.toString().compareTo(b.toString())
        }
    }

    /**
     * Double.compareTo puts NaN above every number, while Firestore orders NaN before all other
     * numbers.
     */
    private fun compareNumbers(a: Number, b: Number): Int =
        if (a is Long && b is Long) a.compareTo(b) else a.toDouble().compareTo(b.toDouble())

    fun equal(a: Any?, b: Any?): Boolean = sameType(a, b) && compare(a, b) == 0

    /** Adds two stored numbers the way an increment does: integers stay integers. */
    fun add(old: Any?, operand: Number): Any {
        val base: Number = old as? Number ?: 0L
        // Long sums wrap on overflow, while Firestore's increment saturates at the Long limits.
        return if (base is Long && (operand is Long || operand is Int)) base + operand.toLong()
        else base.toDouble() + operand.toDouble()
    }
}
