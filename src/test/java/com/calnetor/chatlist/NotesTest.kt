/*
 * Drives the notes feature end to end as real users against Firestore. Each test creates two
 * people, saves contacts both ways, then logs each person in turn through Journeys and acts on the
 * note bubbles in the main screen's stories list. Results are checked both on screen and in the
 * users and chats documents read back with await. postNote is the shared step that opens the post
 * sheet, types and shares. It returns the sheet's starting text so tests can tell a fresh sheet
 * from a prefilled one.
 */
package com.calnetor.chatlist

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.NoteViewersActivity
import com.calnetor.activities.ViewNoteActivity
import com.calnetor.chatlist.ChatListSupport.Person
import com.calnetor.chatlist.ChatListSupport.await
import com.calnetor.chatlist.ChatListSupport.chatId
import com.calnetor.chatlist.ChatListSupport.close
import com.calnetor.chatlist.ChatListSupport.newPerson
import com.calnetor.chatlist.ChatListSupport.positive
import com.calnetor.chatlist.ChatListSupport.row
import com.calnetor.chatlist.ChatListSupport.top
import com.calnetor.models.Contact
import com.calnetor.models.Note
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {

    /** A contact saved the way the profile screen saves one. */
    private fun contact(owner: Person, other: Person) {
        // A fresh document id is taken first so the same id can also be stored inside the Contact
        // as contactId. owner becomes addedByUserId and other the listed user, so a two-way
        // contact needs two calls.
        val id = FirebaseUtils.firestore.collection("contacts").document().id
        await(FirebaseUtils.firestore.collection("contacts").document(id).set(Contact(contactId = id, userId = other.uid, addedByUserId = owner.uid, userName = other.account.name)))
    }

    /**
     * Reads the user document straight from Firestore and maps it to User; the !! fails the test
     * when the document does not exist.
     */
    private fun user(p: Person) = await(FirebaseUtils.firestore.collection("users").document(p.uid).get()).toObject(User::class.java)!!

    private fun stories(app: AppRunner) = top<MainActivity>(app).findViewById<RecyclerView>(R.id.rvStories)

    /** Taps my own note bubble; with no live note the post sheet opens: types the text and shares. */
    private fun postNote(app: AppRunner, text: String): String {
        // The bubble in the "Create story" row is the signed-in user's own note; the sheet is then
        // taken as the latest dialog shown.
        row(app, stories(app), "Create story").findViewById<View>(R.id.cardNote).performClick()
        app.settle(500)
        val sheet = ShadowDialog.getLatestDialog()
        val field = sheet.findViewById<EditText>(R.id.etNote)
        // The field's text is captured before typing, so callers can assert the sheet opened empty
        // rather than holding an old note.
        val before = field.text.toString()
        field.setText(text)
        sheet.findViewById<View>(R.id.btnShare).performClick()
        app.settle(500)
        return before
    }

    @Test
    fun postNoteFriendReadsReactsRepliesRepostsAndMutesThenOwnerSeesViewers() {
        val alice = newPerson("Alice Note")
        val bob = newPerson("Bob Note")
        contact(alice, bob); contact(bob, alice)

        var app = Journeys.logIn(bob.account)
        app.settle(1000)
        postNote(app, "  Gone fishing ")
        assertEquals("Note shared!", ShadowToast.getTextOfLatestToast())
        // Bob typed leading and trailing spaces, so this shows the saved note text is trimmed.
        assertEquals("Gone fishing", user(bob).currentNote!!.text)
        close(app)

        app = Journeys.logIn(alice.account)
        app.settle(1000)
        row(app, stories(app), "Gone fishing").findViewById<View>(R.id.cardNote).performClick()
        val note = app.settle(1000) as ViewNoteActivity
        assertTrue("Gone fishing" in app.visibleTexts())
        // Opening a friend's note records the viewer: Alice's uid is the only entry in Bob's
        // viewedBy.
        assertEquals(listOf(alice.uid), user(bob).currentNote!!.viewedBy)
        val emojiBar = note.findViewById<android.view.ViewGroup>(R.id.emojiBar)
        // The first emoji in the bar is the reaction that Bob's viewers screen counts at the end.
        emojiBar.getChildAt(0).performClick()
        app.settle(300)
        Journeys.type(note, R.id.etMessage, "Nice one")
        Journeys.click(note, R.id.btnSendMessage)
        app.settle(500)
        // The reply goes into the two users' chat; single() fails unless exactly one message
        // exists, and that message carries the note text it answers as replyNoteText.
        val reply = await(FirebaseUtils.firestore.collection("chats").document(chatId(alice.uid, bob.uid)).collection("messages").get()).documents.single()
        assertEquals(listOf("Nice one", "Gone fishing"), listOf(reply.getString("message"), reply.getString("replyNoteText")))
        Journeys.click(note, R.id.btnMore)
        app.settle(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optionMute).performClick()
        app.settle(300)
        // Muting is stored on the viewer's own user document as a list holding the muted author's
        // uid.
        assertEquals(listOf(bob.uid), await(FirebaseUtils.firestore.collection("users").document(alice.uid).get()).get("mutedNoteUsers"))
        Journeys.click(note, R.id.btnRepost)
        app.settle(300)
        // Once the repost is confirmed, the note screen finishes and Alice's own current note
        // takes Bob's text.
        positive(app)
        assertTrue(note.isFinishing)
        assertEquals("Gone fishing", user(alice).currentNote!!.text)
        close(app)

        app = Journeys.logIn(bob.account)
        app.settle(1000)
        row(app, stories(app), "Gone fishing").findViewById<View>(R.id.cardNote).performClick()
        // Bob's note is still live, so tapping his own bubble opens the viewers screen instead of
        // the post sheet. That screen counts Alice's one view and one reaction.
        assertTrue(app.settle(1000) is NoteViewersActivity)
        val texts = app.visibleTexts()
        println("VIEWERS $texts")
        assertTrue(texts.toString(), "👁 Views (1)" in texts && "❤️ Reactions (1)" in texts)
    }

    @Test
    fun anExpiredNoteIsHiddenAndAnEmptyNoteRemovesIt() {
        val alice = newPerson("Alice Expiry")
        val bob = newPerson("Bob Expiry")
        contact(alice, bob); contact(bob, alice)
        // Worked numbers: timestamp is 25 hours ago and expiresAt 24 hours after it, so the note
        // expired one hour before the test runs.
        val old = System.currentTimeMillis() - 25 * 3600_000L
        await(FirebaseUtils.firestore.collection("users").document(bob.uid).update("currentNote", Note(text = "Yesterday", timestamp = old, expiresAt = old + 24 * 3600_000L)))

        var app = Journeys.logIn(alice.account)
        app.settle(1000)
        // Alice's stories list leaves out a friend's expired note.
        assertFalse("Yesterday" in app.visibleTexts())
        close(app)

        app = Journeys.logIn(bob.account)
        app.settle(1000)
        // An expired note neither opens the viewers screen nor prefills the sheet: the field
        // starts empty.
        assertEquals("", postNote(app, "Today"))
        assertEquals("Today", user(bob).currentNote!!.text)
        // A live note opens its insights; the sheet comes back once it has expired, and empty text removes it.
        await(FirebaseUtils.firestore.collection("users").document(bob.uid).update("currentNote.expiresAt", System.currentTimeMillis() - 1))
        app.settle(500)
        // Whitespace-only text counts as empty, so sharing "   " removes the note and leaves
        // currentNote null.
        assertEquals("", postNote(app, "   "))
        assertEquals("Note removed", ShadowToast.getTextOfLatestToast())
        assertNull(user(bob).currentNote)
    }
}
