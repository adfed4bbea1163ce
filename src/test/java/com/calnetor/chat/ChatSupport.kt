/*
 * Drives the chat screen under Robolectric for two freshly signed-up users. twoUsers creates both
 * accounts and leaves the runner signed in as the second. Pair2 writes messages straight into the
 * shared Firestore chat and reads them back, and the extension functions find a message row and
 * press it with timed touch events. Every gesture helper ends with app.settle, so dialogs and
 * Firestore listeners have run before the caller asserts; longPress returns the sheet it opened,
 * and tapIn then clicks into that sheet.
 */
package com.calnetor.chat

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.ViewUserProfileActivity
import com.calnetor.models.Message
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date
import java.util.UUID

/** Two users made through sign-up; the runner is signed in as "me" and "other" is the chat partner. */
class Pair2(val otherUid: String, val myUid: String, val app: AppRunner) {
    /**
     * Example: uids "b9" and "a3" give "a3_b9", whichever of them is me.
     */
    val chatId get() = if (myUid < otherUid) "${myUid}_$otherUid" else "${otherUid}_$myUid"
    val db get() = FirebaseUtils.firestore
    fun chatDoc() = db.collection("chats").document(chatId).get().result.data!!
    fun msgDoc(id: String) = db.collection("chats").document(chatId).collection("messages").document(id).get().result.data!!

    /** A message written by the other user's device (or by me, [ageMs] ago). */
    fun incoming(text: String, ageMs: Long = 0, fromMe: Boolean = false, expiry: Long = 0): String {
        val id = UUID.randomUUID().toString()
        // fromMe swaps sender and receiver; the timestamp is now minus ageMs, and an expiry of 0
        // is the default for a message that does not expire.
        val m = Message(messageId = id, senderId = if (fromMe) myUid else otherUid, receiverId = if (fromMe) otherUid else myUid,
            message = text, timestamp = Date(System.currentTimeMillis() - ageMs), expiryTime = expiry)
        db.collection("chats").document(chatId).collection("messages").document(id).set(m)
        return id
    }

    /** From the screen on top: the other user's profile, then its Message button. */
    fun openChat(): ChatActivity {
        app.current.startActivity(Intent(app.current, ViewUserProfileActivity::class.java).putExtra("userId", otherUid))
        Journeys.click(app.settle(), R.id.btnMessage)
        // The cast throws if the Message button did not lead to the chat screen.
        return app.settle() as ChatActivity
    }

    /** Back until the chat list (the runner may hold a screen twice). */
    fun backToMain(): android.app.Activity {
        repeat(4) { if (app.current is com.calnetor.MainActivity) return app.current; app.back() }
        return app.current
    }

    /** Lets other threads (uploads, link fetches) finish while the main looper runs. */
    fun waitFor(cond: () -> Boolean) {
        // Up to 100 rounds of a 100 ms sleep plus a 100 ms settle; after that the check throws an
        // IllegalStateException naming the latest toast.
        repeat(100) { if (cond()) return; Thread.sleep(100); app.settle(100) }
        check(cond()) { "condition never met; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}" }
    }
}

fun twoUsers(): Pair2 {
    // Order matters: the other user's uid is read before the second sign-up replaces the signed-in
    // user.
    Journeys.signUp(Journeys.newAccount("Alice Other"))
    val otherUid = FirebaseAuth.getInstance().currentUser!!.uid
    val app = Journeys.signUp(Journeys.newAccount("Bob Me"))
    return Pair2(otherUid, FirebaseAuth.getInstance().currentUser!!.uid, app)
}

fun ChatActivity.send(text: String) {
    Journeys.type(this, R.id.etMessage, text)
    Journeys.click(this, R.id.btnSend)
}

/**
 * Read from the adapter rather than the views, so it covers rows that are not laid out.
 */
val ChatActivity.shown: List<Message>
    get() = (0 until messagesAdapter.itemCount).map { messagesAdapter.getMessageAt(it) }

fun ChatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The row of the message list that shows [text]. */
fun Pair2.row(text: String): View {
    val chat = app.current as ChatActivity
    val rv = chat.findViewById<RecyclerView>(R.id.recyclerViewMessages)
    // An unknown text gives -1, and the !! below then throws.
    val i = chat.shown.indexOfFirst { it.message == text }
    rv.scrollToPosition(i)
    app.settle(100)
    return rv.layoutManager!!.findViewByPosition(i)!!
}

private fun touch(view: View, action: Int, down: Long) =
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10f, 10f, 0))

private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Presses a message row until the long press fires; returns the sheet it opens. */
fun Pair2.longPress(text: String): android.app.Dialog {
    val v = row(text)
    val down = SystemClock.uptimeMillis()
    // The 1000 ms hold on the main looper clock runs past the long-press timeout before the up
    // arrives.
    touch(v, MotionEvent.ACTION_DOWN, down); idle(1000); touch(v, MotionEvent.ACTION_UP, down)
    app.settle(200)
    return ShadowDialog.getLatestDialog()
}

fun Pair2.tap(text: String) {
    val v = row(text)
    val down = SystemClock.uptimeMillis()
    touch(v, MotionEvent.ACTION_DOWN, down); idle(50); touch(v, MotionEvent.ACTION_UP, down)
    app.settle(500)
}

fun Pair2.doubleTap(text: String) {
    val v = row(text)
    var down = SystemClock.uptimeMillis()
    // The short 60 ms gap keeps the second press close behind the first, so the two presses count
    // as one double tap.
    touch(v, MotionEvent.ACTION_DOWN, down); idle(50); touch(v, MotionEvent.ACTION_UP, down); idle(60)
    down = SystemClock.uptimeMillis()
    touch(v, MotionEvent.ACTION_DOWN, down); idle(50); touch(v, MotionEvent.ACTION_UP, down)
    app.settle(500)
}

fun Pair2.tapIn(dialog: android.app.Dialog, id: Int) { dialog.findViewById<View>(id).performClick(); app.settle(300) }

/** Picks the item labelled [label] in the latest list dialog. */
fun Pair2.pick(label: String) {
    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    // first throws NoSuchElementException when no item's toString equals the label.
    list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }, 0)
    app.settle(300)
}

fun Pair2.confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    app.settle(300)
}
