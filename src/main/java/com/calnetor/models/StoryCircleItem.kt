/*
 * Gives each story circle one of two shapes, MyStory or FriendStory, so a when over this sealed
 * type can cover both cases exhaustively.
 */
package com.calnetor.models

sealed class StoryCircleItem {
    data class MyStory(
        val userId: String,
        val userImage: String,
        val hasActiveStory: Boolean,
        val note: Note? = null
    ) : StoryCircleItem()
    
    data class FriendStory(
        val userId: String,
        val userName: String,
        val userImage: String,
        val isOnline: Boolean,
        val hasUnviewedStatus: Boolean,
        val note: Note? = null,
        val statusIds: List<String> = emptyList()
    ) : StoryCircleItem()
}
