/*
 * Models one row of a chat list as a closed set of variants: a one-to-one chat, a group, or a
 * header standing for archived rows. Every variant exposes the same id, title, preview text, time,
 * image and archive and pin flags, so callers can sort and show rows alike, while the data
 * variants also keep their source object.
 */
package com.calnetor.models

import java.util.Date

sealed class ChatItem {
    abstract val id: String
    abstract val title: String
    abstract val lastMessage: String
    abstract val lastMessageTime: Date
    abstract val imageUrl: String
    abstract val isArchived: Boolean
    abstract val isPinned: Boolean
    
    data class ChatItemData(
        override val id: String,
        override val title: String,
        override val lastMessage: String,
        override val lastMessageTime: Date,
        override val imageUrl: String,
        override val isArchived: Boolean,
        override val isPinned: Boolean,
        val chat: Chat,
        val otherUserId: String,
        val hasUnviewedStatus: Boolean = false, // Tracks unviewed story
        val hasStory: Boolean = false           // Tracks if user has stories
    ) : ChatItem()
    
    data class GroupItemData(
        override val id: String,
        override val title: String,
        override val lastMessage: String,
        override val lastMessageTime: Date,
        override val imageUrl: String,
        override val isArchived: Boolean,
        override val isPinned: Boolean,
        val group: Group,
        val memberCount: Int
    ) : ChatItem()
    
    /**
     * Holds only the number of archived rows; every other field is fixed, so two headers with the
     * same count are equal and share one id.
     */
    data class ArchivedHeader(
        val count: Int
    ) : ChatItem() {
        override val id: String = "archived_header"
        override val title: String = "Archived"
        override val lastMessage: String = ""
        /**
         * The epoch, earlier than any real message time.
         */
        override val lastMessageTime: Date = Date(0)
        override val imageUrl: String = ""
        override val isArchived: Boolean = false
        override val isPinned: Boolean = false
    }
}
