/*
 * Holds one chat message in a single flat Firestore-mapped record that covers text, media, poll,
 * link-preview, call and reply variants. Every property has a default, so Kotlin generates the
 * no-argument constructor that Firestore deserialization needs. The computed timestampDate turns
 * the untyped timestamp into a Date.
 */
package com.calnetor.models

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * The three "is" flags carry PropertyName on both getter and setter; without it, Firestore would
 * map a boolean getter named isEdited to the key "edited".
 */
data class Message(
    val messageId: String = "",
    val senderId: String = "",
    val receiverId: String = "",
    val message: String = "",
    val imageUrl: String = "",
    val audioUrl: String = "",
    val audioDuration: Int = 0,
    val timestamp: Any? = null,
    val type: MessageType = MessageType.TEXT,
    val status: MessageStatus = MessageStatus.SENT,
    val deletedForEveryone: Boolean = false,
    val replyToMessageId: String = "",
    val replyToMessageText: String = "",
    val reactions: Map<String, String> = emptyMap(),
    @get:PropertyName("isEdited") @set:PropertyName("isEdited") var isEdited: Boolean = false,
    val editedAt: Any? = null,
    val starredBy: List<String> = emptyList(),
    val linkTitle: String = "",
    val linkDescription: String = "",
    val linkImageUrl: String = "",
    val linkUrl: String = "",
    val replyStatusId: String = "",
    val replyStatusImageUrl: String = "",
    val replyStatusText: String = "",
    val replyStatusColor: String = "",
    val replyStatusUserName: String = "",
    val pollQuestion: String = "",
    val pollOptions: List<PollOption> = emptyList(),
    val pollAllowMultiple: Boolean = false,
    @get:PropertyName("isPending") @set:PropertyName("isPending") var isPending: Boolean = false,
    val expiryTime: Long = 0L,
    val replyNoteText: String = "",
    val replyNoteUserName: String = "",
    @get:PropertyName("isForwarded") @set:PropertyName("isForwarded") var isForwarded: Boolean = false,
    val callStatus: String = "",
    val callType: String = ""
) {
    // Matches exact, case-sensitive ids, so an empty list gives false and a duplicate id still
    // gives true.
    fun isStarredBy(userId: String): Boolean {
        return starredBy.contains(userId)
    }

    // Recomputed on every read. A Long is read as epoch milliseconds, a Timestamp is converted,
    // and a Date passes through unchanged. Null or any other type falls back to the current time,
    // so a missing timestamp reads as now.
    val timestampDate: Date
        get() = when (val ts = timestamp) {
            is Long -> Date(ts)
            is Timestamp -> ts.toDate()
            is Date -> ts
            else -> Date()
        }
}
