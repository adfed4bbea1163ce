/*
 * Robolectric tests that drive the app through AppRunner and check two gates: the two-step code
 * screen and the ban screen. Each gate is switched on by fields written to the user's document
 * with setUser. coldStartToPin clears the stored two-step verification, so a fresh launch of the
 * still signed-in user stops at EnterPinActivity; enter and forgot wrap the PIN field and the
 * forgot-password menu. The first test moves through wrong codes, lockout, TOTP, recovery codes,
 * sign-out and the disable-on-next-login flag. The second shows that a ban stops the user on
 * return, at start and at login. Each setUser change is made before the launch or login that has
 * to read it.
 */
package com.calnetor.auth

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calnetor.Journeys
import com.calnetor.Journeys.PASSWORD
import com.calnetor.MainActivity
import com.calnetor.AppRunner
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager
import com.calnetor.utils.SecurityUtils
import com.calnetor.utils.TOTPUtils
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric lets these activities, dialogs and SharedPreferences run on the JVM, so one test
 * method can walk several screens in sequence.
 */
@RunWith(RobolectricTestRunner::class)
class TwoStepAndBanTest {
    /** A cold start of a signed-in user whose two-step check is due again (as after logging out). */
    private fun coldStartToPin(): AppRunner {
        // Without clearing this, a signed-in user who already passed the check would launch
        // straight into MainActivity, and the PIN screen could not be reached.
        PreferenceManager.clear2FAVerification(RuntimeEnvironment.getApplication())
        val app = AppRunner()
        app.launch()
        app.lands<EnterPinActivity>()
        return app
    }

    /**
     * Nothing settles after the click, so callers settle or wait for a screen before they read the
     * field's error.
     */
    private fun AppRunner.enter(code: String) { type(R.id.etPin, code); click(R.id.btnVerify) }

    /**
     * Item 0 of the forgot menu is the recovery-code path and item 1 signs the user out, as the
     * test below uses them; the 500 ms settle lets the next dialog or screen appear.
     */
    private fun AppRunner.forgot(item: Int) {
        click(R.id.tvForgotPassword)
        (dialog() as AlertDialog).listView.performItemClick(null, item, 0)
        settle(500)
    }

    @Test
    fun twoStepAcceptsPinTotpOrRecoveryCodeAndCanLogOut() {
        val account = Journeys.newAccount()
        Journeys.signUp(account)
        // Kept because later steps need this user's per-uid attempt preferences and document, some
        // of them while no one is signed in.
        val uid = FirebaseUtils.currentUserId!!
        // The PIN stored hashed, as the app stores it; the recovery code as stored before hashing.
        setUser("isTwoStepEnabled" to true, "twoStepPin" to SecurityUtils.hashSecret("123456"), "recoveryCodes" to listOf("ABCDE12345"))
        var app = toLogin()
        app.type(R.id.etEmail, account.email); app.type(R.id.etPassword, PASSWORD); app.click(R.id.btnLogin)
        app.lands<EnterPinActivity>()
        app.enter("12345")
        app.settle(100)
        assertEquals("Enter 6-digit code", app.error(R.id.etPin))
        // The first wrong six-digit code.
        app.enter("654321")
        app.settle(100)
        assertEquals("Incorrect code", app.error(R.id.etPin))
        // Together with the wrong code above, these four make five wrong codes in a row.
        repeat(4) { app.enter("654321") } // five wrong codes lock the check, even for the right one
        app.enter("123456")
        app.settle(100)
        assertEquals("Too many attempts. Try again later", app.error(R.id.etPin))
        // The lockout is kept per user as an end time in "TwoStepAttempts_<uid>". Writing 0 puts
        // it in the past, so the next code is judged again without waiting out the 30 s.
        app.current.getSharedPreferences("TwoStepAttempts_$uid", 0).edit().putLong("lockout_end_time", 0L).commit() // the 30 s pass
        app.enter("123456")
        app.lands<MainActivity>()

        // the authenticator's code; the PIN still works besides
        val secret = TOTPUtils.generateSecretKey()
        setUser("isTotpEnabled" to true, "totpSecret" to secret)
        app = coldStartToPin()
        val code = TOTPUtils.getTOTPCode(secret)
        // Each digit is shifted by 5 modulo 10, so the result keeps six digits but never matches
        // the real code; for example 123456 becomes 678901.
        app.enter(code.map { '0' + (it - '0' + 5) % 10 }.joinToString(""))
        app.lands<EnterPinActivity>()
        assertEquals("Incorrect code", app.error(R.id.etPin))
        app.enter(code)
        app.lands<MainActivity>()
        // A fresh cold start shows that the hashed PIN is still accepted once TOTP is on.
        coldStartToPin().run { enter("123456"); lands<MainActivity>() }

        // a recovery code (typed in any case) turns two-step off
        app = coldStartToPin()
        app.forgot(0)
        fun recover(code: String) {
            val d = dialog() as AlertDialog
            (d.findViewById<android.widget.FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(code)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            app.settle(500)
        }
        recover("WRONG12345")
        assertEquals("Invalid recovery code", toast())
        app.forgot(0)
        // The stored code is upper case and this one is lower case, so a match here shows the
        // comparison ignores case.
        recover("abcde12345")
        app.lands<MainActivity>()
        // Using a recovery code also switches two-step off on the user's document.
        assertEquals(false, userDoc(uid).getBoolean("isTwoStepEnabled"))

        // Two-step is switched back on so that the next cold start stops at the PIN screen again.
        setUser("isTwoStepEnabled" to true, "twoStepPin" to "123456")
        app = coldStartToPin()
        // Item 1 leaves the check by signing out rather than by verifying.
        app.forgot(1)
        app.lands<LoginActivity>()
        assertNull(FirebaseAuth.getInstance().currentUser)

        // two-step turned off on the next login, at Login and at start: the recovery codes go too
        val reset = arrayOf("isTwoStepEnabled" to true, "recoveryCodes" to listOf("ABCDE12345"), "disable2FAOnNextLogin" to true)
        // No one is signed in after the sign-out above, so the user is named by uid; the later
        // call at the start needs no uid because this login signs the user in again.
        setUser(*reset, uid = uid)
        app.type(R.id.etEmail, account.email); app.type(R.id.etPassword, PASSWORD); app.click(R.id.btnLogin)
        // With the flag set, login skips the PIN screen and goes straight to MainActivity.
        app.lands<MainActivity>()
        assertEquals(emptyList<String>(), userDoc(uid).get("recoveryCodes"))
        setUser(*reset)
        // A plain launch of the signed-in user honours the same flag at start and also empties the
        // recovery codes.
        AppRunner().apply { launch() }.lands<MainActivity>()
        assertEquals(emptyList<String>(), userDoc(uid).get("recoveryCodes"))
    }

    @Test
    fun bannedUserIsStoppedAtStartAtLoginAndOnReturn() {
        val account = Journeys.newAccount()
        Journeys.signUp(account)
        val uid = FirebaseUtils.currentUserId!!
        var app = AppRunner().apply { launch() }
        app.lands<MainActivity>()
        // The ban is written while the user already sits on MainActivity.
        setUser("isBanned" to true, "banReason" to "Spamming")
        app.leaveAndReturn() // BaseActivity's check
        app.lands<BannedActivity>()

        app = AppRunner().apply { launch() } // AppStart's check
        // A fresh launch must stop at the ban screen before any main screen, and that screen shows
        // the stored reason.
        val banned = app.lands<BannedActivity>()
        assertEquals("Spamming", banned.findViewById<TextView>(R.id.tvBanReason).text.toString())
        app.click(R.id.btnContactSupport)
        app.settle(100)
        // The support button starts an external chooser; the mail intent it wraps carries the
        // user's handle in its text.
        val mail = app.external.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("@" + account.username))
        app.back()
        app.lands<BannedActivity>() // Back does not leave
        app.click(R.id.tvLogout)
        app.lands<LoginActivity>()
        assertNull(FirebaseAuth.getInstance().currentUser)

        // The ban is still set, so logging in again leads to the ban screen rather than the main
        // screen.
        app.type(R.id.etEmail, account.email); app.type(R.id.etPassword, PASSWORD); app.click(R.id.btnLogin)
        app.lands<BannedActivity>() // Login's check, which signs out
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The user is unbanned by uid because the login check above left no one signed in.
        setUser("isBanned" to false, uid = uid)
    }
}
