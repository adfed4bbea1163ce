/*
 * Robolectric tests for two-step verification and the TOTP helper. The first test sets a recovery
 * PIN, checks the 20 recovery codes through the clipboard and the saved file, adds and removes an
 * authenticator secret, and then turns every method off. The second test checks TOTPUtils against
 * an HOTP written in the test, including the accepted time window. setPin and saveCodes each act
 * on the dialog currently shown, so they must be called while the matching dialog is up.
 */
package com.calnetor.settings

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.AccountSettingsActivity
import com.calnetor.activities.AuthAppSetupActivity
import com.calnetor.activities.TwoStepVerificationActivity
import com.calnetor.utils.TOTPUtils
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class TwoStepTest {
    /** Settings > Account > Two-step verification. */
    private fun AppRunner.openTwoStep(): Activity {
        openSettings()
        tap(R.id.layoutAccount)
        return tap(R.id.layoutTwoStep)
    }

    /**
     * Opens the PIN dialog, fills both fields, confirms, and returns the errors of the PIN and
     * confirmation layouts as a pair. A dialog still showing because of an error is dismissed, so
     * the next dialog() call finds a new one.
     */
    private fun AppRunner.setPin(pin: String, confirm: String): Pair<CharSequence?, CharSequence?> {
        tap(R.id.btnPinMethod, 100)
        val d = dialog()
        d.findViewById<TextView>(R.id.etPin)!!.text = pin
        d.findViewById<TextView>(R.id.etConfirmPin)!!.text = confirm
        press(DialogInterface.BUTTON_POSITIVE)
        val errors = d.findViewById<TextInputLayout>(R.id.tilPin)!!.error to d.findViewById<TextInputLayout>(R.id.tilConfirmPin)!!.error
        if (d.isShowing) d.dismiss()
        return errors
    }

    private fun AppRunner.saveCodes(screen: Activity): String {
        // Download sends a CREATE_DOCUMENT intent; the test answers it with a new file, using
        // nanoTime in the name so files don't collide, and returns what the screen wrote there.
        dialog().findViewById<android.view.View>(R.id.btnDownload)!!.performClick()
        settle(200)
        val create = external.last()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "codes-${System.nanoTime()}.txt").apply { createNewFile() }
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle(200)
        return file.readText()
    }

    @Test
    fun pinRecoveryCodesAuthenticatorAndDisable() {
        val app = Journeys.signUp()
        val screen = app.openTwoStep() as TwoStepVerificationActivity
        assertEquals("Not set", screen.findViewById<TextView>(R.id.tvPinStatus).text.toString())
        // "12345" has 5 digits, below the 6 required, so only the PIN field errs; a mismatch errs
        // only on the confirmation.
        assertEquals("PIN must be 6 digits" to null, app.setPin("12345", "12345"))
        assertEquals(null to "PINs do not match", app.setPin("123456", "123465"))
        app.setPin("123456", "123456")
        assertEquals("Enabled", screen.findViewById<TextView>(R.id.tvPinStatus).text.toString())

        val stored = app.user().recoveryCodes
        assertEquals(20, stored.size)
        // After the PIN is set, the next dialog lists the 20 recovery codes.
        val shown = dialog().findViewById<RecyclerView>(R.id.rvRecoveryCodes)!!
        assertEquals(20, shown.adapter!!.itemCount)
        dialog().findViewById<android.view.View>(R.id.btnCopy)!!.performClick()
        val clip = (screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val codes = clip.getItemAt(0).text.toString().split("\n")
        assertTrue(codes.size == 20 && codes.all { it.matches(Regex("[A-HJ-NP-Z2-9]{10}")) })
        // The account holds only hashes: neither the PIN nor a code can be read back from it.
        assertTrue(app.user().twoStepPin != "123456" && codes.none { it in stored })
        // The file must hold the same codes in the same order, one per line.
        assertTrue(app.saveCodes(screen).contains(codes.joinToString("\n")))
        dialog().findViewById<android.view.View>(R.id.btnClose)!!.performClick()

        // Authenticator app: the code the app would show is accepted, a short one is refused.
        val setup = app.tap(R.id.btnAuthAppMethod) as AuthAppSetupActivity
        val secret = setup.findViewById<TextView>(R.id.tvSecretKey).text.toString()
        // The secret shown has 32 characters; a 5-digit code is refused before any check, and the
        // code TOTPUtils makes from the shown secret is accepted.
        assertEquals(32, secret.length)
        Journeys.type(setup, R.id.etVerifyCode, "12345")
        Journeys.click(setup, R.id.btnFinish)
        assertEquals("Enter 6-digit code", setup.findViewById<TextView>(R.id.etVerifyCode).error.toString())
        Journeys.type(setup, R.id.etVerifyCode, TOTPUtils.getTOTPCode(secret))
        Journeys.click(setup, R.id.btnFinish)
        app.settle()
        assertEquals(secret, app.user().totpSecret)
        assertEquals(stored, app.user().recoveryCodes) // the codes already given are kept
        assertTrue(setup.isFinishing)
        val back = app.backTo(TwoStepVerificationActivity::class)
        assertEquals("Enabled", back.findViewById<TextView>(R.id.tvAuthStatus).text.toString())

        // Turn the authenticator off, then every method.
        Journeys.click(back, R.id.btnAuthAppMethod)
        app.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("30s Auth Code", back.findViewById<TextView>(R.id.tvAuthStatus).text.toString())
        assertFalse(app.user().isTotpEnabled)
        // Turning everything off clears the stored PIN to an empty string and resets the PIN
        // label.
        Journeys.click(back, R.id.btnEnableDisable)
        app.press(DialogInterface.BUTTON_POSITIVE)
        val user = app.user()
        assertFalse(user.isTwoStepEnabled)
        assertEquals("", user.twoStepPin)
        assertEquals("Not set", back.findViewById<TextView>(R.id.tvPinStatus).text.toString())
    }

    /** RFC 4226 HOTP, written here to check the app's codes. */
    private fun hotp(key: ByteArray, counter: Long): String {
        // HMAC-SHA1 of the counter as 8 big-endian bytes, ByteBuffer's default order.
        val hash = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }.doFinal(ByteBuffer.allocate(8).putLong(counter).array())
        // The low 4 bits of the last byte give an offset from 0 to 15 into the 20-byte hash.
        val offset = hash.last().toInt() and 0xf
        // Four bytes from the offset, read as a big-endian int with the sign bit cleared, are
        // reduced modulo 1,000,000 and padded to six digits, so 42 becomes "000042".
        return ((ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff) % 1_000_000).toString().padStart(6, '0')
    }

    @Test
    fun totpCodesAndWindow() {
        // RFC 6238's key "12345678901234567890" in Base32.
        val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
        val key = "12345678901234567890".toByteArray()
        // At 59 s with 30 s steps the counter is 59 / 30 = 1.
        assertEquals("287082", hotp(key, 1)) // the RFC's value at 59 s
        var step: Long
        // The step is current time over 30,000 ms. If a step boundary passes during an iteration,
        // the window is not checked and the loop runs again, so the checks always use one step.
        do {
            step = System.currentTimeMillis() / 30_000
            assertEquals(hotp(key, step), TOTPUtils.getTOTPCode(secret))
            // Offsets from -3 to 3 are tried, and only the codes one step before, the current step
            // and one step after may be accepted.
            val accepted = (-3L..3L).filter { TOTPUtils.verifyCode(secret, hotp(key, step + it)) }
            if (step == System.currentTimeMillis() / 30_000) assertEquals(listOf(-1L, 0L, 1L), accepted)
        } while (step != System.currentTimeMillis() / 30_000)
        // A 5-character code is refused even though it is the start of the valid code.
        assertFalse(TOTPUtils.verifyCode(secret, hotp(key, step).take(5)))
        assertFalse(TOTPUtils.verifyCode("", hotp(key, step)))
        val fresh = TOTPUtils.generateSecretKey()
        // A new secret must be 32 characters from the Base32 alphabet A-Z and 2-7, and the code
        // made from it must verify.
        assertTrue(fresh.matches(Regex("[A-Z2-7]{32}")))
        assertTrue(TOTPUtils.verifyCode(fresh, TOTPUtils.getTOTPCode(fresh)))
    }
}
