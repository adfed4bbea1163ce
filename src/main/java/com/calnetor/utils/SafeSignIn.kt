/*
 * Wraps credential sign-in so the caller supplies only a success step. Results and errors are
 * dropped once the activity is finishing, and network failures get their own message.
 */
package com.calnetor.utils

import android.app.Activity
import android.widget.Toast
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

/**
 * Signs in with a credential and calls onSuccess with the result. Failures, whether the task fails
 * or the call throws, never reach the caller: they are shown as a Toast on the activity, unless it
 * is already finishing.
 */
fun safeSignIn(
    auth: FirebaseAuth,
    activity: Activity,
    credential: AuthCredential,
    onSuccess: (AuthResult) -> Unit
) {
    // Also catches exceptions that signInWithCredential throws directly, which the listeners would
    // never see.
    try {
        auth.signInWithCredential(credential)
            .addOnSuccessListener { authResult ->
                if (!activity.isFinishing) onSuccess(authResult)
            }
            .addOnFailureListener { e -> showSignInError(activity, e) }
    } catch (e: Exception) {
        showSignInError(activity, e)
    }
}

/**
 * Receiver form of safeSignIn, for calls written as auth.safeSignIn(activity, credential) { }.
 */
@JvmName("safeSignInWith")
fun FirebaseAuth.safeSignIn(
    activity: Activity,
    credential: AuthCredential,
    onSuccess: (AuthResult) -> Unit
) = safeSignIn(this, activity, credential, onSuccess)

private fun showSignInError(activity: Activity, e: Exception) {
    if (activity.isFinishing) return
    // FirebaseNetworkException gets a fixed connection message. Any other failure shows its own
    // message, or "unknown error" when it has none.
    val message = if (e is FirebaseNetworkException) {
        "Network error. Please check your internet connection."
    } else {
        "Authentication failed: ${e.message ?: "unknown error"}"
    }
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}
