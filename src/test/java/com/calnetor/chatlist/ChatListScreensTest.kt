/*
 * Exercises the chat list's screens end to end for users made through sign-up, with the other
 * user's side written directly into Firestore or the Realtime Database. One test manages folders
 * (blank-name rejection, create, rename, assign a chat, delete) and checks that the tab strip and
 * the list follow. The other covers starred messages, presence, the in-app message banner with
 * quick reply, an incoming call, bottom navigation, the back-to-exit toast and log out. Each test
 * gets its people from newPerson and sendThroughLink, then logs in as Alice on a fresh runner, and
 * app.settle drains pending work before each assertion.
 */
package com.calnetor.chatlist

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.ManageFoldersActivity
import com.calnetor.activities.StarredMessagesActivity
import com.calnetor.chatlist.ChatListSupport.await
import com.calnetor.chatlist.ChatListSupport.chatId
import com.calnetor.chatlist.ChatListSupport.mainRows
import com.calnetor.chatlist.ChatListSupport.newPerson
import com.calnetor.chatlist.ChatListSupport.positive
import com.calnetor.chatlist.ChatListSupport.row
import com.calnetor.chatlist.ChatListSupport.rows
import com.calnetor.chatlist.ChatListSupport.sendThroughLink
import com.calnetor.chatlist.ChatListSupport.top
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.InAppNotificationManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FieldValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatListScreensTest {
    @Before fun once() {
        InAppNotificationManager.stopListening() // a fresh process: the banner listens for whoever signs in next
    }

    /**
     * Tabs in display order, read from the MainActivity on top, so the helper still works after
     * screens above it close.
     */
    private fun tabs(app: AppRunner) = top<MainActivity>(app).findViewById<TabLayout>(R.id.tabLayoutFolders).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!! } }

    private fun folderDialog(app: AppRunner, name: String) {
        // Fills the folder name field in the latest dialog and confirms.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editText).setText(name)
        positive(app)
    }

    @Test
    fun manageFoldersCreatesRenamesAssignsAndDeletes() {
        val alice = newPerson("Alice Folder")
        val bob = newPerson("Bob Folder")
        sendThroughLink(bob, alice, "hi")
        val app = Journeys.logIn(alice.account)
        shadowOf(app.settle(500)).clickMenuItem(R.id.action_manage_folders)
        val screen = app.settle(500) as ManageFoldersActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewFolders)
        Journeys.click(screen, R.id.btnCreateFolder); app.settle(200)
        // Whitespace only is rejected with a toast, so no folder is made.
        folderDialog(app, "  ")
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast())
        Journeys.click(screen, R.id.btnCreateFolder); app.settle(200)
        folderDialog(app, "Work")
        row(app, list, "Work").findViewById<View>(R.id.btnEditFolder).performClick(); app.settle(200)
        folderDialog(app, "Job")
        // Only the first text of each row is compared: a single folder, now called Job.
        assertEquals(listOf(listOf("Job")), rows(app, list).map { it.take(1) })

        row(app, list, "Job").findViewById<View>(R.id.btnManageChats).performClick()
        app.settle(500)
        val pick = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val labels = (0 until pick.listView.adapter.count).map { pick.listView.adapter.getItem(it).toString() }
        // The picker lists every chat, including the built-in CalneTor Team one.
        assertTrue(labels.toString(), "Bob Folder" in labels && "CalneTor Team" in labels)
        pick.listView.performItemClick(null, labels.indexOf("Bob Folder"), 0)
        positive(app)
        app.back()
        tabs(app).first { it.text == "Job" }.select()
        app.settle(200)
        // The Job tab filters the list to the one chat assigned to it.
        assertEquals(listOf("Bob Folder"), mainRows(app).map { it.first() })

        shadowOf(top<MainActivity>(app)).clickMenuItem(R.id.action_manage_folders)
        val again = app.settle(500)
        row(app, again.findViewById(R.id.recyclerViewFolders), "Job").findViewById<View>(R.id.btnDeleteFolder).performClick()
        app.settle(200)
        positive(app)
        app.back()
        // With Job deleted, only the built-in folders remain and the list falls back to All.
        assertEquals(listOf("All", "Personal", "Groups", "Unread", "Starred"), tabs(app).map { it.text })
        assertTrue(tabs(app)[0].isSelected)
    }

    @Test
    fun starredBannerCallPresenceMenuNavigationAndBack() {
        val alice = newPerson("Alice Screens")
        val bob = newPerson("Bob Screens")
        sendThroughLink(bob, alice, "star me")
        val chat = chatId(alice.uid, bob.uid)
        val messages = FirebaseUtils.firestore.collection("chats").document(chat).collection("messages")
        val starred = await(messages.get()).documents.single()
        // Stars the message for Alice by adding her uid to its starredBy array.
        await(starred.reference.update("starredBy", FieldValue.arrayUnion(alice.uid)))

        val app = Journeys.logIn(alice.account)
        var main = app.settle(500) as MainActivity
        // Bob's presence is set in the Realtime Database under status/<uid>; the online dot on his
        // row must become visible.
        FirebaseUtils.database.getReference("status").child(bob.uid).setValue(mapOf("isOnline" to true))
        app.settle(200)
        assertEquals(View.VISIBLE, row(app, main.findViewById(R.id.recyclerViewMain), "Bob Screens").findViewById<View>(R.id.viewOnlineIndicator).visibility)

        // Starred: listed, and a tap opens the chat at the message
        shadowOf(main).clickMenuItem(R.id.action_starred)
        val star = app.settle(1000) as StarredMessagesActivity
        val item = row(app, star.findViewById(R.id.recyclerViewStarred), "star me")
        val t = android.os.SystemClock.uptimeMillis()
        // A real down/up pair 50 ms apart, sent as touch events rather than through performClick.
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        val opened = app.settle(1000) as ChatActivity
        assertEquals(bob.uid, opened.intent.getStringExtra("userId"))
        // Leaves the chat and then the starred screen, back to the list.
        app.back(); app.back()

        // Banner: a new message from Bob arrives as his device writes it; quick reply, then tap to open
        fun bobWrites(text: String) = await(FirebaseUtils.firestore.collection("chats").document(chat).update(mapOf(
            "lastMessage" to text, "lastMessageTime" to java.util.Date(), "lastMessageSenderId" to bob.uid, "unreadCount.${alice.uid}" to FieldValue.increment(1))))
        bobWrites("are you there?")
        app.settle(500)
        var banner = main.findViewById<View>(R.id.notificationCard)
        // The banner shows Bob's name and his latest text.
        assertTrue(app.visibleTexts(banner).containsAll(listOf("Bob Screens", "are you there?")))
        banner.findViewById<View>(R.id.btnReplyAction).performClick()
        banner.findViewById<EditText>(R.id.etQuickReply).setText("yes!")
        banner.findViewById<View>(R.id.btnSendQuickReply).performClick()
        app.settle(1000)
        // Quick reply stores a real message from Alice and moves the chat's lastMessage.
        assertEquals("yes!", await(FirebaseUtils.firestore.collection("chats").document(chat).get()).getString("lastMessage"))
        assertTrue(await(messages.get()).documents.any { it.getString("message") == "yes!" && it.getString("senderId") == alice.uid })
        bobWrites("ok")
        app.settle(500)
        // Tapping the banner body opens the chat with Bob.
        main.findViewById<View>(R.id.notificationCard).findViewById<View>(R.id.layoutMainContent).performClick()
        assertEquals(bob.uid, (app.settle(1000) as ChatActivity).intent.getStringExtra("userId"))
        app.back()

        // Incoming call while on the list
        val call = com.calnetor.models.Call(callId = "call-" + alice.uid, callerId = bob.uid, callerName = "Bob Screens", receiverId = alice.uid)
        // Writing a calls document addressed to Alice is enough to bring up the ringing screen.
        await(FirebaseUtils.firestore.collection("calls").document(call.callId).set(call))
        val ringing = app.settle(500)
        assertEquals("VoiceCallActivity", ringing.javaClass.simpleName)
        // The call screen is addressed back to the caller and flagged as incoming.
        assertEquals(listOf(bob.uid, true), listOf(ringing.intent.getStringExtra("receiver_id"), ringing.intent.getBooleanExtra("is_incoming", false)))
        ringing.finish()
        main = app.settle(500) as MainActivity

        // Bottom navigation and menu
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Each bottom tab opens its screen; after that screen finishes, Home is selected again.
        for ((id, screen) in listOf(R.id.nav_status to "StatusActivity", R.id.nav_calls to "CallHistoryActivity", R.id.nav_settings to "SettingsActivity")) {
            nav.findViewById<View>(id).performClick()
            assertEquals(screen, app.settle(500).javaClass.simpleName)
            app.current.finish(); app.settle(300)
            assertEquals(R.id.nav_home, nav.selectedItemId)
        }
        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals("SettingsActivity", app.settle(500).javaClass.simpleName)
        app.current.finish(); app.settle(300)

        // Back once warns, twice leaves; log out goes to the account switcher
        app.back()
        // One back press only warns, and main stays open.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertTrue(!main.isFinishing)
        shadowOf(main).clickMenuItem(R.id.action_logout)
        assertEquals("AccountSwitchingActivity", app.settle(500).javaClass.simpleName)
        // Log out clears the Firebase user and shows the account switcher.
        assertNull(FirebaseUtils.getCurrentUserId())
    }
}
