/*
 * Robolectric tests that drive the Account settings screens end to end: changing the password and
 * phone number, listing and ending device sessions, and requesting a data report before deleting
 * the account. Each test signs up through Journeys and walks the UI with AppRunner taps, so the
 * order of steps is the navigation order and every later step acts on the screen the earlier ones
 * left open. Each check is made on what the user would see, such as field errors, toasts, labels
 * and the activity reached. It is then confirmed against Firestore through the docs helper or
 * against FirebaseAuth by signing in directly.
 */
package com.calnetor.settings

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.ContactsHelper
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SessionManager
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /** Settings > Account > [row]. */
    private fun AppRunner.openAccountRow(row: Int): android.app.Activity {
        openSettings()
        tap(R.id.layoutAccount)
        return tap(row)
    }

    /**
     * Gives the error text set on the field, or null when none is set, so the assertions compare
     * plain strings.
     */
    private fun error(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).error?.toString()

    private fun AppRunner.docs(collection: String, field: String, value: String): Int {
        // Starting at -1 lets a query that has not finished within the settle period fail the
        // caller's assertion instead of passing as zero matches.
        var n = -1
        FirebaseUtils.firestore.collection(collection).whereEqualTo(field, value).get().addOnSuccessListener { n = it.size() }
        // The count is written by an asynchronous listener, so the test waits 100 ms before
        // reading it.
        settle(100)
        return n
    }

    @Test
    fun changePasswordAndNumber() {
        val account = Journeys.newAccount()
        val app = Journeys.signUp(account)
        val screen = app.openAccountRow(R.id.layoutChangePassword)
        // Fills all three password fields, saves, and waits 500 ms so the checks that run after
        // the click can finish before an error is read.
        fun attempt(current: String, new: String, confirm: String) {
            Journeys.type(screen, R.id.etCurrentPassword, current)
            Journeys.type(screen, R.id.etNewPassword, new)
            Journeys.type(screen, R.id.etConfirmNewPassword, confirm)
            Journeys.click(screen, R.id.btnSavePassword)
            app.settle(500)
        }
        // Each case trips one rule and is checked on a different field: an empty field, a
        // mismatched confirmation, "abc" at 3 characters under the 6 minimum, and then a wrong
        // current password.
        attempt("", "NewPass1", "NewPass1")
        assertEquals("Please fill in all fields", error(screen, R.id.etCurrentPassword))
        attempt(Journeys.PASSWORD, "NewPass1", "NewPass2")
        assertEquals("Passwords do not match", error(screen, R.id.etConfirmNewPassword))
        attempt(Journeys.PASSWORD, "abc", "abc")
        assertEquals("Password must be at least 6 characters", error(screen, R.id.etNewPassword))
        attempt("Wrong123", "NewPass1", "NewPass1")
        assertEquals("Current password is incorrect", error(screen, R.id.etCurrentPassword))
        assertTrue(app.tap(R.id.tvForgotPassword) is ForgotPasswordActivity)
        // The later attempt still types into screen, so the test must come back to that same
        // change-password activity, not a new one.
        app.backTo(ChangePasswordActivity::class)
        attempt(Journeys.PASSWORD, "NewPass1", "NewPass1")
        assertEquals("Password changed successfully", toast())
        assertTrue(screen.isFinishing)
        var signedIn: Boolean? = null
        // Signing in directly with the new password shows the change reached FirebaseAuth;
        // signedIn stays null if the callback never runs, so a timeout also fails the check.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(account.email, "NewPass1").addOnCompleteListener { signedIn = it.isSuccessful }
        app.settle(200)
        assertEquals(true, signedIn)

        // The backTo result is discarded; the tap on the change-number row is what gives the
        // number screen.
        val number = app.backTo(AccountSettingsActivity::class).let { app.tap(R.id.layoutChangeNumber) }
        fun next(old: String, new: String) {
            Journeys.type(number, R.id.etOldNumber, old)
            Journeys.type(number, R.id.etNewNumber, new)
            Journeys.click(number, R.id.btnNext)
            app.settle(500)
        }
        next("", "1811111111")
        assertEquals("Required", error(number, R.id.etOldNumber))
        next(account.phone, "")
        assertEquals("Required", error(number, R.id.etNewNumber))
        // The number with a leading 0 is expected to count as the same number, so the screen must
        // compare numbers in a normalized form, not as raw text.
        next(account.phone, "0" + account.phone)
        assertEquals("New number must be different", error(number, R.id.etNewNumber))
        // A number from another generated account is used as the new number, so it differs from
        // this account's.
        val fresh = Journeys.newAccount().phone
        next("1999999999", fresh)
        assertEquals("Old number does not match your account", error(number, R.id.etOldNumber))
        next(app.user().phoneNumber, fresh) // the old number as the screen shows it, with its code
        assertTrue(number.isFinishing)
        // The expected value goes through the same ContactsHelper.normalizePhoneNumber, so the
        // test does not fix the stored format itself.
        assertEquals(ContactsHelper.normalizePhoneNumber("+880$fresh"), app.user().phoneNumber)
    }

    @Test
    fun activeSessionsEndOneAndAllOthers() {
        val app = Journeys.signUp()
        val uid = FirebaseUtils.currentUserId!!
        // The same account signed in on two other devices.
        val resolver = app.current.contentResolver
        // Each pass changes ANDROID_ID before createSession, and waitFor holds until exactly one
        // device_sessions document has that deviceId, so the two sessions are stored separately
        // before the id changes again.
        for (device in listOf("tablet-1", "tablet-2")) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, device)
            SessionManager.createSession(app.current, uid)
            app.waitFor { app.docs("device_sessions", "deviceId", device) == 1 }
        }
        // Restores the id the screen compares against, so exactly one of the three sessions is
        // marked as this device.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        val screen = app.openAccountRow(R.id.layoutActiveSessions)
        val count = screen.findViewById<TextView>(R.id.tvSessionCount)
        // Three sessions are expected: the one from sign-up plus the two added above.
        app.waitFor { count.text == "3 active sessions" }
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling first makes sure the row is bound; findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        fun row(i: Int): View {
            list.scrollToPosition(i)
            app.settle(100)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // A list with one flag per row, true where the current-device label is visible.
        val current = (0 until 3).map { row(it).findViewById<View>(R.id.tvCurrentDevice).visibility == View.VISIBLE }
        assertEquals(1, current.count { it })
        assertTrue(row(0).findViewById<TextView>(R.id.tvDeviceInfo).text.contains(" • Android ${android.os.Build.VERSION.RELEASE} • "))
        assertEquals("Active now", row(current.indexOf(true)).findViewById<TextView>(R.id.tvLastActive).text)
        // Ends a session that is not this device's, then confirms in the dialog; the count drops
        // from 3 to 2.
        row(current.indexOf(false)).findViewById<View>(R.id.btnLogout).performClick()
        app.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("2 active sessions", count.text)
        // Ending all other sessions leaves one, hides the card, and leaves a single
        // device_sessions document for this user.
        Journeys.click(screen, R.id.cardTerminateAll)
        app.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("1 active session", count.text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cardTerminateAll).visibility)
        assertEquals(1, app.docs("device_sessions", "userId", uid))
    }

    @Test
    fun requestReportThenDeleteAccount() {
        val account = Journeys.newAccount("Report Person")
        val app = Journeys.signUp(account)
        val uid = FirebaseUtils.currentUserId!!
        val screen = app.openAccountRow(R.id.layoutRequestInfo)
        val status = screen.findViewById<TextView>(R.id.tvRequestStatus)
        // Before any request the row offers to request a report; after the tap it shows that the
        // request was sent and is disabled, so it cannot be sent twice.
        assertEquals("Request report", status.text)
        app.tap(R.id.layoutRequestReport)
        assertEquals("Request sent", status.text)
        assertFalse(screen.findViewById<View>(R.id.layoutRequestReport).isEnabled)
        // Three days later the report is due: the screen marks it READY.
        FirebaseUtils.firestore.collection("account_info_requests").document(uid)
            .update(mapOf("status" to "PROCESSING", "requestedAt" to Date(System.currentTimeMillis() - 4 * 86_400_000L)))
        // requestedAt is moved back 4 × 86,400,000 ms, four days, which is past the three-day
        // wait; the settle lets the screen pick up the updated document.
        app.settle()
        assertEquals("Download report", status.text)
        app.tap(R.id.layoutRequestReport)
        // The report dialog is shown again before each choice because pressing a button closes it:
        // the neutral button shares the report through a chooser, and the negative button saves it
        // to Downloads.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.contains("Name: Report Person"))
        app.press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(Intent.ACTION_CHOOSER, app.external.last().action)
        app.tap(R.id.layoutRequestReport)
        app.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Report saved to Downloads folder", toast())

        val delete = app.backTo(AccountSettingsActivity::class).let { app.tap(R.id.layoutDeleteAccount) }
        // Deletion needs the account's own phone number: an empty field and a wrong number each
        // set an error, and only the matching number leads to the confirm dialog.
        Journeys.click(delete, R.id.btnDeleteAccount)
        assertEquals("Please enter your phone number", error(delete, R.id.etPhoneConfirm))
        Journeys.type(delete, R.id.etPhoneConfirm, "1999999999")
        Journeys.click(delete, R.id.btnDeleteAccount)
        assertEquals("Phone number does not match", error(delete, R.id.etPhoneConfirm))
        Journeys.type(delete, R.id.etPhoneConfirm, account.phone)
        Journeys.click(delete, R.id.btnDeleteAccount)
        // Confirming waits up to 2000 ms and must end on the login screen.
        assertTrue(app.press(DialogInterface.BUTTON_POSITIVE, 2000) is LoginActivity)
        assertNull(FirebaseUtils.currentUserId)
        // docs returns 0, not -1, only once the query has finished and found no user document.
        assertEquals(0, app.docs("users", "uid", uid))
        var signedIn: Boolean? = null
        FirebaseAuth.getInstance().signInWithEmailAndPassword(account.email, Journeys.PASSWORD).addOnCompleteListener { signedIn = it.isSuccessful }
        app.settle(200)
        // false rather than null shows the sign-in attempt finished and was refused, so the auth
        // account is gone too.
        assertEquals(false, signedIn)
    }
}
