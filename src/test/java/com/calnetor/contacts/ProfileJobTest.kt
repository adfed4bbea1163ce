/*
 * Checks another user's profile screen from the viewer's side. The first test drives every action
 * on a profile reached by @username: adding and renaming the contact, setting a nickname, copying
 * fields to the clipboard, blocking, reporting, the photo viewer and messaging. It reads the
 * results from toasts, the collapsing toolbar title and Firestore. The second test writes privacy
 * settings straight into the other user's Firestore document, then reopens the profile before and
 * after that user lists the viewer as a contact, checking which fields show.
 */
package com.calnetor.contacts

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.ViewProfileImageActivity
import com.calnetor.activities.ViewUserProfileActivity
import com.calnetor.AppRunner as Runner
import com.calnetor.auth.click
import com.calnetor.auth.lands
import com.calnetor.auth.type
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {
    private fun Runner.text(id: Int) = current.findViewById<TextView>(id).text.toString()
    private fun Runner.shown(id: Int) = current.findViewById<View>(id).visibility == View.VISIBLE
    private fun Runner.title() = current.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title.toString()
    /**
     * Clicks, lets the dialog appear, then fills its text box when answer is not null and presses
     * its positive button.
     */
    private fun Runner.tapThenAnswer(id: Int, answer: String?) { click(id); settle(); Ui.answerDialog(this, answer) }
    /**
     * Reads the text of the first item of the primary clip; this throws if nothing has been copied
     * yet.
     */
    private fun clipboard() = (org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun contactNicknameBlockReportCopyPhotoAndMessage() {
        val bee = Journeys.newAccount("Bee Profile")
        // twoUsers leaves the unnamed account signed in and returns the profile owner's uid.
        val (app, beeId) = Ui.twoUsers(Journeys.newAccount(), bee)
        Ui.findUser(app, "@" + bee.username)
        app.lands<ViewUserProfileActivity>()
        assertEquals("Bee Profile", app.title())

        // A name made only of spaces is rejected: the toast says so and the add button stays
        // visible, so nothing was saved.
        app.tapThenAnswer(R.id.btnAddContact, "  ")
        assertEquals("Name cannot be empty", Ui.toast())
        assertTrue(app.shown(R.id.btnAddContact))
        app.tapThenAnswer(R.id.btnAddContact, "Bee B")
        assertEquals("Added Bee B to contacts!", Ui.toast())
        assertTrue(app.shown(R.id.btnRenameContact) && !app.shown(R.id.btnAddContact))
        app.tapThenAnswer(R.id.btnRenameContact, "Beatrice")
        // The contact name, not the profile's own name, now titles the screen.
        assertEquals("Beatrice", app.title())
        app.tapThenAnswer(R.id.layoutNickname, "Bumble")
        assertEquals("Bumble", app.text(R.id.tvUserNickname))

        // Tapping a row copies its value to the clipboard; the phone is copied with "+880" ahead
        // of the stored number.
        app.click(R.id.layoutPhone)
        assertEquals("+880" + bee.phone, clipboard())
        app.click(R.id.layoutUserId)
        assertTrue(clipboard().startsWith("2448"))

        // Blocking asks for confirmation, and a null answer just presses the positive button; the
        // unblock below happens on a plain tap with no dialog.
        app.tapThenAnswer(R.id.btnBlockUser, null)
        assertEquals("User blocked", Ui.toast())
        assertEquals("Unblock User", app.text(R.id.tvBlock))
        app.click(R.id.btnBlockUser); app.settle()
        assertEquals("User unblocked", Ui.toast())
        assertEquals("Block User", app.text(R.id.tvBlock))

        app.click(R.id.btnReportUser); app.settle()
        val report = ShadowDialog.getLatestDialog().window!!.decorView
        // Spinner position 1 is stored as the reason "Harassment", as the Firestore check below
        // confirms.
        report.findViewById<Spinner>(R.id.spinnerReason).setSelection(1)
        report.findViewById<EditText>(R.id.etDescription).setText("rude")
        Ui.answerDialog(app)
        assertEquals("Report submitted. Thank you for making CalneTor safe.", Ui.toast())
        var reason: String? = null
        // The success listener runs later on the main looper, so reason stays null until the
        // settle below; single() also fails if more than one report targets this user.
        FirebaseUtils.firestore.collection("reports").whereEqualTo("targetId", beeId).get()
            .addOnSuccessListener { reason = it.documents.single().getString("reason") + "/" + it.documents.single().getString("description") }
        app.settle(200)
        assertEquals("Harassment/rude", reason)

        // The large photo opens the image viewer, titled with the profile's name.
        app.click(R.id.ivUserImageLarge)
        assertEquals("Bee Profile", app.lands<ViewProfileImageActivity>().supportActionBar!!.title)
        app.back()
        app.click(R.id.btnMessage)
        val chat = app.lands<ChatActivity>()
        assertEquals(beeId, chat.intent.getStringExtra("userId"))
    }

    @Test
    fun fieldsFollowTheOwnersPrivacyAndContactStatus() {
        val bee = Journeys.newAccount("Bee Private")
        val (app, beeId) = Ui.twoUsers(Journeys.newAccount(), bee)
        val me = FirebaseUtils.currentUserId!!
        val users = FirebaseUtils.firestore.collection("users")
        // Phone, about, user ID and photo are limited to the owner's contacts, and email to
        // nobody. The status is set to "busy" so it is visible whether or not it gets hidden.
        users.document(beeId).update(mapOf("status" to "busy", "profileImageUrl" to "http://photos.test/bee.png",
            "privacyPhoneNumber" to "My contacts", "privacyAbout" to "My contacts", "privacyEmail" to "Nobody",
            "privacyUserId" to "My contacts", "privacyProfilePhoto" to "My contacts"))
        // Backing out to MainActivity and searching again opens a fresh profile, so each round
        // reads the current Firestore data.
        fun open(): Runner {
            while (app.current !is com.calnetor.MainActivity) app.back()
            Ui.findUser(app, bee.phone)
            app.lands<ViewUserProfileActivity>()
            return app
        }
        open()
        assertEquals("Status hidden by privacy", app.text(R.id.tvUserStatus))
        assertTrue(!app.shown(R.id.layoutPhone) && !app.shown(R.id.layoutEmail) && !app.shown(R.id.layoutUserId))
        app.click(R.id.ivUserImageLarge)
        // While the photo is hidden, the viewer gets an empty URL instead of the real one.
        assertEquals("", app.lands<ViewProfileImageActivity>().intent.getStringExtra("imageUrl"))

        // This document records that the profile owner added the viewer as a contact, which
        // unlocks the "My contacts" fields; email stays hidden because it is set to Nobody.
        FirebaseUtils.firestore.collection("contacts").add(mapOf("addedByUserId" to beeId, "userId" to me, "userName" to "Me"))
        open()
        assertEquals("busy", app.text(R.id.tvUserStatus))
        assertTrue(app.shown(R.id.layoutPhone) && !app.shown(R.id.layoutEmail) && app.shown(R.id.layoutUserId))
        app.click(R.id.ivUserImageLarge)
        assertEquals("http://photos.test/bee.png", app.lands<ViewProfileImageActivity>().intent.getStringExtra("imageUrl"))
    }
}
