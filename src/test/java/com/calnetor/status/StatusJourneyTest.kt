package com.calnetor.status

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.StatusActivity
import com.calnetor.activities.TextStatusActivity
import com.calnetor.models.Contact
import com.calnetor.models.Status
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StatusJourneyTest {

    /** Signs both up (the second stays signed in) and makes them each other's contacts as ViewUserProfileActivity saves them. */
    private class Pair2(val alice: Journeys.Account, val aId: String, val bId: String, val bobApp: AppRunner)

    private fun twoContacts(): Pair2 {
        val a = Journeys.newAccount("Alice Status")
        Journeys.signUp(a)
        val aId = FirebaseUtils.currentUserId!!
        val bobApp = Journeys.signUp(Journeys.newAccount("Bob Status"))
        val bId = FirebaseUtils.currentUserId!!
        for ((owner, other) in listOf(aId to bId, bId to aId)) {
            val id = FirebaseUtils.firestore.collection("contacts").document().id
            FirebaseUtils.firestore.collection("contacts").document(id).set(Contact(contactId = id, userId = other, addedByUserId = owner))
        }
        return Pair2(a, aId, bId, bobApp)
    }

    private fun openStatus(app: AppRunner): StatusActivity {
        app.current.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_status
        return app.settle() as StatusActivity
    }

    private fun clickCard(app: AppRunner, position: Int) {
        val rv = app.current.findViewById<RecyclerView>(R.id.rvStatuses)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        app.settle(500)
    }

    private fun chooseItem(app: AppRunner, which: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        when (dialog) {
            is AlertDialog -> dialog.listView.performItemClick(null, which, which.toLong())
            is android.app.AlertDialog -> dialog.listView.performItemClick(null, which, which.toLong())
        }
        app.settle(500)
    }

    /** Uploads answer from another thread: let time pass until the condition holds. */
    private fun waitFor(app: AppRunner, what: String, cond: () -> Boolean) {
        repeat(100) { if (cond()) return; Thread.sleep(100); app.settle(200) }
        throw AssertionError("timed out waiting for $what")
    }

    private fun statusesOf(uid: String): List<Status> {
        var result: List<Status>? = null
        FirebaseUtils.firestore.collection("statuses").whereEqualTo("userId", uid).get()
            .addOnSuccessListener { result = it.toObjects(Status::class.java) }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        return result!!
    }

    private fun stackOf(app: AppRunner): String {
        val f = AppRunner::class.java.getDeclaredField("stack"); f.isAccessible = true
        return (f.get(app) as List<*>).joinToString { e -> e!!.javaClass.getMethod("getActivity").apply { isAccessible = true }.invoke(e).toString().substringAfterLast(".") }
    }

    @Test
    fun postTextStatusWithMentionThenContactSeesIt() {
        val u = twoContacts()
        val app = u.bobApp
        openStatus(app)
        clickCard(app, 0)
        chooseItem(app, 0)
        val editor = app.current as TextStatusActivity
        Journeys.click(editor, R.id.fabPost)
        assertEquals("Please enter some text", editor.findViewById<EditText>(R.id.etStatusText).error)
        Journeys.type(editor, R.id.etStatusText, "Hello status")
        Journeys.click(editor, R.id.btnChangeBg)
        Journeys.click(editor, R.id.btnChangeFont)
        Journeys.click(editor, R.id.btnMention)
        app.settle(500)
        chooseItem(app, 0)
        Journeys.click(editor, R.id.fabPost)
        assertTrue(app.settle(500) is StatusActivity)
        waitFor(app, "status posted") { statusesOf(u.bId).isNotEmpty() }
        val status = statusesOf(u.bId).single()
        assertEquals("TEXT", status.statusType)
        assertEquals("Hello status@Alice Status ", status.textStatus)
        assertEquals("#34B7F1", status.backgroundColor)
        assertEquals(listOf(u.aId), status.mentionedUsers)
        assertTrue(status.imageUrl.startsWith("http"))
        assertTrue(Math.abs(status.expiresAt - status.timestamp - 86_400_000L) < 1000)
        assertEquals("ALL_CONTACTS", status.privacyType)
        val chatId = listOf(u.aId, u.bId).sorted().joinToString("_")
        var texts: List<String?> = emptyList()
        FirebaseUtils.firestore.collection("chats").document(chatId).collection("messages").get()
            .addOnSuccessListener { q -> texts = q.documents.map { it.getString("message") } }
        app.settle(100)
        assertTrue(texts.toString(), texts.any { it!!.endsWith("calnetor://status/${status.statusId}") })

        val aliceApp = Journeys.logIn(u.alice)
        openStatus(aliceApp)
        assertTrue(aliceApp.visibleTexts().toString(), "Bob Status" in aliceApp.visibleTexts())
    }
}
