/*
 * Holds one chat's summary: participants, the last message's text, time and sender, counters, a
 * pinned message, user lists and a disappearing duration. Every field has a default, so the class
 * can be built with no arguments.
 */
package com.calnetor.models

import com.google.firebase.Timestamp
import java.util.Date

data class Chat(
    val chatId: String = "",
    val participants: List<String> = emptyList(),
    val lastMessage: String = "",
    val lastMessageTime: Any? = null,
    val lastMessageSenderId: String = "",
    val unreadCount: Map<String, Long> = emptyMap(),
    val missedCallCount: Map<String, Long> = emptyMap(), // Missed call count per user
    val pinnedMessageId: String = "",
    val pinnedMessageText: String = "",
    val archivedBy: List<String> = emptyList(),
    val pinnedBy: List<String> = emptyList(),
    val lockedBy: List<String> = emptyList(),
    val disappearingDuration: Long = 0L
) {
    // Helper to get Date regardless of storage type
    val lastMessageDate: Date get() {
        // Accepts epoch milliseconds, a Firebase Timestamp or a Date. Null or any other type
        // yields the current time, so the result is never null.
        return when (lastMessageTime) {
            is Long -> Date(lastMessageTime)
            is Timestamp -> lastMessageTime.toDate()
            is Date -> lastMessageTime
            else -> Date()
        }
    }
}
