/*
 * Turns the several time forms a message may carry into a 12-hour clock label.
 */
package com.calnetor.utils

import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formatting for message rows.
 */
object DateUtils {

    /**
     * Clock time of a message, e.g. "09:41 PM". The time may arrive as epoch milliseconds, a
     * Firestore Timestamp or a Date; null (a server time not yet written back) or any other type
     * shows the current time, as Message.timestampDate does.
     */
    fun formatTime(timestamp: Any?): String {
        val date = when (timestamp) {
            is Long -> Date(timestamp)
            is Timestamp -> timestamp.toDate()
            is Date -> timestamp
            else -> Date()
        }
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state
        // between calls. "hh" pads the hour, so 21:41 shows as "09:41 PM", with the AM/PM marker
        // taken from the default locale.
        return SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date)
    }
}
