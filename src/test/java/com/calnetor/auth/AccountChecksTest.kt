/*
 * Tests account rules across screens: the saved-accounts switcher and its three-account cap,
 * maintenance and forced-update settings read from Firestore system/config, presence with the PIN
 * lock on return, and a session deleted remotely. Users come from Journeys.signUp, and every
 * sign-up saves an account that the next launch sees.
 */
package com.calnetor.auth

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.Journeys
import com.calnetor.Journeys.PASSWORD
import com.calnetor.MainActivity
import com.calnetor.AppRunner
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.AccountManager
import com.calnetor.utils.AppLockManager
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class AccountChecksTest {
    /**
     * Measures with 0 (unspecified) and lays the list out at 1000 by 3000 so its rows exist as
     * child views; getChildAt needs that before a tap.
     */
    private fun AppRunner.savedAccounts() = current.findViewById<RecyclerView>(R.id.rvSavedAccounts).also { it.measure(0, 0); it.layout(0, 0, 1000, 3000) }

    @Test
    fun savedAccountsSwitchRemoveAddAndLimitOfThree() {
        val (a, b, c, d) = List(4) { Journeys.newAccount("User $it") }
        // Each sign-up saves its account, leaving a, b and c saved in that order, which the row
        // indexes below rely on.
        listOf(a, b, c).forEach { Journeys.signUp(it) }
        FirebaseAuth.getInstance().signOut()
        var app = AppRunner().apply { launch() }
        app.lands<AccountSwitchingActivity>()
        assertEquals(3, app.savedAccounts().adapter!!.itemCount)
        app.savedAccounts().getChildAt(0).performClick() // one tap: a's saved password
        app.lands<MainActivity>()
        assertEquals(a.email, FirebaseAuth.getInstance().currentUser!!.email)

        FirebaseAuth.getInstance().signOut()
        app = AppRunner().apply { launch() }
        app.lands<AccountSwitchingActivity>()
        // Row 2 is c. Its more button opens a popup whose first item is invoked through the
        // shadow's listener, and the list check shows that this removed c.
        app.savedAccounts().getChildAt(2).findViewById<android.view.View>(R.id.btnMore).performClick()
        ShadowPopupMenu.getLatestPopupMenu().run { shadowOf(this).onMenuItemClickListener.onMenuItemClick(menu.getItem(0)) }
        app.settle()
        assertEquals(listOf(a.email, b.email), AccountManager.getAccounts(app.current).map { it.email })
        app.click(R.id.btnCreateNewAccount)
        app.lands<RegisterActivity>()
        app.back()
        app.click(R.id.btnLogIntoAnother)
        app.lands<LoginActivity>()

        Journeys.signUp(d) // a, b, d saved: c can't be added
        app = toLogin()
        // Logging in as c would make a fourth saved account, so the app goes back to the switcher
        // with the limit toast and leaves nobody signed in.
        app.type(R.id.etEmail, c.email); app.type(R.id.etPassword, PASSWORD); app.click(R.id.btnLogin)
        app.lands<AccountSwitchingActivity>()
        assertEquals("⚠️ Maximum 3 accounts reached. Please remove one.", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun maintenanceModeAndForcedUpdate() {
        Journeys.signUp()
        // The app reads this document at start; finally deletes it so later tests do not open in
        // maintenance.
        val config = FirebaseUtils.firestore.collection("system").document("config")
        try {
            config.set(mapOf("maintenanceMode" to true))
            val app = AppRunner().apply { launch() }
            app.lands<MaintenanceActivity>()
            assertTrue("We are doing some maintenance right now. Please try again later." in app.visibleTexts())
            app.click(R.id.btnRetry)
            app.settle()
            assertEquals("Still under maintenance. Please try again later.", toast())
            // set replaces the whole document, clearing maintenance and adding minVersionCode 99,
            // so the retry reaches Main and Main shows an update dialog.
            config.set(mapOf("maintenanceMode" to false, "minVersionCode" to 99L))
            app.click(R.id.btnRetry)
            app.lands<MainActivity>()
            val main = app.current
            (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling runs the work posted by the button click, after which Main has started a
            // market link and is finishing.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals("market", shadowOf(main).nextStartedActivity.data?.scheme)
            assertTrue(main.isFinishing)
        } finally {
            config.delete()
        }
    }

    @Test
    fun presenceAndAppLockOnReturn() {
        Journeys.signUp()
        val uid = FirebaseUtils.currentUserId!!
        // Mirrors status/<uid>/isOnline, updated by the listener as the database reports changes.
        var online: Boolean? = null
        FirebaseUtils.database.getReference("status").child(uid).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { online = snapshot.child("isOnline").getValue(Boolean::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        val app = AppRunner().apply { launch() }
        val main = app.lands<MainActivity>()
        assertEquals(true, online)
        AppLockManager.setPin(main, "2468")
        AppLockManager.setLockEnabled(main, true)
        AppLockManager.setLockTimeout(main, 30_000)
        app.leaveAndReturn { // away for 31 s
            // Moving last_pause_time 31 000 ms back in the per-user AppLockPrefs_<uid> file makes
            // the return 31 s after the pause, which is past the 30 000 ms timeout. commit writes
            // the change before reopen runs.
            val prefs = main.getSharedPreferences("AppLockPrefs_$uid", android.content.Context.MODE_PRIVATE)
            prefs.edit().putLong("last_pause_time", prefs.getLong("last_pause_time", 0) - 31_000).commit()
        }
        val lock = app.lands<AppLockActivity>()
        // Taps the keypad by resource name, so digit 2 clicks btn2.
        fun pin(digits: String) = digits.forEach { app.click(lock.resources.getIdentifier("btn$it", "id", lock.packageName)) }
        pin("1111")
        assertEquals("Wrong PIN. 4 attempts left", lock.findViewById<android.widget.TextView>(R.id.tvEnterPin).text.toString())
        pin("2468")
        app.lands<MainActivity>()
        AppLockManager.setLockTimeout(main, 0) // "Immediately": any time away locks the app
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_settings
        app.lands<SettingsActivity>() // moves inside the app do not lock it, through plain screens too
        app.click(R.id.layoutPrivacy)
        app.lands<PrivacySettingsActivity>()
        app.back()
        app.lands<SettingsActivity>()
        app.back()
        app.lands<MainActivity>()
        // The check runs between home and reopen, so online is false while the app is stopped. It
        // is true again after returning, even on the lock screen.
        app.leaveAndReturn { assertEquals(false, online) } // offline while away
        app.lands<AppLockActivity>()
        assertEquals(true, online)
    }

    @Test
    fun sessionEndedElsewhereLogsThisDeviceOut() {
        val app = Journeys.signUp()
        val uid = FirebaseUtils.currentUserId!!
        // Signed up and in long ago: neither grace period for a fresh login applies.
        val auth = FirebaseAuth.getInstance()
        // Uses reflection to reach FirebaseAuth's current account and set its last sign-in 3 600
        // 000 ms (one hour) back. accountCreatedAt is set 86 400 000 ms (one day) back.
        val account = auth.javaClass.getDeclaredField("current").apply { isAccessible = true }.get(auth)!!
        account.javaClass.getDeclaredField("lastSignInTimestamp").apply { isAccessible = true }.setLong(account, System.currentTimeMillis() - 3_600_000)
        setUser("accountCreatedAt" to com.google.firebase.Timestamp(java.util.Date(System.currentTimeMillis() - 86_400_000)))
        // The device_sessions documents kept for this user; at least one must exist for the
        // deletion below to mean anything.
        val sessions = FirebaseUtils.firestore.collection("device_sessions").whereEqualTo("userId", uid).get().result
        assertFalse(sessions.isEmpty)
        sessions.forEach { it.reference.delete() } // "end session" from another device
        // A settle lets the app see that its sessions are gone, sign out and show Login.
        assertTrue(app.settle() is LoginActivity)
        assertNull(FirebaseUtils.currentUserId)
        assertEquals("⚠️ Your session was terminated from another device", toast())
    }
}
