/*
 * Tests registration end to end: the country picker and the phone row's layout, and a cropped
 * profile photo whose first upload fails and second succeeds. It also covers every field rule on
 * Register and CompleteProfile, including uniqueness against an account already signed up. Native
 * graphics give views real sizes and bitmaps real pixels.
 */
package com.calnetor.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.android.material.textfield.TextInputLayout
import com.calnetor.Journeys
import com.calnetor.Journeys.PASSWORD
import com.calnetor.MainActivity
import com.calnetor.AppRunner
import com.calnetor.R
import com.calnetor.activities.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignUpTest {
    /**
     * Confirm defaults to pass, so changing only the password keeps the two matching and isolates
     * the password rules.
     */
    private fun AppRunner.fillRegister(a: Journeys.Account, phone: String = a.phone, email: String = a.email, pass: String = PASSWORD, confirm: String = pass) {
        type(R.id.etName, a.name); type(R.id.etPhone, phone); type(R.id.etEmail, email)
        type(R.id.etPassword, pass); type(R.id.etConfirmPassword, confirm)
        click(R.id.btnRegister)
    }

    /** Laid out on screen with room to tap and type. */
    private fun AppRunner.shown(id: Int) = current.findViewById<android.view.View>(id).run { isShown && width > 0 }

    /** The phone field's outline lies wholly inside the row that holds it, nothing clipped. */
    private fun AppRunner.phoneFieldWhole(): Boolean {
        // Climbs from etPhone to its enclosing TextInputLayout and compares that outline with its
        // row's inner area. With a row height of 120 and paddings of 8, it must sit within 8 to
        // 112.
        var field: android.view.View = current.findViewById(R.id.etPhone)
        while (field !is TextInputLayout) field = field.parent as android.view.View
        val row = field.parent as android.view.View
        return field.top >= row.paddingTop && field.bottom <= row.height - row.paddingBottom
    }

    @Test
    fun signUpWithCountryAndCroppedUploadedPhoto() {
        val account = Journeys.newAccount("Photo User")
        val app = toLogin()
        app.click(R.id.tvRegister)
        app.lands<RegisterActivity>()
        app.click(R.id.countryCodeCard)
        val picker = app.lands<CountryPickerActivity>()
        // Searching "bangla" filters the list so position 0 is the country wanted; picking it
        // returns to Register with +880.
        picker.findViewById<SearchView>(R.id.searchView).setQuery("bangla", false)
        picker.findViewById<ListView>(R.id.listViewCountries).run { performItemClick(null, 0, 0) }
        assertEquals("+880", app.lands<RegisterActivity>().findViewById<TextView>(R.id.tvCountryCode).text)
        assertTrue(app.shown(R.id.countryCodeCard) && app.shown(R.id.etPhone) && app.phoneFieldWhole())
        app.fillRegister(account)
        val profile = app.lands<CompleteProfileActivity>()
        // The chosen code carries over to CompleteProfile, whose phone row passes the same layout
        // checks.
        assertEquals("+880", profile.findViewById<TextView>(R.id.tvCountryCode).text)
        assertTrue(app.shown(R.id.countryCodeCard) && app.shown(R.id.etPhone) && app.phoneFieldWhole())

        app.click(R.id.ivProfilePreview)
        app.settle(100)
        // Tapping the preview starts an ACTION_PICK intent, which AppRunner records in external
        // instead of opening a gallery.
        val pick = app.external.single { it.action == Intent.ACTION_PICK }
        val image = File(profile.cacheDir, "picked.png")
        // A 300 by 200 image is not square, so the square served image below shows that the crop
        // happened.
        image.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the picked file back to the waiting screen as a successful result.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        app.lands<CompleteProfileActivity>()
        app.type(R.id.etUsername, account.username)
        app.pickDob()

        val server = System.getProperty("calnetor.cloudinary.url")
        // The real upload address is kept and restored in finally so the second Finish can upload.
        System.setProperty("calnetor.cloudinary.url", "http://127.0.0.1:9") // nothing listens there
        try {
            app.click(R.id.btnFinish)
            val failed = "Failed to upload profile image"
            // Polls up to 30 times, 100 ms apart, for the failure toast, since it appears only
            // after the upload attempt has run.
            for (i in 1..30) if (org.robolectric.shadows.ShadowToast.showedToast(failed)) break else { Thread.sleep(100); app.settle(100) }
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast(failed))
        } finally {
            System.setProperty("calnetor.cloudinary.url", server)
        }
        app.click(R.id.btnFinish)
        app.lands<MainActivity>()
        val user = userDoc()
        val url = user.getString("profileImageUrl")!!
        // The stored URL points at the restored server, and decoding what it serves gives width
        // equal to height.
        assertTrue(url, url.startsWith(server))
        val served = android.graphics.BitmapFactory.decodeStream(URL(url).openStream())
        assertEquals(served.width, served.height) // cropped square
        assertTrue(user.getString("userIntId")!!.startsWith("2448"))
    }

    @Test
    fun registerFieldRulesAndUniqueness() {
        val taken = Journeys.newAccount()
        Journeys.signUp(taken)
        val a = Journeys.newAccount()
        val app = toLogin()
        app.click(R.id.tvRegister)
        app.lands<RegisterActivity>()
        // Runs one fill, settles 500 ms, then reads that field's error; each case breaks one field
        // and keeps the rest valid.
        fun expect(id: Int, error: String, fill: AppRunner.() -> Unit) {
            app.fill()
            app.settle(500)
            assertEquals(error, app.error(id))
        }
        expect(R.id.etName, "Required") { fillRegister(a.copy(name = "")) }
        expect(R.id.etName, "Name should be at least 3 characters") { fillRegister(a.copy(name = "Al")) }
        expect(R.id.etPhone, "Required") { fillRegister(a, phone = "") }
        // The phone cases vary by length and leading zero: ten characters with dashes, twelve
        // digits with a 0, eleven digits without a 0, and ten digits with a 0.
        expect(R.id.etPhone, "Phone number too short") { fillRegister(a, phone = "171-234-56") }
        expect(R.id.etPhone, "Phone number too long") { fillRegister(a, phone = "017123456789") }
        expect(R.id.etPhone, "Invalid format") { fillRegister(a, phone = "17123456789") }
        expect(R.id.etPhone, "Incomplete number") { fillRegister(a, phone = "0171234567") }
        expect(R.id.etEmail, "Invalid email") { fillRegister(a, email = "user@") }
        // Seven characters fail on length; each following case has eight characters and lacks one
        // kind of character.
        expect(R.id.etPassword, "Password must be at least 8 characters") { fillRegister(a, pass = "Abc1234") }
        expect(R.id.etPassword, "Must contain uppercase letter") { fillRegister(a, pass = "abcdefg1") }
        expect(R.id.etPassword, "Must contain lowercase letter") { fillRegister(a, pass = "ABCDEFG1") }
        expect(R.id.etPassword, "Must contain a number") { fillRegister(a, pass = "Abcdefgh") }
        expect(R.id.etConfirmPassword, "Passwords do not match") { fillRegister(a, confirm = "Other123") }
        // Uniqueness is checked against the account signed up at the start of the test.
        expect(R.id.etPhone, "This phone number is already registered") { fillRegister(a, phone = taken.phone) }
        expect(R.id.etEmail, "This email is already registered") { fillRegister(a, email = taken.email) }
        fun country(query: String) {
            app.click(R.id.countryCodeCard)
            app.lands<CountryPickerActivity>().run {
                findViewById<SearchView>(R.id.searchView).setQuery(query, false)
                findViewById<ListView>(R.id.listViewCountries).performItemClick(null, 0, 0)
            }
            app.lands<RegisterActivity>()
        }
        // Another country's number is held to no Bangladesh rule: the phone passes, the email is checked next.
        country("singapore")
        expect(R.id.etEmail, "Invalid email") { fillRegister(a, phone = "81234567", email = "user@") }
        country("bangla")
        // With +880 back, the valid account passes every rule and moves on.
        app.fillRegister(a)
        app.lands<CompleteProfileActivity>()

        // CompleteProfile: username rule and uniqueness, date of birth required
        expect(R.id.etUsername, "Username is required") { type(R.id.etUsername, ""); click(R.id.btnFinish) }
        expect(R.id.etUsername, "Only letters, numbers, dots and underscores allowed") { type(R.id.etUsername, "my name"); click(R.id.btnFinish) }
        app.type(R.id.etUsername, "Good.Name_1")
        app.click(R.id.btnFinish)
        // A username in the allowed form reaches the date check, which reports by toast rather
        // than by a field error.
        assertEquals("Please select your date of birth", toast())
        app.pickDob()
        // The clash is found with the username in upper case, so the comparison ignores case.
        expect(R.id.etUsername, "Username is already taken") { type(R.id.etUsername, taken.username.uppercase()); click(R.id.btnFinish) }
    }
}
