/*
 * Models one image or text status with its viewers, reactions, mentions and privacy rule; expiry
 * and viewer access are computed from the stored fields on each call.
 */
package com.calnetor.models

import java.util.Date

/**
 * The expiresAt default reads the clock separately from timestamp, so passing only a timestamp
 * does not move the expiry.
 */
data class Status(
    val statusId: String = "",
    val userId: String = "",
    val userName: String = "",
    val userImage: String = "",
    val imageUrl: String = "",
    val caption: String = "",
    val textStatus: String = "",
    val backgroundColor: String = "#25D366",
    val statusType: String = "IMAGE",
    val timestamp: Long = System.currentTimeMillis(),
    val expiresAt: Long = System.currentTimeMillis() + (24 * 60 * 60 * 1000), // 24 hours
    val viewedBy: List<String> = emptyList(),
    val reactions: Map<String, String> = emptyMap(),
    val mentionedUsers: List<String> = emptyList(),
    val privacyType: String = "ALL_CONTACTS", // "ALL_CONTACTS", "ALL_EXCEPT", "ONLY_SHARE_WITH"
    val hiddenFrom: List<String> = emptyList(),
    val sharedWith: List<String> = emptyList()
) {
    val timestampDate: Date get() = Date(timestamp)
    
    fun getExpiresAtDate(): Date = Date(expiresAt)
    
    fun isOwner(currentUserId: String): Boolean = userId == currentUserId
    
    /**
     * The comparison is strictly greater, so at exactly expiresAt the status still counts as live.
     */
    val isExpired: Boolean get() = System.currentTimeMillis() > expiresAt
    
    fun canBeViewedBy(userId: String): Boolean {
        // Always allow owner to view
        if (userId == this.userId) return true
        
        // An unknown privacyType shows the status to everyone, while an empty sharedWith under
        // ONLY_SHARE_WITH leaves only the owner able to view it.
        return when (this.privacyType) {
            "ALL_CONTACTS" -> true
            "ALL_EXCEPT" -> !hiddenFrom.contains(userId)
            "ONLY_SHARE_WITH" -> sharedWith.contains(userId)
            else -> true
        }
    }
}
