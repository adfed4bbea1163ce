package com.calnetor.models

data class UserStatusGroup(
    val userId: String = "",
    val userName: String = "",
    val userImage: String = "",
    val statuses: List<Status> = emptyList()
) {
    // Returns true if the CURRENT user hasn't viewed *all* stories in this group. 
    fun hasUnviewedStatus(currentUserId: String): Boolean {
        // Empty statuses gives false; one status whose viewedBy lacks currentUserId gives true.
        return statuses.any { !it.viewedBy.contains(currentUserId) }
    }
}
