package com.calnetor.models

/**
 * An account saved on this device for one-tap switching. authProvider is the sign-in provider id:
 * "password" (password kept for re-login) or "google.com".
 */
data class ManagedAccount(
    val uid: String = "",
    val email: String = "",
    val password: String = "",
    val displayName: String = "",
    val profileImageUrl: String = "",
    val phoneNumber: String = "",
    val authProvider: String = "password"
)
