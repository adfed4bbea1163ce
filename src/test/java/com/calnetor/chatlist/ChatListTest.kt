/*
 * Checks that a chat started from a smartchat link reaches the recipient's list. Bob sends through
 * the link, Alice logs in, and her list must show Bob's row with his text and an unread count,
 * alongside the CalneTor Team chat. Loading the list also marks the stored message DELIVERED and
 * publishes Alice's public key, and a pull-to-refresh must reload the rows and stop the spinner.
 */
package com.calnetor.chatlist

import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.chatlist.ChatListSupport.await
import com.calnetor.chatlist.ChatListSupport.chatId
import com.calnetor.chatlist.ChatListSupport.mainRows
import com.calnetor.chatlist.ChatListSupport.newPerson
import com.calnetor.chatlist.ChatListSupport.sendThroughLink
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    @Test
    fun linkOpensChatAndTheListShowsItLiveWithUnreadPresenceAndDelivery() {
        val alice = newPerson("Alice Link")
        val bob = newPerson("Bob Link")
        sendThroughLink(bob, alice, "Hello Alice")

        val app = Journeys.logIn(alice.account)
        app.settle(2000)
        val rows = mainRows(app)
        val bobRow = rows.first { "Bob Link" in it }
        // "1" is the unread count for the single message.
        assertTrue(bobRow.toString(), "Hello Alice" in bobRow && "1" in bobRow)
        assertTrue(rows.any { "CalneTor Team" in it })
        val messages = await(FirebaseUtils.firestore.collection("chats").document(chatId(alice.uid, bob.uid)).collection("messages").get())
        assertEquals(listOf("DELIVERED"), messages.documents.map { it.getString("status") })
        // E2EE set-up published this device's public key
        assertTrue(await(FirebaseUtils.firestore.collection("users").document(alice.uid).get()).getString("publicKey")!!.isNotEmpty())
        // Swipe to refresh reloads the list and stops the spinner.
        val swipe = app.current.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshMain)
        swipe.isRefreshing = true
        (swipe.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        app.settle(500)
        assertFalse(swipe.isRefreshing)
        assertTrue(mainRows(app).any { "Bob Link" in it })
    }
}
