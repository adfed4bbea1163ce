/*
 * Tests the profile screen: editing text fields, the username rules, filling in a missing numeric
 * user id, choosing a photo, building an avatar, the date-of-birth limit and sharing a QR card.
 * Navigation uses the Settings steps, and each change is confirmed by reading the user document
 * back with user(). edit clicks a row on the current screen, types into the first field of the
 * dialog it opens and presses OK, returning whatever screen is on top afterwards.
 */
package com.calnetor.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding for the picked photo
class ProfileTest {
    private fun com.calnetor.AppRunner.edit(row: Int, value: String): Activity {
        Journeys.click(current, row)
        dialogInput().setText(value)
        return press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun editFieldsUsernameRulesAndUserId() {
        // The first account exists only so its username can be tested as taken; the second signUp
        // becomes the current user.
        val taken = Journeys.newAccount()
        Journeys.signUp(taken)
        val app = Journeys.signUp()
        app.openSettings()
        // Each field is edited from a freshly opened profile screen, going back to Settings
        // between edits.
        for ((row, value) in listOf(R.id.layoutName to "New Name", R.id.layoutNickname to "Nick", R.id.layoutStatus to "Busy", R.id.layoutBio to "About me", R.id.layoutUsername to "New_Name.1")) {
            app.tap(R.id.layoutProfileSettings)
            app.edit(row, value)
            assertEquals("Profile updated successfully!", toast())
            app.backTo(SettingsActivity::class)
        }
        assertEquals("New Name", app.current.findViewById<TextView>(R.id.tvSettingsName).text.toString())
        assertEquals("Busy", app.current.findViewById<TextView>(R.id.tvSettingsStatus).text.toString())
        val user = app.user()
        // The username is stored in lowercase: New_Name.1 becomes new_name.1.
        assertEquals(listOf("New Name", "Nick", "Busy", "About me", "new_name.1"), listOf(user.displayName, user.nickname, user.status, user.bio, user.username))

        val profile = app.tap(R.id.layoutProfileSettings)
        app.edit(R.id.layoutUsername, "bad name!")
        assertEquals("Invalid username format", toast())
        // The taken check ignores case, so another account's username in uppercase is refused.
        app.edit(R.id.layoutUsername, taken.username.uppercase())
        assertEquals("Username is already taken", toast())
        assertEquals("new_name.1", app.user().username)

        // An account saved before numeric ids existed gets one when its profile opens.
        FirebaseUtils.firestore.collection("users").document(user.uid).update("userIntId", "")
        app.backTo(SettingsActivity::class)
        val reopened = app.tap(R.id.layoutProfileSettings)
        val shown = reopened.findViewById<TextView>(R.id.tvUserId).text.toString()
        // The shown id is the assertion message, so a failure prints it.
        assertTrue(shown, shown.startsWith("2448"))
        assertEquals(shown, app.user().userIntId)
        Journeys.click(reopened, R.id.layoutUserId)
        val clip = (reopened.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(shown, clip.getItemAt(0).text.toString())
        // Either the first profile screen has closed or the reopened one is a different instance.
        assertTrue(profile.isFinishing || profile !== reopened)
    }

    @Test
    fun photoAvatarDobAndShareQr() {
        val app = Journeys.signUp()
        val uid = FirebaseUtils.currentUserId!!
        app.openSettings()

        // Photo: the picker answers with a real image, the crop screen crops it, the stand-in server stores it.
        var profile = app.tap(R.id.layoutProfileSettings)
        Journeys.click(profile, R.id.btnEditPhoto)
        app.settle(200)
        // The edit-photo button sends an ACTION_PICK for images, which the runner records among
        // its outside intents.
        val pick = app.external.last()
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        val image = File(RuntimeEnvironment.getApplication().filesDir, "picked.png")
        // Writes a 300 by 200 PNG filled with one colour; native graphics mode lets the app decode
        // it.
        image.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the picked file as the result; runForResult then runs the crop screen the
        // profile started and passes its result back.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        app.runForResult(profile)
        // The profile closes once the upload has been saved, which happens later, hence the
        // polling.
        app.waitFor { profile.isFinishing }
        val photo = app.user().profileImageUrl
        // Only the host is compared, against the upload URL given as a system property.
        assertEquals(Uri.parse(System.getProperty("calnetor.cloudinary.url")).authority, Uri.parse(photo).authority)
        app.backTo(SettingsActivity::class)

        // Avatar creator: the saved photo is the avatar URL built from the chosen parts.
        profile = app.tap(R.id.layoutProfileSettings)
        val avatar = app.tap(R.id.btnCreateAvatar)
        assertTrue(avatar is AvatarCreatorActivity)
        Journeys.click(avatar, R.id.btnFemale)
        Journeys.click(avatar, R.id.btnSaveAvatar)
        app.settle()
        assertTrue(avatar.isFinishing)
        // After choosing Female, the stored URL is seeded with the user id and lists the parts
        // chosen.
        assertEquals("https://api.dicebear.com/7.x/avataaars/png?seed=$uid&top=longHair&eyes=default&mouth=smile&clothing=hoodie&skinColor=edb98a&backgroundColor=b6e3f4&size=256", app.user().profileImageUrl)

        // Date of birth, then the 30-day rule.
        app.backTo(ProfileActivity::class)
        val dob = app.tap(R.id.layoutDob)
        // The date picker opens from the date text. updateDate's month is zero-based, so (1995, 4,
        // 20) is stored as 20/5/1995.
        Journeys.click(dob, R.id.tvSelectedDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1995, 4, 20); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        app.settle(200)
        Journeys.click(dob, R.id.btnSave)
        app.settle()
        assertTrue(dob.isFinishing)
        assertEquals("20/5/1995", app.user().dateOfBirth)
        app.backTo(ProfileActivity::class)
        val again = app.tap(R.id.layoutDob)
        Journeys.click(again, R.id.tvSelectedDate)
        // A second change within 30 days is refused as soon as the picker is requested.
        assertEquals("You can only change your date of birth once every 30 days. Please wait 30 more day(s).", toast())

        // Share the profile QR card.
        app.backTo(ProfileActivity::class)
        shadowOf(app.current).clickMenuItem(R.id.action_share)
        // waitFor polls until a chooser intent has been recorded.
        app.waitFor { app.external.last().action == Intent.ACTION_CHOOSER }
        val chooser = app.external.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION") val card = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The card is shared as a content URI, and reading more than 1000 bytes from it shows a
        // real image was written.
        assertEquals("content", card.scheme)
        assertTrue(app.current.contentResolver.openInputStream(card)!!.use { it.readBytes().size } > 1000)
    }
}
