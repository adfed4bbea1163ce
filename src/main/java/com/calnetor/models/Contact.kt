package com.calnetor.models

/**
 * Contact entity belonging to a user.
 * 
 * userName, userPhone, userEmail, userImage are stored here for display.
 */
data class Contact(
    // Contact ID
    val contactId: String = "",
    
    // User IDs
    val userId: String = "",
    val addedByUserId: String = "",
    
    // Contact display info
    var userName: String = "",
    var userPhone: String = "",
    var userEmail: String = "",
    var userImage: String = "",
    
    // Metadata
    var timestamp: Long = System.currentTimeMillis(),  // When contact was added
    var isFavorite: Boolean = false,                    // Mark as favorite contact
    var nickname: String = ""                           // Custom nickname for contact
)
