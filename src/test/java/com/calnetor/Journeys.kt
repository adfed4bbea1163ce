/*
 * Drives whole journeys for the job tests through the real screens: newAccount draws unique
 * details, signUp walks a signed-out cold start through registration and profile completion, and
 * logIn goes through toLogin and the login form. Both journeys return the AppRunner left on
 * MainActivity. When a step lands elsewhere they fail with the screen reached and the latest
 * toast. Accounts outlive a single test, so every call needs fresh details.
 */
package com.calnetor

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.calnetor.auth.toLogin
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

/** Whole user journeys through the app's own screens, shared by the job tests. */
object Journeys {
    const val PASSWORD = "Secret123"

    data class Account(val name: String, val email: String, val phone: String, val username: String)

    /** A fresh account: the stand-ins keep their state for the whole test run. */
    fun newAccount(name: String = "Test User"): Account {
        val tag = Random.nextLong(100_000_000L, 999_999_999L).toString()
        var phone: String
        /**
         * Ten digits, "17" then eight random ones such as 1712345678, redrawn until
         * isSuspiciousPhoneNumber returns false for the +880 form.
         */
        do phone = "17" + (1..8).map { Random.nextInt(10) }.joinToString("")
        while (com.calnetor.utils.SecurityUtils.isSuspiciousPhoneNumber("+880$phone"))
        return Account(name, "u$tag@example.com", phone, "user$tag")
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /** From a cold start: Login -> Register -> CompleteProfile -> Main. Returns the runner on MainActivity. */
    fun signUp(account: Account = newAccount()): AppRunner {
        // Signing out first makes the cold start stop at the switcher or Login rather than open
        // Main for the last user.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
        val app = AppRunner()
        app.launch()
        var screen = app.settle(2000)
        // Saved accounts open the switcher, whose create button leads to Register; otherwise
        // Login's register link does.
        if (screen is com.calnetor.activities.AccountSwitchingActivity) {
            click(screen, R.id.btnCreateNewAccount)
        } else {
            check(screen is com.calnetor.activities.LoginActivity) { "expected Login, got $screen" }
            click(screen, R.id.tvRegister)
        }
        screen = app.settle()
        type(screen, R.id.etName, account.name)
        type(screen, R.id.etPhone, account.phone)
        type(screen, R.id.etEmail, account.email)
        type(screen, R.id.etPassword, PASSWORD)
        type(screen, R.id.etConfirmPassword, PASSWORD)
        click(screen, R.id.btnRegister)
        screen = app.settle()
        check(screen is com.calnetor.activities.CompleteProfileActivity) { "expected CompleteProfile, got $screen; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}" }
        type(screen, R.id.etUsername, account.username)
        click(screen, R.id.cardDob)
        // The month is zero-based, so (2000, 0, 15) is 15 January 2000; OK applies it before
        // Finish is tapped.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2000, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle(100)
        click(screen, R.id.btnFinish)
        screen = app.settle(3000)
        check(screen is MainActivity) { "expected Main, got $screen; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}" }
        return app
    }

    /** From a cold start, signed out: Login (through the account switcher if accounts are saved) -> Main. */
    fun logIn(account: Account): AppRunner {
        val app = toLogin()
        var screen = app.current
        type(screen, R.id.etEmail, account.email)
        type(screen, R.id.etPassword, PASSWORD)
        click(screen, R.id.btnLogin)
        screen = app.settle(3000)
        check(screen is MainActivity) { "expected Main, got $screen; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}" }
        return app
    }
}
