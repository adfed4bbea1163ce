/*
 * Provides lifecycle behaviour shared by the app's screens. On create it checks the user's ban
 * flag, marks presence online, starts in-app notifications, watches this device's session record
 * and registers a connectivity callback. Each start re-checks the ban flag and reads the remote
 * system config for maintenance mode and a minimum version. Each resume refreshes presence, checks
 * the app lock and re-reads connectivity. Several checks redirect the same way: they start a
 * target screen with a cleared task and finish this one. The network callback, onResume and the
 * setTitle overrides share isNetworkAvailable and originalTitle to swap the toolbar title with a
 * "Connecting..." placeholder and back.
 */
package com.calnetor.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.ServerValue
import com.calnetor.utils.AppLockManager
import com.calnetor.utils.InAppNotificationManager
import com.calnetor.utils.SessionManager

@Suppress("DEPRECATION")
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Held so a second call to listenForSessionTermination replaces the earlier listener and so
     * onDestroy can detach it. It stays null on screens that skip the session check or when nobody
     * is signed in.
     */
    private var sessionListener: com.google.firebase.firestore.ListenerRegistration? = null
    /**
     * Read from secure settings on first use only, then reused as the deviceId filter in the
     * session query.
     */
    private val currentDeviceId: String by lazy {
        android.provider.Settings.Secure.getString(
            contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkBanStatus()
        updateOnlineStatus(true)
        InAppNotificationManager.startListening(this)
        listenForSessionTermination()
        setupNetworkMonitoring()
    }

    override fun onStart() {
        super.onStart()
        checkBanStatus()
        checkSystemConfig()
    }

    /**
     * Reads the signed-in user's document once and, when isBanned is true, moves to BannedActivity
     * with the profile fields as extras. It returns without a query when nobody is signed in, or
     * when this screen is already BannedActivity, which keeps that screen from relaunching itself.
     * Because it is called from both onCreate and onStart, a fresh creation queries twice.
     */
    private fun checkBanStatus() {
        val uid = com.calnetor.utils.FirebaseUtils.getCurrentUserId() ?: return
        if (this is com.calnetor.activities.BannedActivity) return

        com.calnetor.utils.FirebaseUtils.firestore.collection("users").document(uid)
            .get()
            .addOnSuccessListener { doc ->
                if (doc.exists()) {
                    // A missing field counts as not banned, and missing profile strings fall back
                    // to placeholders so no extra is null.
                    val isBanned = doc.getBoolean("isBanned") ?: false
                    if (isBanned) {
                        val reason = doc.getString("banReason") ?: ""
                        val userName = doc.getString("displayName") ?: "Unknown"
                        val username = doc.getString("username") ?: "N/A"
                        val email = doc.getString("email") ?: "N/A"
                        val phoneNumber = doc.getString("phoneNumber") ?: "N/A"

                        val intent = Intent(this, com.calnetor.activities.BannedActivity::class.java)
                        intent.putExtra("reason", reason)
                        intent.putExtra("userName", userName)
                        intent.putExtra("username", username)
                        intent.putExtra("email", email)
                        intent.putExtra("phoneNumber", phoneNumber)
                        intent.putExtra("uid", uid)
                        // Clearing the task removes the back stack, so Back cannot return to a
                        // screen behind the ban screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                }
            }
    }

    /**
     * Maintenance mode wins over the version check: when it is set, the method redirects and never
     * reads minVersionCode. A failed read is only logged, so the screen stays usable.
     */
    private fun checkSystemConfig() {
        // Skip check for MaintenanceActivity itself to avoid loops
        if (javaClass.simpleName == "MaintenanceActivity") return

        com.calnetor.utils.FirebaseUtils.firestore.collection("system").document("config")
            .get()
            .addOnSuccessListener { doc ->
                if (doc.exists()) {
                    val maintenanceMode = doc.getBoolean("maintenanceMode") ?: false
                    if (maintenanceMode) {
                        navigateToMaintenanceScreen()
                        return@addOnSuccessListener
                    }

                    // A missing minVersionCode becomes 0, which no installed version is below. For
                    // example, installed 12 with minimum 15 shows the dialog, while minimum 12
                    // does not.
                    val minVersionCode = doc.getLong("minVersionCode")?.toInt() ?: 0
                    val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode

                    if (currentVersionCode < minVersionCode) {
                        showForceUpdateDialog()
                    }
                }
            }
            .addOnFailureListener { e ->
                Log.e("BaseActivity", "Failed to load system config", e)
            }
    }

    private fun navigateToMaintenanceScreen() {
        val intent = Intent(this, MaintenanceActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * The dialog cannot be dismissed by Back or by touching outside it. The only exit is Update,
     * which opens the store listing and finishes this screen.
     */
    private fun showForceUpdateDialog() {
        AlertDialog.Builder(this)
            .setTitle("Update Required")
            .setMessage("A new version of the app is available. Please update to continue using CalneTor.")
            .setPositiveButton("Update") { _, _ ->
                try {
                    // The market scheme needs a store app; without one, ActivityNotFoundException
                    // falls through to the web page for the same listing.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    startActivity(intent)
                }
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Watches this user's session document for this device. An empty result while the user is
     * still signed in means the session was removed elsewhere, and it goes to
     * handleMissingSession. Query errors are ignored, so a failed listen never logs the user out.
     */
    private fun listenForSessionTermination() {
        val userId = com.calnetor.utils.FirebaseUtils.getCurrentUserId() ?: return

        // Skip for certain activities
        if (this is LoginActivity || this is AppStartActivity || this is BannedActivity ||
            this is CompleteProfileActivity || this is RegisterActivity) return

        // Remove existing listener
        sessionListener?.remove()

        // Listen to device_sessions for this user and device
        sessionListener = com.calnetor.utils.FirebaseUtils.firestore
            .collection("device_sessions")
            .whereEqualTo("userId", userId)
            .whereEqualTo("deviceId", currentDeviceId)
            .addSnapshotListener { snapshots, error ->
                if (error != null) return@addSnapshotListener

                // If session document doesn't exist and user is still trying to use the app
                if (snapshots?.isEmpty == true && com.calnetor.utils.FirebaseUtils.isUserLoggedIn()) {
                    // Check if this device just logged in
                    handleMissingSession()
                }
            }
    }

    /**
     * Tells a session that was just created apart from one that was removed, before logging out.
     * Two grace windows apply in order. A sign-in under 60,000 ms ago (e.g. 30,000 ms) recreates
     * the session at once. Otherwise the user document is fetched, and an accountCreatedAt under
     * 300,000 ms ago (e.g. 240,000 ms, four minutes) also recreates it. Anything else, including a
     * missing document, a missing timestamp or a failed read, ends in forceLogout.
     */
    private fun handleMissingSession() {
        val currentUser = com.calnetor.utils.FirebaseUtils.getAuth().currentUser ?: return
        
        // If we just signed in, don't logout immediately, create the session instead
        val metadata = currentUser.metadata
        if (metadata != null) {
            val lastSignInTime = metadata.lastSignInTimestamp
            val currentTime = System.currentTimeMillis()
            
            // If sign in was within the last minute, treat it as a fresh login
            if (currentTime - lastSignInTime < 60000) {
                Log.d("BaseActivity", "Fresh login detected, ensuring session exists...")
                SessionManager.createSession(this, currentUser.uid)
                return
            }
        }

        // Fetch user doc to check createdAt if metadata is not helpful
        com.calnetor.utils.FirebaseUtils.firestore.collection("users").document(currentUser.uid).get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    val createdAt = document.getTimestamp("accountCreatedAt")
                    if (createdAt != null) {
                        val createdTime = createdAt.toDate().time
                        val currentTime = System.currentTimeMillis()
                        // If account was created less than 5 minutes ago, it's a fresh registration
                        if (currentTime - createdTime < 300000) {
                            Log.d("BaseActivity", "New account detected, creating session instead of logging out")
                            SessionManager.createSession(this, currentUser.uid)
                            return@addOnSuccessListener
                        }
                    }
                }
                // No document or not a new account, then logout
                forceLogout()
            }
            .addOnFailureListener {
                // Log out when the user document can't be loaded
                forceLogout()
            }
    }

    /**
     * Signs out before the redirect so LoginActivity opens without the old user. The cleared task
     * stops Back from reaching the signed-in screens.
     */
    private fun forceLogout() {
        com.calnetor.utils.FirebaseUtils.getAuth().signOut()

        Toast.makeText(this, "⚠️ Your session was terminated from another device",
            Toast.LENGTH_LONG).show()

        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Runs each time the screen returns to the foreground, so presence, the lock and the toolbar
     * title are refreshed after any pause.
     */
    override fun onResume() {
        super.onResume()
        updateOnlineStatus(true)
        InAppNotificationManager.updateActivity(this)
        checkAppLock()
        checkInitialNetworkStatus()
    }

    /**
     * The skip list includes the lock screen itself, which would otherwise open on top of itself,
     * plus the login, start, registration and ban screens. The lock is marked as set before
     * AppLockActivity starts. This screen is not finished, so it stays beneath the lock screen.
     */
    private fun checkAppLock() {
        if (this is AppLockActivity || this is LoginActivity || this is AppStartActivity || 
            this is RegisterActivity || this is BannedActivity) return

        if (AppLockManager.isLockEnabled(this) && AppLockManager.shouldShowLockScreen(this)) {
            AppLockManager.setLocked(this, true)
            val intent = Intent(this, AppLockActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Leaving the foreground marks the user offline, and the next onResume marks them online
     * again.
     */
    override fun onPause() {
        super.onPause()
        updateOnlineStatus(false)
    }

    /**
     * Detaches the session listener and network callback tied to this instance. Offline status is
     * written again only when the screen is really closing, not on a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        sessionListener?.remove()
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        if (isFinishing) {
            updateOnlineStatus(false)
        }
    }

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Last title the screen asked for, kept so it can be put back when the connection returns.
     */
    private var originalTitle: CharSequence? = null
    /**
     * Starts true so titles set before the first connectivity read are shown directly.
     */
    private var isNetworkAvailable = true

    private fun setupNetworkMonitoring() {
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Callbacks arrive off the main thread, hence runOnUiThread for the toolbar update.
            override fun onAvailable(network: Network) {
                isNetworkAvailable = true
                runOnUiThread { onNetworkStatusChanged(true) }
            }

            // Losing one network does not mean offline. If a different active network still offers
            // internet, such as mobile data staying up when Wi-Fi drops, the status stays
            // available. If the active network is the one lost, or there is none, the status
            // becomes unavailable.
            override fun onLost(network: Network) {
                val active = connectivityManager?.activeNetwork
                val caps = if (active != null && active != network) connectivityManager?.getNetworkCapabilities(active) else null
                val available = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                isNetworkAvailable = available
                runOnUiThread { onNetworkStatusChanged(available) }
            }
        }

        // Only networks with internet capability trigger these callbacks.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        networkCallback?.let { connectivityManager?.registerNetworkCallback(request, it) }
    }

    /**
     * Reads current connectivity directly because the registered callback reports changes only. It
     * runs on every resume, so a change while paused is picked up.
     */
    private fun checkInitialNetworkStatus() {
        val activeNetwork = connectivityManager?.activeNetwork
        val caps = connectivityManager?.getNetworkCapabilities(activeNetwork)
        isNetworkAvailable = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        onNetworkStatusChanged(isNetworkAvailable)
    }

    /**
     * Subclasses may override this to react to connectivity; an override that skips the super call
     * also skips the toolbar update.
     */
    protected open fun onNetworkStatusChanged(isAvailable: Boolean) {
        updateToolbarTitle()
    }

    /**
     * While offline, saves the current toolbar title unless it is already the placeholder, then
     * shows Connecting...; once online, restores the saved title. The placeholder checks stop
     * Connecting... itself from being saved, which would leave it showing after reconnection. Does
     * nothing on screens without an action bar.
     */
    protected fun updateToolbarTitle() {
        val toolbar = supportActionBar ?: return
        if (!isNetworkAvailable) {
            if (originalTitle == null || originalTitle == "Connecting...") {
                val current = toolbar.title
                if (current != "Connecting...") originalTitle = current
            }
            toolbar.title = "Connecting..."
        } else {
            originalTitle?.let { toolbar.title = it }
        }
    }

    /**
     * Stores the requested title even when offline, so updateToolbarTitle keeps the placeholder
     * for now and shows this title once the connection returns.
     */
    override fun setTitle(title: CharSequence?) {
        originalTitle = title
        if (isNetworkAvailable) super.setTitle(title) else updateToolbarTitle()
    }

    override fun setTitle(titleId: Int) {
        val title = getString(titleId)
        originalTitle = title
        if (isNetworkAvailable) super.setTitle(titleId) else updateToolbarTitle()
    }

    /**
     * Writes presence to the realtime database and mirrors it to the user document in Firestore,
     * both with server-side timestamps. Going online first registers an onDisconnect write of the
     * offline values. If the connection then drops without onPause, the server still marks the
     * user offline. Going offline writes the offline values directly.
     */
    private fun updateOnlineStatus(isOnline: Boolean) {
        val currentUserId = com.calnetor.utils.FirebaseUtils.getCurrentUserId() ?: return
        val database = com.calnetor.utils.FirebaseUtils.getDatabase()
        val statusRef = database.getReference("status").child(currentUserId)

        if (isOnline) {
            statusRef.onDisconnect().setValue(
                mapOf(
                    "isOnline" to false,
                    "lastSeen" to ServerValue.TIMESTAMP
                )
            )
            statusRef.setValue(
                mapOf(
                    "isOnline" to true,
                    "lastSeen" to ServerValue.TIMESTAMP
                )
            )
        } else {
            statusRef.setValue(
                mapOf(
                    "isOnline" to false,
                    "lastSeen" to ServerValue.TIMESTAMP
                )
            )
        }

        val firestoreUpdates = hashMapOf<String, Any>(
            "isOnline" to isOnline,
            "lastSeen" to com.google.firebase.firestore.FieldValue.serverTimestamp()
        )
        // A Firestore update fails if the user document does not exist, and its result is not
        // observed here.
        com.calnetor.utils.FirebaseUtils.firestore.collection("users")
            .document(currentUserId).update(firestoreUpdates)
    }
}
