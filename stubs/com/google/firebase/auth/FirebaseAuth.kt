// Stand-in for com.google.firebase.auth.FirebaseAuth: a sign-in service that keeps its accounts in
// memory for the life of the process. E-mail/password accounts are checked on sign-in; a Google
// credential signs its Google account in (the account is made on first use), the idToken naming
// the account's e-mail address. Results come as completed play-services Tasks.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseAuth private constructor() {

    internal class Account(val uid: String, val email: String, val creationTimestamp: Long) {
        var password: String? = null
        val providers = LinkedHashSet<String>()
        var displayName: String? = null
        var photoUrl: Uri? = null
        var lastSignInTimestamp: Long = creationTimestamp
        /** Time of the last sign-in or re-authentication, for sensitive changes. */
        var lastAuthTime: Long = creationTimestamp
        var deleted = false
        lateinit var user: FirebaseUser
    }

    private val lock = Any()
    private val accountsByEmail = HashMap<String, Account>()
    /**
     * The signed-in account is kept only in memory, so each new process starts signed out; the
     * real FirebaseAuth restores the last user from disk.
     */
    private var current: Account? = null

    val currentUser: FirebaseUser?
        get() = synchronized(lock) { current?.user }

    fun signOut() {
        synchronized(lock) { current = null }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(lock) {
        requireNotEmpty(email, password)
        val key = normalize(email)
        if (!EMAIL.matches(key)) return@synchronized fail(invalidEmail())
        // A weak password fails with the base FirebaseAuthInvalidCredentialsException here,
        // whereas the real service raises its subclass FirebaseAuthWeakPasswordException.
        if (password.length < 6) {
            return@synchronized fail(FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"))
        }
        // An address already in use gives a plain FirebaseAuthException here, whereas the real
        // service raises FirebaseAuthUserCollisionException.
        if (accountsByEmail.containsKey(key)) {
            return@synchronized fail(FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."))
        }
        val account = newAccount(key)
        account.password = password
        account.providers.add(EmailAuthProvider.PROVIDER_ID)
        signIn(account)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(lock) {
        requireNotEmpty(email, password)
        val key = normalize(email)
        if (!EMAIL.matches(key)) return@synchronized fail(invalidEmail())
        val account = accountsByEmail[key] ?: return@synchronized fail(noSuchUser())
        if (account.password == null || account.password != password) return@synchronized fail(wrongPassword())
        signIn(account)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = when (credential) {
        is EmailAuthCredential -> signInWithEmailAndPassword(credential.email, credential.password)
        is GoogleAuthCredential -> synchronized(lock) {
            val key = normalize(credential.idToken ?: "")
            if (!EMAIL.matches(key)) {
                return@synchronized fail(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."))
            }
            val account = accountsByEmail[key] ?: newAccount(key)
            account.providers.add(GoogleAuthProvider.PROVIDER_ID)
            signIn(account)
        }
        else -> fail(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = synchronized(lock) {
        require(email.isNotEmpty()) { "Given String is empty or null" }
        val key = normalize(email)
        if (!EMAIL.matches(key)) return@synchronized fail(invalidEmail())
        if (!accountsByEmail.containsKey(key)) return@synchronized fail(noSuchUser())
        // There is no mail service here: the request is accepted and nothing is sent.
        Tasks.forResult(null)
    }

    // ---- FirebaseUser operations ---------------------------------------------------------------

    internal fun sendEmailVerification(user: FirebaseUser): Task<Void> = synchronized(lock) {
        if (user.account.deleted) return@synchronized fail(userGone())
        // There is no mail service here: the request is accepted and nothing is sent.
        Tasks.forResult(null)
    }

    internal fun reauthenticate(user: FirebaseUser, credential: AuthCredential): Task<Void> = synchronized(lock) {
        val account = user.account
        if (account.deleted) return@synchronized fail(userGone())
        when (credential) {
            is EmailAuthCredential -> {
                if (normalize(credential.email) != account.email) {
                    return@synchronized fail(FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user."))
                }
                if (account.password == null || account.password != credential.password) return@synchronized fail(wrongPassword())
            }
            is GoogleAuthCredential -> {
                if (normalize(credential.idToken ?: "") != account.email || GoogleAuthProvider.PROVIDER_ID !in account.providers) {
                    return@synchronized fail(FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user."))
                }
            }
            else -> return@synchronized fail(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."))
        }
        account.lastAuthTime = System.currentTimeMillis()
        Tasks.forResult(null)
    }

    internal fun updatePassword(user: FirebaseUser, password: String): Task<Void> = synchronized(lock) {
        val account = user.account
        if (account.deleted) return@synchronized fail(userGone())
        if (password.length < 6) {
            return@synchronized fail(FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"))
        }
        if (!recentlySignedIn(account)) return@synchronized fail(recentLoginRequired())
        account.password = password
        account.providers.add(EmailAuthProvider.PROVIDER_ID)
        Tasks.forResult(null)
    }

    internal fun deleteUser(user: FirebaseUser): Task<Void> = synchronized(lock) {
        val account = user.account
        if (account.deleted) return@synchronized fail(userGone())
        if (!recentlySignedIn(account)) return@synchronized fail(recentLoginRequired())
        account.deleted = true
        accountsByEmail.remove(account.email)
        if (current === account) current = null
        Tasks.forResult(null)
    }

    // ---- helpers -------------------------------------------------------------------------------

    private fun newAccount(email: String): Account {
        val account = Account(newUid(), email, System.currentTimeMillis())
        account.user = FirebaseUser(this, account)
        accountsByEmail[email] = account
        return account
    }

    private fun signIn(account: Account): Task<AuthResult> {
        val now = System.currentTimeMillis()
        account.lastSignInTimestamp = now
        account.lastAuthTime = now
        current = account
        val user = account.user
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser? = user
        })
    }

    private fun recentlySignedIn(account: Account) =
        System.currentTimeMillis() - account.lastAuthTime <= RECENT_LOGIN_MILLIS

    private fun requireNotEmpty(email: String, password: String) {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
    }

    private fun normalize(email: String) = email.trim().lowercase()

    private fun <T> fail(e: Exception): Task<T> = Tasks.forException(e)

    private fun invalidEmail() =
        FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")

    private fun wrongPassword() =
        FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")

    private fun noSuchUser() =
        FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")

    private fun userGone() =
        FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")

    private fun recentLoginRequired() =
        FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN", "This operation is sensitive and requires recent authentication. Log in again before retrying this request.")

    companion object {
        /** How long after a sign-in sensitive changes (password, deletion) are still allowed. */
        private const val RECENT_LOGIN_MILLIS = 5 * 60 * 1000L

        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        private val random = SecureRandom()
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        private fun newUid(): String = buildString { repeat(28) { append(UID_CHARS[random.nextInt(UID_CHARS.length)]) } }

        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
