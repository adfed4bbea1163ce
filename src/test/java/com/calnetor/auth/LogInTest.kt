/*
 * Tests the login side: theme and notification channels set up at application start, start routing
 * by session, and the login form's field and credential errors. It also covers password reset and
 * Google sign-in from Login and Register. Each test signs up a fresh account first. toLogin
 * reaches Login through the switcher when accounts are saved.
 */
package com.calnetor.auth

import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.calnetor.Journeys
import com.calnetor.Journeys.PASSWORD
import com.calnetor.MainActivity
import com.calnetor.AppRunner
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LogInTest {
    @Test
    fun appStartsInSavedThemeWithChannelsAndRoutesBySession() {
        val context = RuntimeEnvironment.getApplication()
        // commit writes the Dark choice synchronously before onCreate reads it; Dark maps to
        // MODE_NIGHT_YES.
        context.getSharedPreferences("CalneTorPrefs", Context.MODE_PRIVATE).edit().putString("app_theme", "Dark").commit()
        context.onCreate() // the next process start
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) // kept for the whole run otherwise
        // onCreate also registers notification channels.
        assertTrue(context.getSystemService(NotificationManager::class.java).notificationChannels.isNotEmpty())

        val account = Journeys.newAccount()
        Journeys.signUp(account)
        AppRunner().apply { launch() }.lands<MainActivity>() // still signed in
        FirebaseAuth.getInstance().signOut()
        AppRunner().apply { launch() }.lands<AccountSwitchingActivity>() // saved account
    }

    @Test
    fun logInChecksFieldsAndCredentialsThenSavesAccount() {
        val account = Journeys.newAccount()
        Journeys.signUp(account)
        // Removing the entry saved by sign-up means the login below saves the only one, which
        // single() checks.
        AccountManager.removeAccount(RuntimeEnvironment.getApplication(), FirebaseUtils.currentUserId!!)
        val app = toLogin()
        // With both fields empty, the email error comes first.
        app.click(R.id.btnLogin)
        assertEquals("Required", app.error(R.id.etEmail))
        app.type(R.id.etEmail, account.email)
        // Login asks for 6 characters, while registration asks for 8.
        app.type(R.id.etPassword, "abc")
        app.click(R.id.btnLogin)
        assertEquals("Min 6 chars", app.error(R.id.etPassword))
        app.type(R.id.etPassword, "Wrong1234")
        app.click(R.id.btnLogin)
        // A settle lets the sign-in call fail and toast before the message is read.
        app.settle()
        assertEquals("Incorrect email or password. Please check your credentials.", toast())
        // Prefixing "nobody" gives an unregistered address, still with the wrong password.
        app.type(R.id.etEmail, "nobody" + account.email)
        app.click(R.id.btnLogin)
        app.settle()
        assertEquals("No account found with this email.", toast())
        app.type(R.id.etEmail, account.email)
        app.type(R.id.etPassword, PASSWORD)
        app.click(R.id.btnLogin)
        app.lands<MainActivity>()
        val saved = AccountManager.getAccounts(app.current).single()
        // The password is saved with the account, which lets the switcher log in with one tap.
        assertEquals(account.email to PASSWORD, saved.email to saved.password)
    }

    @Test
    fun resetPasswordFromLogin() {
        val account = Journeys.newAccount()
        Journeys.signUp(account)
        val app = toLogin()
        app.click(R.id.tvForgotPassword)
        app.lands<ForgotPasswordActivity>()
        app.click(R.id.btnSendReset)
        assertEquals("Please fill in all fields", app.error(R.id.etEmail))
        app.type(R.id.etEmail, "nobody" + account.email)
        app.click(R.id.btnSendReset)
        app.settle()
        assertEquals("No account found with this email.", toast())
        app.type(R.id.etEmail, account.email)
        app.click(R.id.btnSendReset)
        // A successful send returns to Login and reports it by toast.
        app.lands<LoginActivity>()
        assertEquals("Password reset e-mail sent. Check your inbox.", toast())
    }

    @Test
    fun googleSignInFromLoginAndRegister() {
        val google = Journeys.newAccount()
        // With calnetor.google.account unset, the Google button signs nobody in; when it is set,
        // that email becomes the Google account.
        System.clearProperty("calnetor.google.account")
        var app = toLogin()
        app.click(R.id.btnGoogle)
        app.lands<LoginActivity>() // cancelled
        System.setProperty("calnetor.google.account", google.email)
        try {
            app.click(R.id.tvRegister)
            app.settle()
            app.click(R.id.btnGoogle)
            // A Google user has no register form, so phone and username are entered on
            // CompleteProfile.
            app.lands<CompleteProfileActivity>() // a new Google user completes the profile
            app.type(R.id.etUsername, google.username)
            app.type(R.id.etPhone, google.phone)
            app.pickDob()
            app.click(R.id.btnFinish)
            app.lands<MainActivity>()

            // toLogin signs out; the same Google email then goes straight to Main and is saved
            // with provider google.com.
            app = toLogin()
            app.click(R.id.btnGoogle)
            app.lands<MainActivity>() // a known Google user comes straight in
            assertEquals(google.email, FirebaseAuth.getInstance().currentUser!!.email)
            assertEquals("google.com", AccountManager.getAccounts(app.current).single().authProvider)
        } finally {
            // Cleared in finally so other tests see the unset behaviour.
            System.clearProperty("calnetor.google.account")
        }
    }
}
