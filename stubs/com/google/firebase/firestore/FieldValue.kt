// Stand-in for com.google.firebase.firestore.FieldValue: markers in written data that the
// in-memory store resolves against the stored value at the moment of the write.
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {

    internal object ServerTimestampValue : FieldValue()
    internal object DeleteValue : FieldValue()
    internal class ArrayUnionValue(val elements: List<Any?>) : FieldValue()
    internal class ArrayRemoveValue(val elements: List<Any?>) : FieldValue()
    internal class IncrementValue(val operand: Number) : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestampValue

        @JvmStatic
        fun delete(): FieldValue = DeleteValue

        @JvmStatic
        fun arrayUnion(vararg elements: Any?): FieldValue =
            ArrayUnionValue(elements.map { Values.normalize(it) })

        @JvmStatic
        fun arrayRemove(vararg elements: Any?): FieldValue =
            ArrayRemoveValue(elements.map { Values.normalize(it) })

        @JvmStatic
        fun increment(l: Long): FieldValue = IncrementValue(l)

        @JvmStatic
        fun increment(d: Double): FieldValue = IncrementValue(d)
    }
}
