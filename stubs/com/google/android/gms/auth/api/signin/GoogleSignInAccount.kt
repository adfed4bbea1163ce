// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the account the
// sign-in stand-in signed in, built from the e-mail in the system property calnetor.google.account.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.net.Uri
import com.google.android.gms.common.api.Scope
import java.math.BigInteger
import java.security.MessageDigest

/**
 * A signed-in Google account. id is a stable number derived from the e-mail; idToken, present only
 * when the sign-in asked for one, is the e-mail itself, which the Firebase Auth stand-in accepts
 * as the Google credential. grantedScopes are the scopes the sign-in asked for.
 */
class GoogleSignInAccount(
    val email: String?,
    val displayName: String?,
    val idToken: String?,
    val grantedScopes: Set<Scope>
) {
    val id: String?
        get() = email?.let { stableId(it) }

    // The stand-in has no profile photos.
    val photoUrl: Uri?
        get() = null

    val account: Account?
        get() = email?.let { Account(it, ACCOUNT_TYPE) }

    companion object {
        const val ACCOUNT_TYPE = "com.google"

        // "jane.doe@example.com" gives "Jane Doe".
        fun displayNameFor(email: String): String {
            return email.substringBefore('@')
                .split('.', '_', '-', '+')
                .filter { it.isNotEmpty() }
                .joinToString(" ") { part -> part.replaceFirstChar { it.uppercaseChar() } }
                .ifEmpty { email }
        }

        /**
         * The e-mail is lowercased first, so e-mails that differ only in case get the same id.
         */
        private fun stableId(email: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(email.lowercase().toByteArray())
            return BigInteger(1, digest).toString().take(21)
        }
    }
}
