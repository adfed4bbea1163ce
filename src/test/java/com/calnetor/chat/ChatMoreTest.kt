/*
 * Covers the rest of the chat screen and the screens around it: pinning and deleting, the
 * selection toolbar, and forwarding to a contact and a group. It also covers text shared in from
 * another app, search, wallpapers, disappearing messages, clearing the chat, home-screen
 * shortcuts, and a message push with its reply and like actions. Tests build on twoUsers, act
 * through the UI or the activity's public toggle, and check both the shown list and the Firestore
 * documents. Some activity results are delivered to the chat by hand because of how the runner
 * stacks screens.
 */
package com.calnetor.chat

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.FloatingChatActivity
import com.calnetor.activities.ForwardMessageActivity
import com.calnetor.activities.WallpaperSelectionActivity
import com.calnetor.services.PushMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatMoreTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Text of the clipboard's first item; the !! fails if nothing has been copied.
     */
    private val clip get() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun pinDeleteAndSelectionToolbar() {
        val p = twoUsers()
        val chat = p.openChat()
        chat.send("one"); chat.send("two")
        val three = p.incoming("three")
        p.app.settle()

        p.tapIn(p.longPress("one"), R.id.btnPin)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.layoutPinnedMessage).visibility)
        assertEquals("one", chat.text(R.id.tvPinnedMessage))
        Journeys.click(chat, R.id.layoutPinnedMessage)
        p.app.settle(300)
        // Tapping the banner jumps to the pinned message; only the not-found toast would show that
        // the jump failed.
        assertNotEquals("Message not found in recent history", ShadowToast.getTextOfLatestToast())
        Journeys.click(chat, R.id.btnUnpin)
        p.confirm()
        assertEquals(View.GONE, chat.findViewById<View>(R.id.layoutPinnedMessage).visibility)

        val two = chat.shown.first { it.message == "two" }.messageId
        p.tapIn(p.longPress("two"), R.id.btnDelete)
        // Delete for Everyone keeps the document and sets deletedForEveryone on it, which is what
        // is checked.
        p.pick("Delete for Everyone")
        p.confirm()
        assertEquals(true, p.msgDoc(two)["deletedForEveryone"])

        // Selection toolbar (entered through the activity's public toggle: no screen gesture enters it).
        val one = chat.shown.first { it.message == "one" }.messageId
        // Toggling a message while no selection is open starts selection mode with that message.
        chat.toggleMessageSelection(one)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.toolbarSelection).visibility)
        Journeys.click(chat, R.id.btnStarSelection)
        p.app.settle()
        assertEquals(listOf(p.myUid), p.msgDoc(one)["starredBy"])
        // Each toolbar action ends selection mode, so the message is toggled again before the next
        // action.
        chat.toggleMessageSelection(one)
        Journeys.click(chat, R.id.btnCopySelection)
        assertEquals("one", clip)
        chat.toggleMessageSelection(one)
        Journeys.click(chat, R.id.btnReplySelection)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.layoutReplyPreview).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.toolbarSelection).visibility)
        chat.toggleMessageSelection(one)
        Journeys.click(chat, R.id.btnDeleteSelection)
        p.confirm()
        assertFalse("one confirmation deletes the selection", chat.shown.any { it.messageId == one })

        p.tapIn(p.longPress("three"), R.id.btnDelete)
        p.pick("Delete for Me")
        p.confirm()
        assertFalse(chat.shown.any { it.messageId == three })
        // Delete for Me leaves the message itself and records a marker at
        // deletedMessages/<myUid>_<messageId>. The chat keeps hiding the message even after new
        // ones arrive.
        assertNotNull(p.db.document("chats/${p.chatId}/deletedMessages/${p.myUid}_$three").get().result.data)
        p.incoming("four"); p.app.settle()
        assertFalse("stays deleted for me", chat.shown.any { it.messageId == three })
    }

    @Test
    fun forwardToContactAndGroupThenShareIn() {
        val p = twoUsers()
        // A contact link, plus a group whose only member is me, give the forward screen one row in
        // each list.
        p.db.collection("contacts").document().set(mapOf("addedByUserId" to p.myUid, "userId" to p.otherUid, "userName" to "Alice Other"))
        p.db.document("groups/g-${p.myUid}").set(mapOf("groupId" to "g-${p.myUid}", "groupName" to "Team", "members" to listOf(p.myUid)))
        val chat = p.openChat()
        chat.send("pass it on")
        p.app.settle()
        p.tapIn(p.longPress("pass it on"), R.id.btnMore)
        p.tapIn(ShadowDialog.getLatestDialog(), R.id.optionForward)
        // The contact is the other user, so one copy lands back in this chat and its last shown
        // message carries isForwarded.
        forwardToAll(p)
        assertEquals(true, chat.shown.last().isForwarded)
        val groupMsgs = p.db.collection("groups/g-${p.myUid}/messages").get().result.documents
        assertEquals("pass it on", groupMsgs.single().getString("message"))

        // An ACTION_SEND with plain text aimed at ForwardMessageActivity, in the form another
        // app's share would arrive.
        p.app.current.startActivity(Intent(Intent.ACTION_SEND).setClass(app, ForwardMessageActivity::class.java)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from another app"))
        p.app.settle()
        forwardToAll(p)
        // The shared text reaches the chat with the other user and becomes its lastMessage.
        assertEquals("from another app", p.chatDoc()["lastMessage"])
    }

    private fun forwardToAll(p: Pair2) {
        val screen = p.app.settle() as ForwardMessageActivity
        // The first row of each list is picked, then the forward button sends to both and must
        // finish the screen.
        for (id in listOf(R.id.rvContacts, R.id.rvGroups)) screen.findViewById<RecyclerView>(id).getChildAt(0).performClick()
        Journeys.click(screen, R.id.fabForward)
        p.app.settle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun searchWallpaperDisappearingClearShortcut() {
        val p = twoUsers()
        val chat = p.openChat()
        chat.send("apples"); chat.send("pears")
        p.app.settle()
        val search = chat.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("APP", false)
        // The filter ignores case, so APP matches apples but not pears; collapsing the search
        // restores both.
        assertEquals(listOf("apples"), chat.shown.map { it.message })
        search.collapseActionView()
        assertEquals(2, chat.shown.size)

        val prefs = app.getSharedPreferences("chat_wallpapers", Context.MODE_PRIVATE)
        shadowOf(chat).clickMenuItem(R.id.action_wallpaper)
        p.tapIn(ShadowDialog.getLatestDialog(), R.id.optionGallery)
        val pickIntent = p.app.external.last()
        assertEquals(Intent.ACTION_PICK, pickIntent.action)
        // The gallery pick comes back as a content URI, which is stored under
        // wallpaper_uri_<chatId>.
        shadowOf(chat).receiveResult(pickIntent, android.app.Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/1")))
        assertEquals("content://media/external/images/1", prefs.getString("wallpaper_uri_${p.chatId}", null))

        shadowOf(chat).clickMenuItem(R.id.action_wallpaper)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optionPrebuilt).performClick()
        shadowOf(app).nextStartedActivity // the runner would open this start twice, the copy without its caller
        val picker = p.app.settle() as WallpaperSelectionActivity
        // The first theme in the picker sets the purple gradient drawable and removes any stored
        // URI.
        picker.findViewById<RecyclerView>(R.id.recyclerViewThemes).getChildAt(0).performClick()
        // The runner hands results to the bottom screen of its stack; the chat gets the picker's result here.
        shadowOf(chat).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        p.app.settle()
        assertEquals(R.drawable.wallpaper_purple_gradient, prefs.getInt("wallpaper_drawable_${p.chatId}", 0))
        assertNull(prefs.getString("wallpaper_uri_${p.chatId}", null))

        shadowOf(chat).clickMenuItem(R.id.action_wallpaper)
        p.tapIn(ShadowDialog.getLatestDialog(), R.id.optionRemove)
        // Remove drops the drawable, so the missing key reads back as the default 0.
        assertEquals(0, prefs.getInt("wallpaper_drawable_${p.chatId}", 0))

        shadowOf(chat).clickMenuItem(R.id.action_disappearing_messages)
        p.pick("24 Hours")
        // 24 Hours is stored in seconds: 24 × 3600 = 86400.
        assertEquals(86400L, p.chatDoc()["disappearingDuration"])
        chat.send("vanishing")
        p.app.settle()
        val expiry = chat.shown.first { it.message == "vanishing" }.expiryTime
        // Expiry is in milliseconds. 86,000,000 ms is 400 seconds short of a day, so a full
        // 24-hour expiry set at send time passes with room to spare.
        assertTrue(expiry > System.currentTimeMillis() + 86_000_000L)

        shadowOf(chat).clickMenuItem(R.id.action_clear_chat)
        p.confirm()
        assertTrue(chat.shown.isEmpty())

        shadowOf(chat).clickMenuItem(R.id.action_add_shortcut)
        p.app.settle()
        val pinned = app.getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts
        // The pinned shortcut's id is the other user's uid plus _pin, and its intent carries that
        // uid as userId.
        assertTrue(pinned.any { it.id == p.otherUid + "_pin" && it.intent!!.getStringExtra("userId") == p.otherUid })
    }

    @Test
    fun messagePushNotificationRepliesLikesAndOpensFloatingChat() {
        val p = twoUsers()
        p.openChat().send("hello")
        p.app.settle()
        // A push sent as if from the other user must produce exactly one notification, titled with
        // the sender's name.
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundleOf(
            "type" to "message", "chatId" to p.chatId, "senderId" to p.otherUid, "senderName" to "Alice Other", "text" to "hello")))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val note = notifications.allNotifications.single()
        assertEquals("Alice Other", note.extras.getString(Notification.EXTRA_TITLE))
        val (reply, like) = note.actions
        // An empty reply and then quick reply go through the inline-reply action. Only the second
        // shows in the chat, so a blank reply sends nothing.
        for (text in listOf("", "quick reply")) reply.actionIntent.send(app, 0, Intent().also {
            android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, it, bundleOf("key_text_reply" to text))
        })
        // Like sends 👍 to the same chat.
        like.actionIntent.send()
        // The content intent opens FloatingChatActivity, whose message list must be laid out with
        // a non-zero size.
        note.contentIntent.send()
        val floating = p.app.settle() as FloatingChatActivity
        assertEquals(listOf("hello", "quick reply", "👍"), floating.shown.map { it.message })
        floating.findViewById<android.view.View>(R.id.recyclerViewMessages).run { assertTrue(width > 0 && height > 0) }
        // Replies go to the sender, so the newest message's receiverId is the other user.
        assertEquals(p.otherUid, floating.shown.last().receiverId)
        // Acting on the notification removed it.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
