/*
 * Runs a three-member group chat through its UI and checks Firestore after each step: plain text,
 * an @mention, a reply, an edit, a pin, a voice note from a held microphone, an emoji and a
 * gallery image. messages() rereads the group's message subcollection sorted by timestamp, so
 * first() is the oldest message and last() the newest. group(id).lastMessage is the preview the
 * group keeps for its newest message. Steps that upload files are polled with waitFor because they
 * finish on other threads.
 */
package com.calnetor.groups

import android.Manifest
import android.view.View
import android.widget.TextView
import com.calnetor.Journeys.click
import com.calnetor.R
import com.calnetor.activities.ViewGroupProfileActivity
import com.calnetor.groups.GroupFlows.group
import com.calnetor.groups.GroupFlows.row
import com.calnetor.groups.GroupFlows.waitFor
import com.calnetor.models.Message
import com.calnetor.models.MessageType
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GroupChatTest {
    @Test
    fun sendReplyEditMentionPinAndVoice() {
        val crew = GroupFlows.crew()
        val app = crew.app
        val chat = GroupFlows.createGroup(app, "Chatters", crew.b.name, crew.c.name)
        val id = chat.intent.getStringExtra("groupId")!!
        val rv = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvMessages)
        fun messages() = FirebaseUtils.firestore.collection("groups").document(id).collection("messages")
            .get().result.documents.map { it.toObject(Message::class.java)!! }.sortedBy { it.timestampDate }

        // typeIn inserts text at the cursor, which the mention step below relies on.
        chat.typeIn(R.id.etMessage, "Hello all"); click(chat, R.id.btnSend); app.settle()
        assertEquals("Hello all", group(id).lastMessage)

        // @mention: typing "@" and part of a name lists matching members; a tap inserts the handle.
        chat.typeIn(R.id.etMessage, "@Bo"); app.settle(100)
        val mentions = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvMentions)
        assertEquals(View.VISIBLE, mentions.visibility)
        // The tap replaces "@Bo" with the member's handle followed by a space, since "welcome"
        // typed after it is stored as "@handle welcome".
        GroupFlows.clickRow(mentions, crew.b.name)
        chat.typeIn(R.id.etMessage, "welcome")
        click(chat, R.id.btnSend); app.settle()
        assertEquals("@${crew.b.username} welcome", messages().last().message)

        // Reply to the first message through its long-press menu.
        app.hold(row(rv, "Hello all"), 800); chooseItem("Reply"); app.settle(100)
        chat.typeIn(R.id.etMessage, "a reply"); click(chat, R.id.btnSend); app.settle()
        // The reply targets the oldest message, so the newest message's replyToMessageId must
        // equal that message's id.
        val first = messages().first()
        assertEquals(first.messageId, messages().last().replyToMessageId)

        // Edit, then pin.
        app.hold(row(rv, "a reply"), 800); chooseItem("Edit"); app.settle(100)
        // Edit puts the message back in the input. Replacing the text and sending saves the
        // change, and because this is the newest message the group's preview changes too.
        chat.findViewById<TextView>(R.id.etMessage).text = "an edited reply"
        click(chat, R.id.btnSend); app.settle()
        assertEquals("an edited reply", messages().last().message)
        assertEquals("an edited reply", group(id).lastMessage)
        // Pinning shows a bar above the chat holding the pinned message's text.
        app.hold(row(rv, "Hello all"), 800); chooseItem("Pin"); app.settle()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.layoutPinnedMessage).visibility)
        assertEquals("Hello all", chat.findViewById<TextView>(R.id.tvPinnedMessage).text.toString())

        // Voice: held microphone; the host has no microphone, so the test fills the recorder's file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.hold(chat.findViewById(R.id.btnMicrophone), 1000) {
            Thread.sleep(1300) // the recorder times the clip by the wall clock
            // The recorder's file is named by the wall-clock time of the press.
            downAt.forEach { File(chat.cacheDir, "voice_$it.3gp").writeBytes(ByteArray(2048) { 1 }) }
        }
        // The voice upload finishes on another thread, so the audio message is polled for; its
        // preview starts with the microphone emoji.
        val voice = waitFor(app) { messages().lastOrNull { it.type == MessageType.AUDIO } }
        assertTrue(voice.audioUrl.startsWith("http"))
        assertTrue(group(id).lastMessage.startsWith("🎤"))

        // An emoji from the chat's emoji sheet, then an image from the gallery.
        click(chat, R.id.btnEmoji); app.settle(300)
        // The emoji sheet is a dialog. Tapping the first laid-out child whose view type is 1 puts
        // that emoji into the input.
        val grid = ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvEmojis)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { grid.getChildViewHolder(it).itemViewType == 1 }.performClick()
        val emoji = chat.findViewById<TextView>(R.id.etMessage).text.toString()
        click(chat, R.id.btnSend); app.settle()
        assertTrue(emoji.isNotEmpty() && messages().last().message == emoji)
        // Attach sends the ACTION_PICK request that pickImage answers with a small PNG.
        click(chat, R.id.btnAttach); app.settle(100)
        GroupFlows.pickImage(app, chat)
        assertTrue(waitFor(app) { messages().lastOrNull { it.type == MessageType.IMAGE } }.imageUrl.startsWith("http"))
        assertEquals("📷 Photo", group(id).lastMessage)

        // The toolbar shows name and member count and opens the group profile.
        assertEquals("Chatters", chat.findViewById<TextView>(R.id.tvGroupName).text.toString())
        assertEquals("3 members", chat.findViewById<TextView>(R.id.tvGroupMembers).text.toString())
        click(chat, R.id.toolbar)
        assertTrue(app.settle() is ViewGroupProfileActivity)
    }
}
