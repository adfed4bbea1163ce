// Stand-in for Google Sign-In's GoogleSignIn entry point (play-services-auth), which needs Google
// Play services and Google's servers. The account comes from the system property
// calnetor.google.account (an e-mail); with no such property every sign-in is cancelled.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    private const val PREFS_NAME = "google_sign_in_stand_in"
    private const val KEY_EMAIL = "email"
    private const val KEY_DISPLAY_NAME = "display_name"
    private const val KEY_SCOPES = "scopes"

    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context.applicationContext, options)

    /**
     * Reads the result of the sign-in screen. Succeeds with the account when the screen returned
     * one; otherwise (cancelled, or no result at all) fails with ApiException of status CANCELED.
     */
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(GoogleSignInStandInActivity.EXTRA_EMAIL)
        if (email.isNullOrEmpty()) {
            return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        }
        val account = GoogleSignInAccount(
            email = email,
            displayName = data.getStringExtra(GoogleSignInStandInActivity.EXTRA_DISPLAY_NAME),
            idToken = data.getStringExtra(GoogleSignInStandInActivity.EXTRA_ID_TOKEN),
            grantedScopes = data.getStringArrayListExtra(GoogleSignInStandInActivity.EXTRA_SCOPES)
                .orEmpty().map { Scope(it) }.toSet()
        )
        return Tasks.forResult(account)
    }

    // The account of the last successful sign-in on this install, until signOut.
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val email = prefs.getString(KEY_EMAIL, null) ?: return null
        // The ID token is never stored, so the remembered account always has idToken null, even
        // when the sign-in screen returned one.
        return GoogleSignInAccount(
            email = email,
            displayName = prefs.getString(KEY_DISPLAY_NAME, null),
            idToken = null,
            grantedScopes = prefs.getStringSet(KEY_SCOPES, emptySet()).orEmpty().map { Scope(it) }.toSet()
        )
    }

    fun hasPermissions(account: GoogleSignInAccount?, vararg scopes: Scope): Boolean {
        if (account == null) return false
        val granted = account.grantedScopes.map { it.scopeUri }.toSet()
        return scopes.all { it.scopeUri in granted }
    }

    internal fun saveLastSignedInAccount(context: Context, email: String, displayName: String, scopes: List<String>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_EMAIL, email)
            .putString(KEY_DISPLAY_NAME, displayName)
            .putStringSet(KEY_SCOPES, scopes.toSet())
            .apply()
    }

    internal fun clearLastSignedInAccount(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
