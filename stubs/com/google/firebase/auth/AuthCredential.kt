// Stand-in for com.google.firebase.auth.AuthCredential, EmailAuthProvider and GoogleAuthProvider:
// proof of identity handed to FirebaseAuth.signInWithCredential and FirebaseUser.reauthenticate.
package com.google.firebase.auth

abstract class AuthCredential internal constructor() {
    abstract val provider: String
}

internal class EmailAuthCredential(val email: String, val password: String) : AuthCredential() {
    override val provider: String get() = EmailAuthProvider.PROVIDER_ID
}

/** The Google Sign-In stand-in's idToken is the Google account's e-mail address. */
internal class GoogleAuthCredential(val idToken: String?, val accessToken: String?) : AuthCredential() {
    override val provider: String get() = GoogleAuthProvider.PROVIDER_ID
}

object EmailAuthProvider {
    const val PROVIDER_ID = "password"

    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
}

object GoogleAuthProvider {
    const val PROVIDER_ID = "google.com"

    /**
     * Both tokens may be null here, whereas the real provider throws IllegalArgumentException when
     * both are missing.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
}
