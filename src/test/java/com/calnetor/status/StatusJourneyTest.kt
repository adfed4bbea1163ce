package com.calnetor.status

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.calnetor.activities.PhotoEditorActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.widget.EditText
import android.widget.TextView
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
    private class Pair2(val alice: Journeys.Account, val aId: String, val bId: String, val bobApp: AppRunner, val bobEmail: String)

    private fun twoContacts(): Pair2 {
        val a = Journeys.newAccount("Alice Status")
        Journeys.signUp(a)
        val aId = FirebaseUtils.currentUserId!!
        val bob = Journeys.newAccount("Bob Status")
        val bobApp = Journeys.signUp(bob)
        val bId = FirebaseUtils.currentUserId!!
        for ((owner, other) in listOf(aId to bId, bId to aId)) {
            val id = FirebaseUtils.firestore.collection("contacts").document().id
            FirebaseUtils.firestore.collection("contacts").document(id).set(Contact(contactId = id, userId = other, addedByUserId = owner))
        }
        return Pair2(a, aId, bId, bobApp, bob.email)
    }

    private fun openStatus(app: AppRunner): StatusActivity {
        app.current.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_status
        return app.settle() as StatusActivity
    }

    private fun clickItem(app: AppRunner, rv: RecyclerView, position: Int) {
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        app.settle(500)
    }

    private fun clickCard(app: AppRunner, position: Int) = clickItem(app, app.current.findViewById(R.id.rvStatuses), position)

    /** A real picture on disk, as the gallery would hand it over. */
    private fun photo(color: Int): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "pick_${System.nanoTime()}.png")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Answers the gallery intent the status screen sent out. */
    private fun pick(app: AppRunner, result: Intent) {
        shadowOf(app.current).receiveResult(app.external.last(), Activity.RESULT_OK, result)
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
        throw AssertionError("timed out waiting for $what; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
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

    private fun user(uid: String): com.calnetor.models.User {
        var result: com.calnetor.models.User? = null
        FirebaseUtils.firestore.collection("users").document(uid).get()
            .addOnSuccessListener { result = it.toObject(com.calnetor.models.User::class.java) }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        return result!!
    }

    private fun privacySheet(app: AppRunner, option: Int): android.view.View {
        shadowOf(app.current).clickMenuItem(R.id.action_privacy)
        app.settle(500)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<android.view.View>(option).performClick()
        return sheet.window!!.decorView
    }

    private fun postPhotos(app: AppRunner, uid: String) {
        openStatus(app)
        clickCard(app, 0)
        chooseItem(app, 1)
        val clip = ClipData.newRawUri("", photo(Color.GREEN)).apply { addItem(ClipData.Item(photo(Color.BLUE))) }
        pick(app, Intent().apply { clipData = clip })
        waitFor(app, "photos posted") { statusesOf(uid).size == 2 }
    }

    private fun messages(a: String, b: String): List<Map<String, Any?>> {
        var result: List<Map<String, Any?>> = emptyList()
        FirebaseUtils.firestore.collection("chats").document(listOf(a, b).sorted().joinToString("_")).collection("messages").get()
            .addOnSuccessListener { q -> result = q.documents.map { it.data!! } }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        return result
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

    @Test
    fun postEditedPhotoThenSeveralPhotosAtOnce() {
        val u = twoContacts()
        val app = u.bobApp
        openStatus(app)
        clickCard(app, 0)
        chooseItem(app, 1)
        assertEquals(Intent.ACTION_PICK, app.external.last().action)
        pick(app, Intent().setData(photo(Color.RED)))
        val editor = app.current as PhotoEditorActivity
        Journeys.click(editor, R.id.btnFilter)
        clickItem(app, editor.findViewById(R.id.rvFilters), 2)
        Journeys.click(editor, R.id.btnText)
        val textDialog = ShadowDialog.getLatestDialog() as Dialog
        textDialog.findViewById<EditText>(R.id.etTextInput).setText("On the beach")
        textDialog.findViewById<android.view.View>(R.id.btnDoneText).performClick()
        Journeys.click(editor, R.id.btnSticker)
        clickItem(app, ShadowDialog.getLatestDialog().findViewById(R.id.rvEmoji), 0)
        Journeys.click(editor, R.id.btnMention)
        app.settle(500)
        chooseItem(app, 0)
        assertEquals(4, editor.findViewById<android.view.ViewGroup>(R.id.layoutImageContainer).childCount)
        Journeys.type(editor, R.id.etCaption, "Sunny day")
        Journeys.click(editor, R.id.fabSend)
        assertTrue(app.settle(500) is StatusActivity)
        waitFor(app, "photo posted") { statusesOf(u.bId).isNotEmpty() }
        val status = statusesOf(u.bId).single()
        assertEquals("IMAGE", status.statusType)
        assertEquals("Sunny day", status.caption)
        assertEquals(listOf(u.aId), status.mentionedUsers)

        clickCard(app, 0)
        chooseItem(app, 1)
        val clip = ClipData.newRawUri("", photo(Color.GREEN)).apply { addItem(ClipData.Item(photo(Color.BLUE))) }
        pick(app, Intent().apply { clipData = clip })
        assertTrue(app.current is StatusActivity)
        waitFor(app, "two more posted") { statusesOf(u.bId).size == 3 }
    }

    @Test
    fun privacySheetSavesChoiceOnTheUser() {
        val u = twoContacts()
        val app = u.bobApp
        openStatus(app)
        var sheet = privacySheet(app, R.id.rbOnlyShareWith)
        sheet.findViewById<android.view.View>(R.id.btnSelectContacts).performClick()
        val picker = app.settle(500) as com.calnetor.activities.StatusPrivacySelectionActivity
        clickItem(app, picker.findViewById(R.id.rvContacts), 0)
        Journeys.click(picker, R.id.fabDone)
        assertTrue(app.settle(500) is StatusActivity)
        assertEquals("1 contacts selected", sheet.findViewById<TextView>(R.id.tvSelectedContacts).text.toString())
        sheet.findViewById<android.view.View>(R.id.btnApply).performClick()
        app.settle(500)
        assertEquals("ONLY_SHARE_WITH" to listOf(u.aId), user(u.bId).let { it.statusPrivacyType to it.statusSharedWith })

        sheet = privacySheet(app, R.id.rbAllExcept)
        sheet.findViewById<android.view.View>(R.id.btnSelectContacts).performClick()
        val excluder = app.settle(500)
        clickItem(app, excluder.findViewById(R.id.rvContacts), 0)
        Journeys.click(excluder, R.id.fabDone)
        app.settle(500)
        sheet.findViewById<android.view.View>(R.id.btnApply).performClick()
        app.settle(500)
        user(u.bId).let { assertEquals(listOf("ALL_EXCEPT", listOf(u.aId), emptyList<String>()), listOf(it.statusPrivacyType, it.statusHiddenFrom, it.statusSharedWith)) }

        privacySheet(app, R.id.rbNobody).findViewById<android.view.View>(R.id.btnApply).performClick()
        app.settle(500)
        user(u.bId).let { assertEquals(listOf("ONLY_SHARE_WITH", emptyList<String>(), emptyList<String>()), listOf(it.statusPrivacyType, it.statusHiddenFrom, it.statusSharedWith)) }
        assertTrue(privacySheet(app, R.id.btnCancel).findViewById<android.widget.RadioButton>(R.id.rbNobody).isChecked)
    }

    @Test
    fun viewReactReplyDownloadThenOwnerSeesViewers() {
        val u = twoContacts()
        postPhotos(u.bobApp, u.bId)
        val app = Journeys.logIn(u.alice)
        openStatus(app)
        clickCard(app, 1)
        val viewer = app.current as com.calnetor.activities.ViewStatusActivity
        val (first, second) = statusesOf(u.bId).sortedBy { it.timestamp }
        assertEquals(listOf(u.aId), statusesOf(u.bId).first { it.statusId == first.statusId }.viewedBy)
        Journeys.click(viewer, R.id.btnLike)
        app.settle(300)
        assertEquals(mapOf(u.aId to "\u2764\ufe0f"), statusesOf(u.bId).first { it.statusId == first.statusId }.reactions)
        Journeys.type(viewer, R.id.etReply, "Lovely")
        Journeys.click(viewer, R.id.btnSendReply)
        app.settle(300)
        val replies = messages(u.aId, u.bId).filter { it["replyStatusId"] == first.statusId }.map { it["message"] }
        assertEquals(setOf("\u2764\ufe0f", "Lovely"), replies.toSet())
        Journeys.click(viewer, R.id.btnDownload)
        waitFor(app, "download") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Status saved to gallery" }
        app.settle(5000)
        assertEquals(listOf(u.aId), statusesOf(u.bId).first { it.statusId == second.statusId }.viewedBy)
        assertTrue(app.settle(5000) is StatusActivity)

        val bobApp = Journeys.logIn(Journeys.Account("", u.bobEmail, "", ""))
        openStatus(bobApp)
        clickCard(bobApp, 1)
        Journeys.click(bobApp.current, R.id.layoutViews)
        bobApp.settle(300)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Viewed by 1", sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        val rv = sheet.findViewById<RecyclerView>(R.id.rvViewers)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 2000)
        assertEquals("Alice Status", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun deleteMineMovesToArchiveThenDeleteForGood() {
        val app = Journeys.signUp(Journeys.newAccount("Carol Status"))
        val me = FirebaseUtils.currentUserId!!
        postPhotos(app, me)
        clickCard(app, 1)
        Journeys.click(app.current, R.id.btnDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(app.settle(500) is StatusActivity)
        assertEquals(listOf(0L), statusesOf(me).map { it.expiresAt }.filter { it == 0L })

        shadowOf(app.current).clickMenuItem(R.id.action_archive)
        val archive = app.settle(500) as com.calnetor.activities.StatusArchiveActivity
        val rv = archive.findViewById<RecyclerView>(R.id.rvArchive)
        assertEquals(2, rv.adapter!!.itemCount)
        clickItem(app, rv, 0)
        assertTrue(app.current is com.calnetor.activities.ViewStatusActivity)
        Journeys.click(app.current, R.id.btnClose)
        assertTrue(app.settle(500) === archive)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.settle(500)
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(1, statusesOf(me).size)
    }
}
