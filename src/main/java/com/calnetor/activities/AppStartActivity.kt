/*
 * Decides where the app goes after the splash screen. After 1500 ms it checks for a signed-in
 * Firebase user, and without one it opens the account switcher or login. With one, it reads that
 * user's document from the users collection. A banned user goes to BannedActivity; otherwise the
 * two-step state and a per-user local flag in PreferenceManager choose MainActivity or
 * EnterPinActivity. Every route finishes this activity, and MainActivity receives any user ID
 * carried by the launching deep link.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.DocumentSnapshot
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.models.User
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager

/**
 * AppStartActivity - Entry point for the app
 * Checks user session and redirects to appropriate screen
 */
class AppStartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        
        // Add a small delay for splash screen
        Handler(Looper.getMainLooper()).postDelayed({
            checkUserSession()
        }, 1500)
    }

    /**
     * Only a signed-in state that also yields a non-null user ID reaches the Firestore check; both
     * other cases fall through to navigateToLogin.
     */
    private fun checkUserSession() {
        if (FirebaseUtils.isUserLoggedIn()) {
            // User is logged in, check ban and two-step state before navigating
            val uid = FirebaseUtils.getCurrentUserId()
            if (uid != null) {
                checkTwoStepAndNavigate(uid)
            } else {
                navigateToLogin()
            }
        } else {
            // User is not logged in, navigate to login
            navigateToLogin()
        }
    }

    /**
     * The users document decides the route. A missing document counts as signed out, and the ban
     * check runs before any two-step logic. The FCM token is refreshed only on routes into
     * MainActivity that follow a successful read.
     */
    private fun checkTwoStepAndNavigate(uid: String) {
        FirebaseUtils.getFirestore().collection("users").document(uid).get()
            .addOnSuccessListener { doc: DocumentSnapshot ->
                if (!doc.exists()) {
                    navigateToLogin()
                    return@addOnSuccessListener
                }

                val user = doc.toObject(User::class.java)
                
                // Check if user is banned
                if (user != null && user.isBanned) {
                    val intent = Intent(this, BannedActivity::class.java)
                    intent.putExtra("reason", user.banReason)
                    intent.putExtra("userName", user.displayName)
                    intent.putExtra("username", user.username)
                    intent.putExtra("email", user.email)
                    intent.putExtra("phoneNumber", user.phoneNumber)
                    intent.putExtra("uid", user.uid)
                    // Clearing the task removes this activity and anything beneath it, so back
                    // navigation cannot leave the ban screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                    return@addOnSuccessListener
                }
                
                if (user != null && user.disable2FAOnNextLogin) {
                    // Turns off both second factors, clears their stored secrets and clears the
                    // reset flag itself, so the reset runs only once.
                    val resetUpdates = hashMapOf<String, Any>(
                        "isTwoStepEnabled" to false,
                        "isTotpEnabled" to false,
                        "twoStepPin" to "",
                        "totpSecret" to "",
                        "recoveryCodes" to emptyList<String>(),
                        "disable2FAOnNextLogin" to false
                    )
                    FirebaseUtils.getFirestore().collection("users").document(uid).update(resetUpdates)
                        .addOnCompleteListener {
                            PreferenceManager.set2FAVerified(this, uid, true)
                            FirebaseUtils.updateFCMToken()
                            navigateToMain()
                        }
                } else if (user != null && user.isTwoStepEnabled) {
                    // The verified flag is stored per uid, so a device that already passed the PIN
                    // for this account skips EnterPinActivity.
                    if (PreferenceManager.is2FAVerified(this, uid)) {
                        FirebaseUtils.updateFCMToken()
                        navigateToMain()
                    } else {
                        val intent = Intent(this, EnterPinActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    // Recording the account as verified here lets the failure listener below send
                    // it straight to MainActivity if a later document read fails.
                    PreferenceManager.set2FAVerified(this, uid, true)
                    FirebaseUtils.updateFCMToken()
                    navigateToMain()
                }
            }
            .addOnFailureListener {
                // Without the document there is no ban or two-step information, so the locally
                // stored flag alone decides; the FCM token is not refreshed on this path.
                if (PreferenceManager.is2FAVerified(this, uid)) {
                    navigateToMain()
                } else {
                    val intent = Intent(this, EnterPinActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
    }

    private fun navigateToLogin() {
        val accounts = AccountManager.getAccounts(this)
        if (accounts.isNotEmpty()) {
            val intent = Intent(this, AccountSwitchingActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    private fun navigateToMain() {
        val nextIntent = Intent(this, MainActivity::class.java)
        if (intent?.action == Intent.ACTION_VIEW && intent?.data != null) {
            val data = intent.data
            if (data?.path?.startsWith("/user/") == true) {
                val linkedUserId = data.lastPathSegment
                if (!linkedUserId.isNullOrEmpty()) {
                    nextIntent.putExtra("DEEP_LINK_USER_ID", linkedUserId)
                }
            } else if (data?.scheme == "smartchat" && data.host == "chat") {
                val linkedUserId = data.lastPathSegment
                if (!linkedUserId.isNullOrEmpty()) {
                    nextIntent.putExtra("DEEP_LINK_USER_ID", linkedUserId)
                }
            }
        }
        startActivity(nextIntent)
        finish()
    }
}
