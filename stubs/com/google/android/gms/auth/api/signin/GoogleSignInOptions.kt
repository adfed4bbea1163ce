// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth), which needs Google Play
// services on the device: it only records what the app asks the sign-in to return.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope

/**
 * What a sign-in should return: an ID token for serverClientId (when requested), the e-mail, the
 * basic profile and any extra scopes to grant.
 */
class GoogleSignInOptions private constructor(
    val serverClientId: String?,
    val requestsEmail: Boolean,
    val requestsProfile: Boolean,
    val scopes: Set<Scope>
) {

    class Builder(options: GoogleSignInOptions) {
        private var serverClientId: String? = options.serverClientId
        private var requestsEmail: Boolean = options.requestsEmail
        private var requestsProfile: Boolean = options.requestsProfile
        private val scopes: MutableSet<Scope> = options.scopes.toMutableSet()

        fun requestIdToken(serverClientId: String): Builder {
            this.serverClientId = serverClientId
            return this
        }

        fun requestEmail(): Builder {
            requestsEmail = true
            return this
        }

        fun requestProfile(): Builder {
            requestsProfile = true
            return this
        }

        fun requestScopes(scope: Scope, vararg scopes: Scope): Builder {
            this.scopes.add(scope)
            this.scopes.addAll(scopes)
            return this
        }

        fun build(): GoogleSignInOptions =
            GoogleSignInOptions(serverClientId, requestsEmail, requestsProfile, scopes.toSet())
    }

    companion object {
        // The basic sign-in: the account's id and profile, nothing else.
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false, true, emptySet())
    }
}
