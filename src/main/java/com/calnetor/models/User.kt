package com.calnetor.models

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * User data model for CalneTor
 * Contains user information, preferences, and status
 */
@IgnoreExtraProperties
data class User(
    var uid: String = "",
    var userIntId: String = "",
    var email: String = "",
    var displayName: String = "",
    var phoneNumber: String = "",
    var profileImageUrl: String = "",
    var status: String = "Hey there! I'm using CalneTor",
    var isOnline: Boolean = false,
    @ServerTimestamp var lastSeen: Date? = null,
    var fcmToken: String = "",
    var nickname: String = "",
    // Privacy & Personalization
    var privacyLastSeen: String = "Everyone",
    var privacyProfilePhoto: String = "Everyone",
    var privacyAbout: String = "Everyone",
    var privacyStatus: String = "My contacts",
    var bio: String = "",
    var username: String = "",
    var readReceiptsEnabled: Boolean = true,
    // Contact info privacy
    var privacyPhoneNumber: String = "Everyone",
    var privacyEmail: String = "Everyone",
    var privacyUserId: String = "Everyone",
    // Granular Status Privacy
    var statusPrivacyType: String = "ALL_CONTACTS",
    var statusHiddenFrom: List<String> = emptyList(),
    var statusSharedWith: List<String> = emptyList(),
    // Security - 2FA
    @get:PropertyName("isTwoStepEnabled")
    @set:PropertyName("isTwoStepEnabled")
    var isTwoStepEnabled: Boolean = false,
    var twoStepPin: String = "",
    
    // Security - TOTP
    @get:PropertyName("isTotpEnabled")
    @set:PropertyName("isTotpEnabled")
    var isTotpEnabled: Boolean = false,
    var totpSecret: String = "",
    var recoveryCodes: List<String> = emptyList(),
    var disable2FAOnNextLogin: Boolean = false,
    // Organization
    var customFolders: List<ChatFolder> = emptyList(),
    // Security - Ban system
    @get:PropertyName("isBanned")
    @set:PropertyName("isBanned")
    var isBanned: Boolean = false,
    var banReason: String = "",
    @get:PropertyName("isVerified")
    @set:PropertyName("isVerified")
    var isVerified: Boolean = false,
    var deviceId: Any = "", // Untyped so that any stored value can be read
    // Anti-Abuse & Security
    var accountCreatedAt: Date? = null,
    var isEmailVerified: Boolean = false,
    var failedLoginAttempts: Int = 0,
    var lastFailedLoginTime: Date? = null,
    var accountLockedUntil: Date? = null,
    var dateOfBirth: String = "",
    var privacyDob: String = "Everyone",
    var lastDobChangeTime: Long = 0L, // Timestamp of last DOB change
    // Phone number change tracking
    var phoneNumberHash: String = "", // Hash of phone number
    var lastPhoneNumberChange: Long = 0L, // Timestamp of last phone change
    var phoneNumberChangeHistory: List<String> = emptyList(), // Previous hashed phones
    // Current note
    var currentNote: Note? = null,
    // Public key
    var publicKey: String = ""
)
