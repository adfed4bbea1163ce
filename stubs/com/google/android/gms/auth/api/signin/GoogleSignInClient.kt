// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth), which needs Google Play
// services: its sign-in intent opens GoogleSignInStandInActivity instead of Google's account UI.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions
) {

    /**
     * Starts the stand-in sign-in screen with what the options ask for; its result goes to
     * GoogleSignIn.getSignedInAccountFromIntent.
     */
    val signInIntent: Intent
        get() = Intent(context, GoogleSignInStandInActivity::class.java)
            .putExtra(GoogleSignInStandInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putStringArrayListExtra(
                GoogleSignInStandInActivity.EXTRA_SCOPES,
                ArrayList(options.scopes.map { it.scopeUri })
            )

    // Forgets the last signed-in account, so the next sign-in starts afresh.
    fun signOut(): Task<Void> {
        GoogleSignIn.clearLastSignedInAccount(context)
        return Tasks.forResult(null)
    }
}
