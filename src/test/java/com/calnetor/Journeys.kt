package com.calnetor

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

/** Whole user journeys through the app's own screens, shared by the job tests. */
object Journeys {
    const val PASSWORD = "Secret123"

    data class Account(val name: String, val email: String, val phone: String, val username: String)

    /** A fresh account: the stand-ins keep their state for the whole test run. */
    fun newAccount(name: String = "Test User"): Account {
        val tag = Random.nextLong(100_000_000L, 999_999_999L).toString()
        val phone = "17" + (1..8).map { "31415926"[(it + tag[it].code) % 8] }.joinToString("")
        return Account(name, "u$tag@example.com", phone, "user$tag")
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /** From a cold start: Login -> Register -> CompleteProfile -> Main. Returns the runner on MainActivity. */
    fun signUp(account: Account = newAccount()): AppRunner {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut()
        val app = AppRunner()
        app.launch()
        var screen = app.settle(2000)
        check(screen is com.calnetor.activities.LoginActivity) { "expected Login, got $screen" }
        click(screen, R.id.tvRegister)
        screen = app.settle()
        type(screen, R.id.etName, account.name)
        type(screen, R.id.etPhone, account.phone)
        type(screen, R.id.etEmail, account.email)
        type(screen, R.id.etPassword, PASSWORD)
        type(screen, R.id.etConfirmPassword, PASSWORD)
        click(screen, R.id.btnRegister)
        screen = app.settle()
        check(screen is com.calnetor.activities.CompleteProfileActivity) { "expected CompleteProfile, got $screen" }
        type(screen, R.id.etUsername, account.username)
        click(screen, R.id.cardDob)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2000, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(screen, R.id.btnFinish)
        screen = app.settle(3000)
        check(screen is MainActivity) { "expected Main, got $screen" }
        return app
    }
}
