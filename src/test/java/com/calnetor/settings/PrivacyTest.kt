/*
 * Robolectric tests for the privacy screen and the app lock. The first test sets every privacy row
 * and read receipts, and checks the values in the stored user and again after the screen is
 * reopened; it also checks the Account > Security switch. The second test runs the app-lock PIN
 * through its rules, then covers the biometric option, the timeout, the security question, a PIN
 * change and switching the lock off. PIN dialogs are answered one at a time with enterPin, so the
 * number and order of its calls must match the dialogs the screen opens.
 */
package com.calnetor.settings

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.AppLockManager
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun privacySettingsReadReceiptsAndSecurityNotifications() {
        val app = Journeys.signUp()
        val uid = FirebaseUtils.currentUserId!!
        // One block by this user is written so that the privacy screen shows a blocked count of 1.
        FirebaseUtils.firestore.collection("blocks").document().set(mapOf("blockedBy" to uid, "blockedUser" to "someone"))
        app.openSettings()
        val screen = app.tap(R.id.layoutPrivacy)
        assertEquals("1", text(screen, R.id.tvBlockedCount))
        assertEquals("Disabled", text(screen, R.id.tvAppLockStatus))
        // Each triple is a row to click, the label that shows its value, and the value to choose
        // for it.
        val rows = listOf(
            Triple(R.id.layoutLastSeen, R.id.tvLastSeenValue, "Nobody"), Triple(R.id.layoutProfilePhotoPrivacy, R.id.tvProfilePhotoValue, "My contacts"),
            Triple(R.id.layoutAboutPrivacy, R.id.tvAboutValue, "Nobody"), Triple(R.id.layoutStatusPrivacy, R.id.tvStatusValue, "Everyone"),
            Triple(R.id.layoutPhoneNumberPrivacy, R.id.tvPhoneNumberValue, "Nobody"), Triple(R.id.layoutEmailPrivacy, R.id.tvEmailValue, "My contacts"),
            Triple(R.id.layoutDobPrivacy, R.id.tvDobValue, "Nobody"), Triple(R.id.layoutUserIdPrivacy, R.id.tvUserIdValue, "My contacts"))
        // The expected defaults are Everyone for every row except status, which is My contacts;
        // each chosen value differs from its default, so every row is shown to change.
        assertEquals(listOf("Everyone", "Everyone", "Everyone", "My contacts", "Everyone", "Everyone", "Everyone", "Everyone"), rows.map { text(screen, it.second) })
        for ((row, label, value) in rows) {
            Journeys.click(screen, row)
            // The choice is passed by its position in the three-option list: "Everyone" is 0, "My
            // contacts" 1 and "Nobody" 2.
            app.choose(listOf("Everyone", "My contacts", "Nobody").indexOf(value))
            assertEquals(value, text(screen, label))
        }
        // One click turns read receipts off; the test waits 200 ms before reading the stored user.
        Journeys.click(screen, R.id.switchReadReceipts)
        app.settle(200)
        val user = app.user()
        // The user fields are listed in the same order as rows, so the two lists compare element
        // by element.
        assertEquals(rows.map { it.third }, listOf(user.privacyLastSeen, user.privacyProfilePhoto, user.privacyAbout, user.privacyStatus,
            user.privacyPhoneNumber, user.privacyEmail, user.privacyDob, user.privacyUserId))
        assertFalse(user.readReceiptsEnabled)
        // The stored choices come back when the screen opens again.
        app.backTo(SettingsActivity::class)
        // A freshly opened privacy screen must show the stored values and the switch state, not
        // ones held by the earlier screen.
        val again = app.tap(R.id.layoutPrivacy)
        assertEquals(rows.map { it.third }, rows.map { text(again, it.second) })
        assertFalse(again.findViewById<CompoundButton>(R.id.switchReadReceipts).isChecked)

        app.backTo(SettingsActivity::class)
        app.tap(R.id.layoutAccount)
        val security = app.tap(R.id.layoutSecurity)
        // The security switch is clicked once and is checked as on in a newly opened Security
        // screen.
        Journeys.click(security, R.id.switchSecurity)
        app.backTo(AccountSettingsActivity::class)
        assertTrue(app.tap(R.id.layoutSecurity).findViewById<CompoundButton>(R.id.switchSecurity).isChecked)
    }

    /**
     * Waits 100 ms for the dialog, types the PIN into its input, confirms, and returns the screen
     * current 300 ms later.
     */
    private fun AppRunner.enterPin(pin: String): android.app.Activity {
        settle(100)
        dialogInput().setText(pin)
        return press(DialogInterface.BUTTON_POSITIVE, 300)
    }

    @Test
    fun appLockPinRulesTimeoutFingerprintQuestionAndOff() {
        val app = Journeys.signUp()
        val context = app.current
        // A device with a fingerprint sensor.
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            context.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(true)
        app.openSettings()
        app.tap(R.id.layoutPrivacy)
        val screen = app.tap(R.id.layoutAppLock)
        val lock = screen.findViewById<CompoundButton>(R.id.switchAppLock)
        Journeys.click(screen, R.id.switchAppLock)
        // "123" has 3 digits, fewer than the 4 required, so the lock stays off.
        app.enterPin("123")
        assertEquals("PIN must be 4 digits", toast())
        assertFalse(lock.isChecked)
        Journeys.click(screen, R.id.switchAppLock)
        // Setting a PIN takes two dialogs, entry then confirmation; "1234" then "1243" differ, so
        // neither the switch nor the stored state turns on.
        app.enterPin("1234"); app.enterPin("1243")
        assertEquals("PINs don't match. Try again.", toast())
        assertFalse(lock.isChecked || AppLockManager.isLockEnabled(context))
        Journeys.click(screen, R.id.switchAppLock)
        app.enterPin("1234"); app.enterPin("1234")
        assertTrue(lock.isChecked && AppLockManager.isLockEnabled(context) && AppLockManager.verifyPin(context, "1234"))
        // The stored hash is salted: it is not the plain SHA-256 of the PIN.
        val sha = java.security.MessageDigest.getInstance("SHA-256").digest("1234".toByteArray()).joinToString("") { "%02x".format(it) }
        // The preferences name includes the user id, so the lock settings are kept per account.
        assertFalse(context.getSharedPreferences("AppLockPrefs_${FirebaseUtils.currentUserId}", 0).getString("pin_hash", "")!!.endsWith(sha))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutBiometric).visibility)

        Journeys.click(screen, R.id.switchBiometric)
        assertTrue(AppLockManager.isBiometricEnabled(context))
        Journeys.click(screen, R.id.layoutLockTimeout)
        // Option 3 is expected to read "After 5 minutes" and to be stored as 300,000 ms.
        app.choose(3)
        assertEquals("After 5 minutes", text(screen, R.id.tvLockTimeoutValue))
        assertEquals(300_000L, AppLockManager.getLockTimeout(context))

        Journeys.click(screen, R.id.layoutSecurityQuestion)
        app.settle(100)
        // Flattens a view tree depth first, starting with the root, so the dialog's spinner and
        // inputs can be found without knowing their ids.
        fun all(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val views = all(dialog().window!!.decorView)
        // single fails unless there is exactly one match; spinner item 1 is expected to be the
        // first-pet question.
        views.filterIsInstance<Spinner>().single().setSelection(1)
        views.filterIsInstance<android.widget.EditText>().single { it.hint == "Answer" }.setText("Rex")
        app.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Set", text(screen, R.id.tvSecurityQuestionStatus))
        assertEquals("What is the name of your first pet?", AppLockManager.getSecurityQuestion(context))

        // Change the PIN: the current one is asked first.
        Journeys.click(screen, R.id.layoutChangePin)
        // The current PIN is asked first, and a wrong one stops with a toast. The correct sequence
        // is current "1234", new "5678", then "5678" again.
        app.enterPin("0000")
        assertEquals("Wrong PIN", toast())
        Journeys.click(screen, R.id.layoutChangePin)
        app.enterPin("1234"); app.enterPin("5678"); app.enterPin("5678")
        assertEquals("✅ PIN changed successfully", toast())
        assertTrue(AppLockManager.verifyPin(context, "5678"))

        // Off only after the PIN; the privacy screen shows the state.
        Journeys.click(screen, R.id.switchAppLock)
        // Turning the lock off takes only the current PIN, in one dialog.
        app.enterPin("5678")
        assertFalse(AppLockManager.isLockEnabled(context))
        assertEquals("Disabled", text(app.backTo(PrivacySettingsActivity::class), R.id.tvAppLockStatus))
    }
}
