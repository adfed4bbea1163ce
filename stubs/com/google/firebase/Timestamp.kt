// Stand-in for Firebase core's com.google.firebase.Timestamp: a point in time as whole seconds since
// the epoch plus nanoseconds within that second.
package com.google.firebase

import java.util.Date

class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp> {

    init {
        // Only nanoseconds are checked here; the real Timestamp also rejects seconds outside the
        // years 1 to 9999.
        require(nanoseconds in 0..999_999_999) { "Timestamp nanoseconds out of range: $nanoseconds" }
    }

    constructor(date: Date) : this(
        Math.floorDiv(date.time, 1000L),
        (Math.floorMod(date.time, 1000L) * 1_000_000L).toInt()
    )

    fun toDate(): Date = Date(seconds * 1000L + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp): Int {
        val bySeconds = seconds.compareTo(other.seconds)
        return if (bySeconds != 0) bySeconds else nanoseconds.compareTo(other.nanoseconds)
    }

    override fun equals(other: Any?): Boolean =
        other is Timestamp && other.seconds == seconds && other.nanoseconds == nanoseconds

    override fun hashCode(): Int = 31 * seconds.hashCode() + nanoseconds

    override fun toString(): String = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    companion object {
        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(Math.floorDiv(millis, 1000L), (Math.floorMod(millis, 1000L) * 1_000_000L).toInt())
        }
    }
}
