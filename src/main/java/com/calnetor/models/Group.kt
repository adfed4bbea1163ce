package com.calnetor.models

import com.google.firebase.Timestamp
import java.util.Date

data class Group(
    val groupId: String = "",
    val groupName: String = "",
    val groupDescription: String = "",
    val groupImageUrl: String = "",
    val adminId: String = "", // Creator/main admin
    val admins: List<String> = listOf(), // List of admin user IDs
    val members: List<String> = listOf(),
    val createdAt: Any? = null, // Can be Timestamp, Long or Date
    val lastMessage: String = "",
    val lastMessageTime: Any? = null, // Can be Timestamp, Long or Date
    val lastMessageSenderId: String = "",
    val pinnedMessageId: String = "",
    val pinnedMessageText: String = "",
    val archivedBy: List<String> = listOf(), // User IDs who archived this group
    val pinnedBy: List<String> = listOf(), // User IDs who pinned this group
    val lockedBy: List<String> = listOf(), // User IDs who locked this group
    val onlyAdminsCanPost: Boolean = false, // When true, only admins can send messages
    val inviteCode: String = "", // Code for inviting members
    val inviteLinkEnabled: Boolean = true, // Whether invite link is active
    val unreadCount: Map<String, Long> = mapOf(), // Map of userId to unread message count
    val disappearingDuration: Long = 0 // Disappearing messages duration
) {
    /**
     * Arguments follow primary-constructor order and must mirror its defaults.
     */
    constructor() : this("", "", "", "", "", listOf(), listOf(), null, "", null, "", "", "", listOf(), listOf(), listOf(), false, "", true, mapOf(), 0)
    
    val createdAtDate: Date get() {
        // A null or unrecognised value falls back to the current time, so a group without a
        // creation time reads as created now. A Long is epoch milliseconds, so 0 gives the epoch.
        return when (createdAt) {
            is Long -> Date(createdAt)
            is com.google.firebase.Timestamp -> createdAt.toDate()
            is Date -> createdAt
            else -> Date()
        }
    }
    
    val lastMessageDate: Date get() {
        // Same fallback as createdAt: a missing time sorts as the newest.
        return when (lastMessageTime) {
            is Long -> Date(lastMessageTime)
            is com.google.firebase.Timestamp -> lastMessageTime.toDate()
            is Date -> lastMessageTime
            else -> Date()
        }
    }
    
    /**
     * adminId counts as admin even when it is absent from admins.
     */
    fun isAdmin(userId: String): Boolean {
        return adminId == userId || admins.contains(userId)
    }
    
    fun isMember(userId: String): Boolean {
        return members.contains(userId)
    }
    
    /**
     * Counts list entries, so a duplicated ID counts twice.
     */
    val memberCount: Int get() {
        return members.size
    }
}
