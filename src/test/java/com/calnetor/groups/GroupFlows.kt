/*
 * Builds group test scenes from real app journeys. crew signs up three accounts and leaves the
 * owner signed in with the other two as contacts; createGroup picks contacts on the create screen
 * and fills the details dialog; pickImage answers the app's gallery request. Lookups in a
 * RecyclerView go through row, which forces layout and scrolls so rows off screen get bound. The
 * top-level helpers type at the cursor, hold a view with real touch events while recording the
 * press time in downAt, and choose items in list dialogs; waitFor covers work that runs on
 * background threads.
 */
package com.calnetor.groups

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.Journeys.click
import com.calnetor.Journeys.type
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.AddContactActivity
import com.calnetor.activities.CreateGroupActivity
import com.calnetor.activities.GroupChatActivity
import com.calnetor.activities.NewChatActivity
import com.calnetor.activities.ViewUserProfileActivity
import com.calnetor.models.Group
import com.calnetor.utils.FirebaseUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Group journeys shared by the group tests: three users who are contacts, a group made through the app. */
object GroupFlows {
    class Crew(val owner: Journeys.Account, val b: Journeys.Account, val c: Journeys.Account, val app: AppRunner)

    /** Signs up B and C, then the owner, who adds both as contacts through New chat -> Add contact -> profile. */
    fun crew(): Crew {
        /**
         * B and C sign up first and the owner last, so the runner that comes back is signed in as
         * the owner.
         */
        val b = Journeys.newAccount("Bob B"); Journeys.signUp(b)
        val c = Journeys.newAccount("Cara C"); Journeys.signUp(c)
        val owner = Journeys.newAccount("Ann A")
        val app = Journeys.signUp(owner)
        addContact(app, b); addContact(app, c)
        return Crew(owner, b, c, app)
    }

    /**
     * Each check guards the order of screens, so a wrong turn stops the journey at the screen
     * where it happened.
     */
    fun addContact(app: AppRunner, who: Journeys.Account) {
        click(app.current, R.id.fabNewChat)
        var screen = app.settle()
        check(screen is NewChatActivity)
        shadowOf(screen).clickMenuItem(R.id.action_add_contact)
        screen = app.settle()
        check(screen is AddContactActivity)
        type(screen, R.id.etSearchInput, "@${who.username}")
        click(screen, R.id.btnSmartSearch)
        screen = app.settle()
        check(screen is ViewUserProfileActivity) { "expected profile, got $screen" }
        click(screen, R.id.btnAddContact)
        app.settle()
        // The name dialog is confirmed as it stands, keeping whatever name it offers.
        positive()
        app.settle()
        // Going back to MainActivity lets the next addContact, or a group flow, start from the
        // floating button.
        while (app.current !is MainActivity) app.back()
    }

    /**
     * Tries the framework AlertDialog first and casts anything else to the AppCompat one, so any
     * other dialog type throws ClassCastException.
     */
    fun positive() = (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        ?: (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** Main -> New chat -> New group: picks the named contacts, fills the details dialog and creates. */
    fun createGroup(app: AppRunner, name: String, vararg members: String, photo: Boolean = false): GroupChatActivity {
        click(app.current, R.id.fabNewChat)
        var screen = app.settle()
        shadowOf(screen).clickMenuItem(R.id.action_create_group)
        screen = app.settle()
        check(screen is CreateGroupActivity)
        // Members are picked in the contact list by a substring of their row's text.
        members.forEach { clickRow(screen.findViewById(R.id.rvContacts), it) }
        click(screen, R.id.btnNext)
        app.settle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etGroupName).text = name
        dialog.findViewById<TextView>(R.id.etGroupDescription).text = "About $name"
        if (photo) {
            // The image tap sends ACTION_PICK outside the app, and pickImage answers it at once on
            // the create screen.
            dialog.findViewById<View>(R.id.ivGroupImage).performClick()
            app.settle(100)
            pickImage(app, screen)
        }
        positive()
        // Creating the group finishes off the main thread, so waitFor polls until the group chat
        // is on top.
        return waitFor(app) { app.current as? GroupChatActivity }
    }

    /** Answers the last ACTION_PICK the app sent outside with a small image, as a gallery would (a content Uri). */
    fun pickImage(app: AppRunner, screen: Activity) {
        // app.external holds the intents sent outside the app; the last ACTION_PICK among them is
        // the request being answered.
        val pick = app.external.last { it.action == Intent.ACTION_PICK }
        val out = java.io.ByteArrayOutputStream()
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
        // nanoTime keeps each Uri unique, so several picks in one test register separate
        // suppliers. Each supplier makes a new stream on every call, so the app can open the image
        // more than once.
        val uri = Uri.parse("content://gallery.test/images/${System.nanoTime()}")
        shadowOf(screen.contentResolver).registerInputStreamSupplier(uri) { out.toByteArray().inputStream() }
        // The Uri is delivered as the result of that exact request, as a gallery returns a chosen
        // content Uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Lets main-looper time and real time (uploads run on threads) pass until [probe] answers. */
    fun <T> waitFor(app: AppRunner, probe: () -> T?): T {
        // Runs up to 60 rounds of 300 ms looper time plus 100 ms of real sleep, which is 6 s of
        // wall clock beyond the settles. On timeout the error names the top screen and the last
        // toast.
        repeat(60) {
            app.settle(300)
            probe()?.let { return it }
            Thread.sleep(100)
        }
        error("timed out; on ${app.current}; toast ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
    }

    fun rows(rv: RecyclerView): List<View> {
        // Forces measure and layout at a fixed 1080 by 4000 pixels, so children exist without a
        // real window pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Unlike Ui.texts, this ignores visibility, so hidden text counts too.
     */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row showing [text], scrolled to: a long list binds only the rows near what is shown. */
    fun row(rv: RecyclerView, text: String): View {
        // Scrolls to each position in turn and takes the child bound to exactly that position, so
        // the first position whose row contains the text wins; "Bob" also matches "Bob B".
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            rows(rv).firstOrNull { r -> rv.getChildAdapterPosition(r) == i && texts(r).any { it.contains(text) } }?.let { return it }
        }
        error("no row shows $text")
    }

    fun clickRow(rv: RecyclerView, text: String) { row(rv, text).performClick() }

    /**
     * Reads the task's result directly, which requires the Firestore get to be complete already,
     * since getResult throws otherwise.
     */
    fun group(id: String): Group = FirebaseUtils.firestore.collection("groups").document(id).get().result.toObject(Group::class.java)!!

    fun uid(a: Journeys.Account): String =
        FirebaseUtils.firestore.collection("users").whereEqualTo("username", a.username).get().result.documents[0].id
}

/** Typing at the cursor, as a keyboard does (setText would leave the cursor at the start). */
fun Activity.typeIn(id: Int, s: String) {
    val et = findViewById<android.widget.EditText>(id)
    // selectionStart is -1 when there is no selection, so it is clamped to 0.
    et.text.insert(et.selectionStart.coerceAtLeast(0), s)
}

/**
 * Holds the wall-clock span, in ms, during which ACTION_DOWN was dispatched; it is 0..0 until the
 * first hold.
 */
var downAt = 0L..0L

/** A finger held on [v] for [ms], then lifted. */
fun AppRunner.hold(v: View, ms: Long, whileDown: () -> Unit = {}) {
    // This uptime is the gesture's downTime for both events, as in a real touch stream.
    val t = android.os.SystemClock.uptimeMillis()
    // The range opens just before the press is dispatched and closes just after it, so it covers
    // any currentTimeMillis the press handler reads.
    downAt = System.currentTimeMillis()..System.currentTimeMillis()
    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
    downAt = downAt.first..System.currentTimeMillis()
    whileDown()
    // Advances looper time while the finger is down, which lets long-press handlers fire.
    settle(ms)
    val u = android.os.SystemClock.uptimeMillis()
    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
    // Lets the effects of the lift run.
    settle(100)
}

/** Picks the item named [label] in the latest list dialog. */
fun chooseItem(label: String) {
    val d = ShadowDialog.getLatestDialog()
    val list = (d as? androidx.appcompat.app.AlertDialog)?.listView ?: (d as android.app.AlertDialog).listView
    // Matches the label exactly against the adapter's items; first throws if none matches.
    val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
    // The position is also passed as the item id.
    list.performItemClick(null, i, i.toLong())
}
