// Stand-in for com.google.firebase.auth.FirebaseUser, UserInfo and FirebaseUserMetadata: an account
// of the in-memory sign-in service as the app sees it.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(private val auth: FirebaseAuth, internal val account: FirebaseAuth.Account) {

    val uid: String get() = account.uid

    val email: String? get() = account.email

    val displayName: String? get() = account.displayName

    val photoUrl: Uri? get() = account.photoUrl

    /** A "firebase" entry first, then one entry per sign-in provider the account has. */
    val providerData: List<UserInfo>
        get() = (listOf("firebase") + account.providers).map { id ->
            object : UserInfo {
                override val providerId: String = id
            }
        }

    val metadata: FirebaseUserMetadata?
        get() = object : FirebaseUserMetadata {
            override val creationTimestamp: Long = account.creationTimestamp
            override val lastSignInTimestamp: Long = account.lastSignInTimestamp
        }

    fun sendEmailVerification(): Task<Void> = auth.sendEmailVerification(this)

    fun reauthenticate(credential: AuthCredential): Task<Void> = auth.reauthenticate(this, credential)

    fun updatePassword(password: String): Task<Void> = auth.updatePassword(this, password)

    fun delete(): Task<Void> = auth.deleteUser(this)

    override fun equals(other: Any?): Boolean = other is FirebaseUser && other.uid == uid

    override fun hashCode(): Int = uid.hashCode()
}

/**
 * Only the provider id is kept here, while Firebase's UserInfo also gives each provider entry's
 * uid, display name, e-mail, photo URL and phone number.
 */
interface UserInfo {
    val providerId: String
}

interface FirebaseUserMetadata {
    val creationTimestamp: Long
    val lastSignInTimestamp: Long
}
