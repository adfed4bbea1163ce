/*
 * Checks the chat screen's rules against messages written straight into Firestore before the chat
 * opens: which messages show and in what order, when Edit and Delete for Everyone are offered, and
 * how reactions toggle. Ages are set relative to the current time, so the edit window is pinned
 * between 14 and 16 minutes and the delete window between 47 and 49 hours.
 */
package com.calnetor.chat

import android.view.View
import com.calnetor.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    @Test
    fun chatIdEditAndDeleteWindowsReactionToggleExpiry() {
        val p = twoUsers()
        val min = 60_000L
        p.incoming("fresh", 14 * min, fromMe = true)
        p.incoming("stale", 16 * min, fromMe = true)
        p.incoming("day old", 47 * 60 * min, fromMe = true)
        p.incoming("too old", 49 * 60 * min, fromMe = true)
        // A past expiryTime hides the message: the list assertion below leaves "expired" out,
        // while "not yet" still shows.
        p.incoming("expired", expiry = System.currentTimeMillis() - 1)
        p.incoming("not yet", expiry = System.currentTimeMillis() + 60 * min)
        val chat = p.openChat()
        // The same chat document from either side: the smaller uid first.
        assertEquals(p.chatId, listOf(p.myUid, p.otherUid).sorted().joinToString("_"))
        // Oldest first: "not yet" has age zero, so it lands after "fresh" at 14 minutes.
        assertEquals(listOf("too old", "day old", "stale", "fresh", "not yet"), chat.shown.map { it.message })

        for ((text, editable) in listOf("fresh" to View.VISIBLE, "stale" to View.GONE)) {
            p.tapIn(p.longPress(text), R.id.btnMore)
            assertEquals(text, editable, ShadowDialog.getLatestDialog().findViewById<View>(R.id.optionEdit).visibility)
            ShadowDialog.getLatestDialog().dismiss()
        }

        // 49 hours is past the 48-hour limit, so the attempt only raises a toast and nothing is
        // deleted.
        p.tapIn(p.longPress("too old"), R.id.btnDelete)
        p.pick("Delete for Everyone")
        assertEquals("⚠️ Can only delete messages sent within 48 hours", ShadowToast.getTextOfLatestToast())
        p.tapIn(p.longPress("day old"), R.id.btnDelete)
        p.pick("Delete for Everyone")
        p.confirm()
        assertTrue(chat.shown.first { it.message == "day old" }.deletedForEveryone)

        // One reaction per user: another emoji replaces it, the same one takes it off.
        p.tapIn(p.longPress("not yet"), R.id.emojiHeart)
        p.tapIn(p.longPress("not yet"), R.id.emojiWow)
        assertEquals(mapOf(p.myUid to "😮"), chat.shown.first { it.message == "not yet" }.reactions)
        p.tapIn(p.longPress("not yet"), R.id.emojiWow)
        assertEquals(emptyMap<String, String>(), chat.shown.first { it.message == "not yet" }.reactions)
    }
}
