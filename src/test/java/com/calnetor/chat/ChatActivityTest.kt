/*
 * Covers ChatActivity between two signed-up users. It tests opening a chat, live status and
 * typing, read receipts, sending text and links, blocking and voice notes. It also tests
 * reactions, replies, copy, star, edit, selection and inbound image shares. Each test gets its
 * pair from twoUsers and opens the chat. It then either acts on the screen or writes the other
 * side's data straight into Firestore or the Realtime Database, and reads the outcome back from
 * the shown list or the documents. settle calls between steps let listeners deliver, so each
 * assertion after a write assumes the app has caught up.
 */
package com.calnetor.chat

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.models.MessageType
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun openLiveTypingReceiptsAndLastSeen() {
        val p = twoUsers()
        // The intent carries no extras, so the chat must finish and leave MainActivity on top.
        p.app.current.startActivity(Intent(app, ChatActivity::class.java))
        assertTrue("no userId: the chat closes", p.app.settle() is MainActivity)

        // Sets lastSeen to two hours before now, 2 × 3,600,000 ms, which the header must render as
        // Last seen 2 hours ago.
        com.calnetor.utils.FirebaseUtils.database.getReference("status").child(p.otherUid)
            .setValue(mapOf("isOnline" to false, "lastSeen" to System.currentTimeMillis() - 2 * 3_600_000L))
        var chat = p.openChat()
        assertEquals("Last seen 2 hours ago", chat.text(R.id.tvReceiverStatus))
        chat.send("hello Alice")
        Thread.sleep(5) // the reply comes later than the message it answers
        val first = p.incoming("hi Bob")
        p.app.settle()
        assertEquals(listOf("hello Alice", "hi Bob"), chat.shown.map { it.message })
        // The reply arrives while the chat is open with receipts on, so it is marked READ.
        assertEquals("READ", p.msgDoc(first)["status"])

        // Typing state lives at chats/<chatId>/typing/<uid>; a true flag with a fresh timestamp
        // shows typing... in the header.
        p.db.document("chats/${p.chatId}/typing/${p.otherUid}").set(mapOf("isTyping" to true, "timestamp" to System.currentTimeMillis()))
        p.app.settle(200)
        assertEquals("typing...", chat.text(R.id.tvReceiverStatus))
        p.db.document("chats/${p.chatId}/typing/${p.otherUid}").set(mapOf("isTyping" to false, "timestamp" to System.currentTimeMillis()))

        // Read receipts off on my side: the next message stays SENT.
        p.db.document("users/${p.myUid}").update("readReceiptsEnabled", false)
        // Receipts are now off in my own user document, so this incoming message stays SENT even
        // though the chat is open.
        val second = p.incoming("still there?")
        p.app.settle()
        assertEquals("SENT", p.msgDoc(second)["status"])

        // The other user hides last seen; the chat opened again shows none.
        p.db.document("users/${p.otherUid}").update("privacyLastSeen", "Nobody")
        p.backToMain()
        chat = p.openChat()
        // With privacyLastSeen set to Nobody, the status line is hidden rather than just emptied.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.tvReceiverStatus).visibility)
        assertEquals(3, chat.shown.size)
    }

    @Test
    fun sendTextSoundLinkAndBlock() {
        val p = twoUsers()
        val chat = p.openChat()
        var players = 0
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        chat.send("   ")
        p.app.settle()
        assertTrue(chat.shown.isEmpty())

        chat.send("first")
        p.app.settle()
        assertEquals("first", p.chatDoc()["lastMessage"])
        assertEquals(1L, (p.chatDoc()["unreadCount"] as Map<*, *>)[p.otherUid])
        assertTrue("send sound played", players > 0)

        // Turning off message_sent_sound in the default preferences silences the next send, so no
        // player is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("message_sent_sound", false).commit()
        players = 0
        chat.send("second")
        p.app.settle()
        assertEquals(2L, (p.chatDoc()["unreadCount"] as Map<*, *>)[p.otherUid])
        assertEquals(0, players)

        // The page of a link cannot be reached here: the message goes out without a preview.
        chat.send("see http://127.0.0.1:9/page")
        // Waits on a condition rather than a fixed settle, because the preview fetch has to fail
        // before the message shows.
        p.waitFor { chat.shown.size == 3 }
        assertEquals("http://127.0.0.1:9/page", chat.shown[2].linkUrl)
        assertEquals("", chat.shown[2].linkTitle)

        // A block written by me, with no screen action, must hide the input and refuse the next
        // send with a toast.
        p.db.collection("blocks").document().set(mapOf("blockedBy" to p.myUid, "blockedUser" to p.otherUid))
        p.app.settle()
        assertEquals(View.GONE, chat.findViewById<View>(R.id.messageInputLayout).visibility)
        chat.send("refused")
        p.app.settle()
        assertEquals("Cannot send message while blocked", ShadowToast.getTextOfLatestToast())
        assertEquals(3, chat.shown.size)
    }

    @Test
    fun voiceMessageRecordUploadPlay() {
        val p = twoUsers()
        val chat = p.openChat()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = chat.findViewById<View>(R.id.btnMicrophone)
        // Taken before the press. The recorder names its file after its start time, which the test
        // cannot read. The loop below therefore writes a 2048-byte file for every millisecond from
        // here until after the press, and one of them is the recorder's output.
        val before = System.currentTimeMillis()
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals("Recording started...", ShadowToast.getTextOfLatestToast())
        // The microphone: what it hears lands in the recorder's output file (named by the time it began).
        for (t in before..System.currentTimeMillis()) java.io.File(app.cacheDir, "voice_$t.3gp").writeBytes(ByteArray(2048) { it.toByte() })
        // Held for over a second so audioDuration comes out at least 1.
        Thread.sleep(1100)
        p.app.settle(1100)
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // Releasing stops the recording and uploads it; the wait ends once an AUDIO message shows.
        p.waitFor { chat.shown.any { it.type == MessageType.AUDIO } }
        val voice = chat.shown.single()
        assertTrue(voice.audioUrl.startsWith("http"))
        assertTrue(voice.audioDuration >= 1)

        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; this gives the uploaded URL 3000 ms of audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.audioUrl), ShadowMediaPlayer.MediaInfo(3000, 0))
        p.row("").findViewById<View>(R.id.btnPlayPause).performClick()
        p.app.settle(500)
        val button = p.row("").findViewById<android.widget.ImageButton>(R.id.btnPlayPause)
        assertEquals(R.drawable.ic_pause, shadowOf(button.drawable).createdFromResId)
    }

    @Test
    fun emojiReplyReactCopyStarEdit() {
        val p = twoUsers()
        val chat = p.openChat()
        chat.send("mine")
        val theirs = p.incoming("theirs")
        p.app.settle()

        Journeys.click(chat, R.id.btnEmoji)
        p.app.settle(300)
        // The tapped cell is the first child whose view type is 1. The only check is that the
        // input is no longer empty afterward.
        val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvEmojis)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { grid.getChildViewHolder(it).itemViewType == 1 }.performClick()
        assertTrue(chat.text(R.id.etMessage).isNotEmpty())
        chat.findViewById<android.widget.EditText>(R.id.etMessage).setText("")

        p.tapIn(p.longPress("theirs"), R.id.btnReply)
        assertEquals("theirs", chat.text(R.id.tvReplyMessagePreview))
        chat.send("answer")
        p.app.settle()
        assertEquals(theirs, chat.shown.first { it.message == "answer" }.replyToMessageId)

        // A double tap toggles a heart reaction: the first one sets it under my uid, and the
        // second removes it.
        p.doubleTap("theirs")
        assertEquals("❤️", (p.msgDoc(theirs)["reactions"] as Map<*, *>)[p.myUid])
        p.doubleTap("theirs")
        assertNull("the same reaction again takes it off", (p.msgDoc(theirs)["reactions"] as Map<*, *>)[p.myUid])
        p.tapIn(p.longPress("theirs"), R.id.emojiThumbsUp)
        assertEquals("👍", (p.msgDoc(theirs)["reactions"] as Map<*, *>)[p.myUid])
        p.tapIn(p.longPress("theirs"), R.id.btnMoreEmojis)
        p.pick("🔥")
        assertEquals("🔥", (p.msgDoc(theirs)["reactions"] as Map<*, *>)[p.myUid])

        p.tapIn(p.longPress("mine"), R.id.btnCopy)
        assertEquals("mine", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        val mine = chat.shown.first { it.message == "mine" }.messageId
        p.tapIn(p.longPress("mine"), R.id.btnMore)
        p.tapIn(ShadowDialog.getLatestDialog(), R.id.optionStar)
        // starredBy lists the uids that starred the message, so one star from me gives exactly
        // [myUid].
        assertEquals(listOf(p.myUid), p.msgDoc(mine)["starredBy"])

        p.tapIn(p.longPress("mine"), R.id.btnMore)
        p.tapIn(ShadowDialog.getLatestDialog(), R.id.optionEdit)
        // Edit puts the old text in the input, and the next send updates that same message in
        // place and sets isEdited.
        assertEquals("mine", chat.text(R.id.etMessage))
        chat.send("mine, edited")
        p.app.settle()
        assertEquals("mine, edited", p.msgDoc(mine)["message"])
        assertEquals(true, p.msgDoc(mine)["isEdited"])
    }

    @Test
    fun selectAndStarImageShare() {
        val p = twoUsers()
        val chat = p.openChat()
        chat.send("one"); p.app.settle()
        chat.send("two"); p.app.settle()
        p.incoming("three"); p.app.settle()

        // More -> Select starts selection with that message; taps add and remove others.
        p.tapIn(p.longPress("one"), R.id.btnMore)
        p.tapIn(ShadowDialog.getLatestDialog(), R.id.optionSelect)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.toolbarSelection).visibility)
        // two is added, and three is added and then removed again, leaving one and two selected.
        p.tap("two"); p.tap("three"); p.tap("three")
        assertEquals("2", chat.text(R.id.tvSelectionCount))
        Journeys.click(chat, R.id.btnStarSelection); p.app.settle()
        val ids = chat.shown.filter { it.message in listOf("one", "two") }.map { it.messageId }
        ids.forEach { assertEquals(listOf(p.myUid), p.msgDoc(it)["starredBy"]) }
        assertTrue(chat.shown.single { it.message == "three" }.starredBy.isEmpty())
        assertEquals(View.GONE, chat.findViewById<View>(R.id.toolbarSelection).visibility)

        // Another app shares an image: the system finds the share screen through the manifest.
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/7"))
        // The share intent names no class, so the launch is resolved through the manifest's intent
        // filters.
        assertTrue(com.calnetor.AppRunner().launch(share) is com.calnetor.activities.ForwardMessageActivity)
        assertEquals("Sharing images directly is coming soon! Please share inside the app.", ShadowToast.getTextOfLatestToast())
    }
}
