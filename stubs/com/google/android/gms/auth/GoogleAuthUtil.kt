// Stand-in for play-services-auth's GoogleAuthUtil, which asks Google Play services for an OAuth
// access token. GoogleAccountCredential (google-api-client-android) calls it for the Drive client.
// Here the token is the e-mail of the Google account signed in through the Google Sign-In stand-in,
// which the Drive server stand-in (com.calnetor.stubs.DriveServer) accepts as its Bearer token.
package com.google.android.gms.auth

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn

object GoogleAuthUtil {

    /** The token for [accountName]: its e-mail, when that account is the one signed in on this install. */
    @JvmStatic
    fun getToken(context: Context, accountName: String?, scope: String?): String {
        // scope is ignored, so every scope gets the same token, where Play services issues a token
        // for just the scopes asked.
        if (accountName.isNullOrEmpty()) throw GoogleAuthException("No account selected")
        val signedIn = GoogleSignIn.getLastSignedInAccount(context)?.email
        if (!accountName.equals(signedIn, ignoreCase = true)) {
            throw GoogleAuthException("Account $accountName is not signed in")
        }
        return accountName
    }

    // Tokens are not cached here, so there is nothing to forget.
    @JvmStatic
    fun clearToken(context: Context, token: String?) {
    }
}
