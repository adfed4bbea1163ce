/*
 * Tests the long-press options of chat rows on the main list through rowOption's item indexes: 0
 * pins or unpins, 1 archives, 2 locks and 3 removes a group. The first test checks pin ordering,
 * the folder tabs, search and leaving a group. The second moves a chat to the archived and locked
 * screens and back, with the locked screen behind a biometric prompt answered through
 * ShadowBiometricPrompt. Both assert on the first visible text of every row, read after
 * app.settle.
 */
package com.calnetor.chatlist

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.ArchivedChatsActivity
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.LockedChatsActivity
import com.calnetor.chatlist.ChatListSupport.mainRows
import com.calnetor.chatlist.ChatListSupport.newGroup
import com.calnetor.chatlist.ChatListSupport.newPerson
import com.calnetor.chatlist.ChatListSupport.positive
import com.calnetor.chatlist.ChatListSupport.row
import com.calnetor.chatlist.ChatListSupport.rowOption
import com.calnetor.chatlist.ChatListSupport.rows
import com.calnetor.chatlist.ChatListSupport.sendThroughLink
import com.calnetor.chatlist.ChatListSupport.top
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class ChatRowActionsTest {

    /**
     * The first visible text of a row is its chat or group name.
     */
    private fun names(app: AppRunner) = mainRows(app).map { it.first() }

    /**
     * Selects the tab titled with the given name and returns the names the list then shows.
     */
    private fun folder(app: AppRunner, name: String): List<String> {
        val tabs = top<MainActivity>(app).findViewById<TabLayout>(R.id.tabLayoutFolders)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == name }.select()
        app.settle(200)
        return names(app)
    }

    @Test
    fun pinOrdersFirstFoldersFilterSearchMatchesAndDeleteLeaves() {
        val alice = newPerson("Alice Pin")
        val bob = newPerson("Bob Pin")
        val carol = newPerson("Carol Pin")
        sendThroughLink(bob, alice, "from bob")
        newGroup("Pin Group", carol, alice, bob)
        sendThroughLink(carol, alice, "from carol")

        val app = Journeys.logIn(alice.account)
        app.settle(1000)
        val list = top<MainActivity>(app).findViewById<RecyclerView>(R.id.recyclerViewMain)
        // Newest activity first: Carol's message follows the group's creation, which follows Bob's
        // message.
        assertEquals(listOf("Carol Pin", "Pin Group", "Bob Pin", "CalneTor Team"), names(app))

        rowOption(app, list, "Bob Pin", 0)
        // Pinning moves Bob above newer chats.
        assertEquals(listOf("Bob Pin", "Carol Pin", "Pin Group", "CalneTor Team"), names(app))
        assertEquals(listOf("Pin Group"), folder(app, "Groups"))
        assertEquals(listOf("Bob Pin", "Carol Pin", "CalneTor Team"), folder(app, "Personal"))
        // The Unread tab keeps every one-to-one chat but not the group.
        assertEquals(listOf("Bob Pin", "Carol Pin", "CalneTor Team"), folder(app, "Unread"))
        // Only Bob's chat is expected under Starred after pinning.
        assertEquals(listOf("Bob Pin"), folder(app, "Starred"))
        folder(app, "All")

        val search = top<MainActivity>(app).findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("GROUP", false)
        app.settle(200)
        assertEquals(listOf("Pin Group"), names(app))
        (search.actionView as SearchView).setQuery("", false)
        app.settle(200)

        rowOption(app, list, "Bob Pin", 0) // unpin asks first
        positive(app)
        // Once the unpin is confirmed, Bob drops back to his place by time.
        assertEquals(listOf("Carol Pin", "Pin Group", "Bob Pin", "CalneTor Team"), names(app))

        rowOption(app, list, "Pin Group", 3)
        positive(app)
        // The confirmed option 3 takes the group off Alice's list.
        assertEquals(listOf("Carol Pin", "Bob Pin", "CalneTor Team"), names(app))
    }

    @Test
    fun archiveAndLockMoveChatsToTheirScreensAndBack() {
        val alice = newPerson("Alice Arch")
        val bob = newPerson("Bob Arch")
        sendThroughLink(bob, alice, "from bob")
        val app = Journeys.logIn(alice.account)
        app.settle(1000)
        var main = top<MainActivity>(app)
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewMain)

        rowOption(app, list, "Bob Arch", 1)
        // The archived chat folds into an Archived row with its count; the team row is cut to its
        // name because its other texts are not compared.
        assertEquals(listOf(listOf("Archived", "1"), listOf("CalneTor Team")), mainRows(app).map { it.take(2) }.map { if (it[0] == "CalneTor Team") it.take(1) else it })
        row(app, list, "Archived").performClick()
        val archived = app.settle(1000) as ArchivedChatsActivity
        val archivedList = archived.findViewById<RecyclerView>(R.id.recyclerViewMain)
        assertEquals("Bob Arch", rows(app, archivedList).single().first())
        rowOption(app, archivedList, "Bob Arch", 0)
        // Option 0 on the archived screen unarchives the chat, which empties that screen.
        assertEquals(0, rows(app, archivedList).size)
        app.back()
        assertEquals(listOf("Bob Arch", "CalneTor Team"), mainRows(app).map { it.first() })

        rowOption(app, list, "Bob Arch", 2)
        // Option 2 locks the chat, taking it off the main list.
        assertEquals(listOf("CalneTor Team"), mainRows(app).map { it.first() })
        shadowOf(main).clickMenuItem(R.id.action_locked_chats)
        app.settle(500)
        // Error code 10 cancels the prompt, so the locked screen stays closed and main remains on
        // top.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled")
        assertTrue(app.settle(500) is MainActivity)

        shadowOf(main).clickMenuItem(R.id.action_locked_chats)
        app.settle(500)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        val locked = app.settle(1000) as LockedChatsActivity
        val lockedList = locked.findViewById<RecyclerView>(R.id.recyclerView)
        row(app, lockedList, "Bob Arch").performClick()
        assertTrue(app.settle(1000) is ChatActivity)
        app.back()
        row(app, lockedList, "Bob Arch").performLongClick()
        app.settle(200)
        // Long-pressing a locked row asks for confirmation before unlocking it.
        positive(app)
        assertEquals(0, rows(app, lockedList).size)
        app.back()
        assertEquals(listOf("Bob Arch", "CalneTor Team"), mainRows(app).map { it.first() })
    }
}
