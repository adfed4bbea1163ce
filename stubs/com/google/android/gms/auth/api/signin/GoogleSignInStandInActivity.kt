// Stand-in for Google's account-picker screen behind GoogleSignInClient.signInIntent
// (play-services-auth). It shows nothing: it signs in the Google account named by the system
// property calnetor.google.account and finishes at once.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Finishes with RESULT_OK and the account's extras when calnetor.google.account holds an e-mail,
 * with RESULT_CANCELED when it is unset or empty. The ID token, given only when the options asked
 * for one, is the e-mail. A successful sign-in is also remembered as the last signed-in account.
 */
class GoogleSignInStandInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = System.getProperty(ACCOUNT_PROPERTY)?.trim()
        if (email.isNullOrEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val displayName = GoogleSignInAccount.displayNameFor(email)
            val scopes = intent.getStringArrayListExtra(EXTRA_SCOPES) ?: arrayListOf()
            val wantsIdToken = intent.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null
            // EXTRA_EMAIL and EXTRA_DISPLAY_NAME are set even when the options never asked for the
            // e-mail or the profile, where Google Sign-In would leave them null.
            val result = Intent()
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_ID_TOKEN, if (wantsIdToken) email else null)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes)
            GoogleSignIn.saveLastSignedInAccount(this, email, displayName, scopes)
            setResult(RESULT_OK, result)
        }
        finish()
    }

    companion object {
        const val ACCOUNT_PROPERTY = "calnetor.google.account"
        const val EXTRA_SERVER_CLIENT_ID = "serverClientId"
        const val EXTRA_SCOPES = "scopes"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_DISPLAY_NAME = "displayName"
        const val EXTRA_ID_TOKEN = "idToken"
    }
}
