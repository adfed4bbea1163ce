package com.calnetor.models

/**
 * A user's short 24-hour note, kept in the user document as "currentNote". Times are epoch
 * milliseconds; viewedBy holds viewer uids and reactions maps a uid to its emoji.
 */
data class Note(
    var noteId: String = java.util.UUID.randomUUID().toString(),
    var text: String = "",
    var timestamp: Long = System.currentTimeMillis(),
    var expiresAt: Long = System.currentTimeMillis() + (24 * 60 * 60 * 1000),
    var viewedBy: List<String> = emptyList(),
    var reactions: Map<String, String> = emptyMap()
)
