/*
 * Robolectric tests of the settings screens reached from the main screen's bottom bar: chat theme,
 * font, switches, wallpapers, Drive backup and restore, chat-history export, archive and delete,
 * notifications and storage. They check results in SharedPreferences, Firestore documents and the
 * intents sent outside the app. chatWith sets up two users and a contact, sends one message from
 * the chat screen and returns the runner with the chat id. chatSettings backs out to MainActivity
 * and opens Settings > Chats. The dialog helpers act on the latest Robolectric dialog and then
 * settle, and waitFor polls with real sleeps; step comes from CallsTest.
 */
package com.calnetor.chatsettings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.ChatApp
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.BackupActivity
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.ChatHistoryActivity
import com.calnetor.activities.ChatSettingsActivity
import com.calnetor.activities.StorageSettingsActivity
import com.calnetor.activities.WallpaperSelectionActivity
import com.calnetor.activities.WallpaperSettingsActivity
import com.calnetor.calls.step
import com.calnetor.utils.BackupManager
import com.calnetor.utils.E2EEUtils
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The app's own preferences file, which holds theme, font, switch and wallpaper settings; the
     * message sound switch is stored in the default preferences instead.
     */
    private val prefs get() = context.getSharedPreferences("CalneTorPrefs", Context.MODE_PRIVATE)
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Picks a row from the latest list dialog and waits 500 ms for its effect.
     */
    private fun AppRunner.choose(item: Int) { dialog().listView.performItemClick(null, item, 0); step(500) }
    /**
     * Presses a button of the latest dialog, the positive one by default, and waits 500 ms.
     */
    private fun AppRunner.press(which: Int = DialogInterface.BUTTON_POSITIVE) { dialog().getButton(which).performClick(); step(500) }
    private fun AppRunner.tap(id: Int, millis: Long = 2000): Activity { Journeys.click(current, id); return step(millis) }

    /** Settings > Chats from the main screen's bottom bar. */
    private fun AppRunner.chatSettings(): Activity {
        // The bottom bar is on MainActivity, so the runner first backs out to it.
        while (current !is MainActivity) back()
        current.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_settings
        step()
        return tap(R.id.layoutChats)
    }

    /** Two users; this one sends [text] to the other through the chat screen; returns the runner on the chat. */
    private fun chatWith(text: String): Pair<AppRunner, String> {
        // The peer signs up first and this account last, so this account is the signed-in sender.
        Journeys.signUp(Journeys.newAccount("Pat Peer")); val peer = FirebaseUtils.getCurrentUserId()!!
        val account = Journeys.newAccount("Sam Saver")
        val app = Journeys.signUp(account); val me = FirebaseUtils.getCurrentUserId()!!
        System.setProperty("calnetor.google.account", account.email)
        FirebaseUtils.firestore.collection("contacts").add(mapOf("addedByUserId" to me, "userId" to peer))
        // The contact added above is expected at adapter position 4 of the new-chat list.
        app.tap(R.id.fabNewChat).findViewById<RecyclerView>(R.id.rvContacts).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val chat = app.step()
        Journeys.type(chat, R.id.etMessage, text)
        app.tap(R.id.btnSend)
        // The chat id is the two uids with the lexically smaller one first, joined by an
        // underscore; for example "b1" and "a9" give "a9_b1".
        return app to (if (me < peer) "${me}_$peer" else "${peer}_$me")
    }

    private fun messages(chatId: String): List<String> {
        var texts: List<String>? = null
        FirebaseUtils.firestore.collection("chats").document(chatId).collection("messages").get()
            .addOnSuccessListener { s -> texts = s.documents.map { it.getString("message") ?: "" } }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return texts!!
    }

    private fun stamps(chatId: String) = FirebaseUtils.firestore.collection("chats").document(chatId).collection("messages")
        .get().result.documents.map { it.getDate("timestamp")!!.time }

    /** Lets the app's background work (Drive calls) finish: real time passes while the main looper turns. */
    private fun AppRunner.waitFor(what: () -> Boolean) {
        // Each of up to 100 rounds sleeps 100 ms of real time and turns the looper for 100 ms. The
        // test fails after that, reporting the latest toast to show where the flow stopped.
        repeat(100) { if (what()) return; Thread.sleep(100); step(100) }
        fail("timed out; toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    @Test
    fun chatSettingsThemeFontSwitchesAndWallpapers() {
        val (app, chatId) = chatWith("hi")
        // A prebuilt wallpaper chosen from the chat's menu goes back to the chat.
        val chat = app.current
        assertTrue(chat is ChatActivity)
        var screen: Activity
        shadowOf(chat).clickMenuItem(R.id.action_wallpaper)
        // The wallpaper dialog's prebuilt option opens the grid of ready-made wallpapers.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optionPrebuilt).performClick()
        screen = app.step()
        assertTrue(screen is WallpaperSelectionActivity)
        val grid = screen.findViewById<RecyclerView>(R.id.recyclerViewThemes)
        // The grid offers 23 ready-made wallpapers.
        assertEquals(23, grid.adapter!!.itemCount)
        // The wallpaper at position 1 is stored for this chat only, under
        // "wallpaper_drawable_<chatId>".
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Checking for the same instance shows that picking returns to the existing chat rather
        // than opening a new one.
        assertTrue(app.step() === chat)
        assertEquals(R.drawable.wallpaper_ocean_gradient, context.getSharedPreferences("chat_wallpapers", 0).getInt("wallpaper_drawable_$chatId", 0))
        assertEquals(View.VISIBLE, chat.findViewById<ImageView>(R.id.ivChatBackground).visibility)

        screen = app.chatSettings()
        assertTrue(screen is ChatSettingsActivity)
        // Item 2 of the theme dialog is "Dark"; it sets night mode on at once and stores the
        // label.
        app.tap(R.id.layoutTheme); app.choose(2)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Dark", prefs.getString("app_theme", null))
        // The new mode recreates the open screens (the runner here does not follow a recreate).
        app.chatSettings()
        // Item 2 of the font dialog stores "Large".
        app.tap(R.id.layoutFontSize); app.choose(2)
        assertEquals("Large", prefs.getString("font_size", null))
        screen = app.current
        // Each switch flips on click, so these clicks turn enter-to-send on and media visibility
        // and message sounds off.
        screen.findViewById<View>(R.id.switchEnterSend).performClick()
        screen.findViewById<View>(R.id.switchMediaVisibility).performClick()
        screen.findViewById<View>(R.id.switchMessageSounds).performClick()
        assertTrue(prefs.getBoolean("enter_is_send", false))
        assertFalse(prefs.getBoolean("media_visibility", true))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("message_sent_sound", true))
        assertTrue("Large" in app.visibleTexts() && "Dark" in app.visibleTexts())

        // Gallery wallpaper, then reset.
        screen = app.tap(R.id.layoutWallpaper)
        assertTrue(screen is WallpaperSettingsActivity)
        app.tap(R.id.btnChangeWallpaper)
        // The change button starts an external ACTION_PICK; its result is delivered below with a
        // file URI.
        assertEquals(Intent.ACTION_PICK, app.external.last().action)
        val picked = java.io.File(context.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(screen).receiveResult(app.external.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        app.step(500)
        val saved = prefs.getString("chat_wallpaper_uri", null)!!
        // The app copies the picked image into a file of its own and stores that file's path; the
        // bytes must match the pick.
        assertTrue(java.io.File(saved).readBytes().contentEquals(picked.readBytes()))
        app.tap(R.id.btnResetWallpaper)
        assertEquals(null, prefs.getString("chat_wallpaper_uri", null))
        assertEquals("Wallpaper reset to default", ShadowToast.getTextOfLatestToast())

    }

    @Test
    fun themeMappingAtNextStart() {
        // "Sepia" has no night mode of its own and maps to follow-system, like "System default".
        for ((label, mode) in listOf("Light" to AppCompatDelegate.MODE_NIGHT_NO, "Dark" to AppCompatDelegate.MODE_NIGHT_YES,
                "System default" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "Sepia" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
            prefs.edit().putString("app_theme", label).commit()
            // Setting an unrelated mode first means each assertion proves that onCreate applied
            // the stored label.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            (context as ChatApp).onCreate()
            assertEquals(label, mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun backupClearRestoreAndOwnerCheck() {
        val (app, chatId) = chatWith("keep me")
        var screen = app.chatSettings()
        screen = app.tap(R.id.layoutChatBackup)
        assertTrue(screen is BackupActivity)
        assertTrue("Connect drive" in app.visibleTexts())
        app.tap(R.id.btnConnectDrive, 3000)
        // Once Drive is connected the screen reports that no backup exists yet.
        app.waitFor { "Last Backup: Never" in app.visibleTexts() }
        assertTrue(app.visibleTexts().any { it.startsWith("Connected: ") })
        app.tap(R.id.btnBackup)
        app.waitFor { ShadowToast.getTextOfLatestToast() == "Backup successful!" }
        // The last-backup line is refreshed after the upload, and "Never" and "Unknown" both count
        // as not yet refreshed.
        app.waitFor { app.visibleTexts().any { it.startsWith("Last Backup: ") && !it.endsWith("Never") && !it.endsWith("Unknown") } }

        // Clear every message (chat history), then restore them from Drive, each at its own time.
        val sentAt = stamps(chatId)
        app.back()
        app.tap(R.id.layoutChatHistory)
        app.tap(R.id.layoutClearAll); app.press()
        app.waitFor { messages(chatId).isEmpty() }
        app.back()
        app.tap(R.id.layoutChatBackup, 3000)
        // Restore is enabled only once the screen has found the backup on Drive.
        app.waitFor { app.current.findViewById<View>(R.id.btnRestore).isEnabled }
        app.tap(R.id.btnRestore)
        app.waitFor { ShadowToast.getTextOfLatestToast() == "Restore successful!" }
        assertEquals(listOf("keep me"), messages(chatId))
        assertEquals(sentAt, stamps(chatId))

        // Someone else's backup is refused; the same user's JSON round-trips.
        val json = runBlocking { BackupManager().createBackup(FirebaseUtils.getCurrentUserId()!!) }
        assertTrue(json.contains("keep me"))
        try {
            runBlocking { BackupManager().restoreBackup(json, "someone-else") }
            fail("restored another user's backup")
        } catch (e: IllegalArgumentException) {
        }

        // A second tap on the connect button disconnects, which turns backup off.
        app.tap(R.id.btnConnectDrive)
        assertTrue("Not connected" in app.visibleTexts())
        assertFalse(app.current.findViewById<View>(R.id.btnBackup).isEnabled)
    }

    @Test
    fun chatHistoryExportArchiveDelete() {
        val (app, chatId) = chatWith("export me")
        // An encrypted message is exported once decrypted, even when its text says "Failed".
        E2EEUtils.generateKeysIfNeeded()
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(android.util.Base64.decode(E2EEUtils.getPublicKeyBase64(), 0)))
        val sealed = android.util.Base64.encodeToString(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
            .doFinal("Upload Failed, sent again".toByteArray()), android.util.Base64.NO_WRAP)
        FirebaseUtils.firestore.collection("chats").document(chatId).collection("messages")
            .add(mapOf("senderId" to FirebaseUtils.getCurrentUserId(), "message" to "E2EE:::$sealed:::$sealed", "type" to "TEXT", "timestamp" to java.util.Date()))
        app.chatSettings()
        assertTrue(app.tap(R.id.layoutChatHistory) is ChatHistoryActivity)
        app.tap(R.id.layoutExportChat); app.press()
        // Export runs in the background and ends with a share chooser; the wrapped share intent
        // carries the exported file as a stream URI.
        app.waitFor { app.external.any { it.action == Intent.ACTION_CHOOSER } }
        val share = app.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val text = context.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        assertTrue(text, text.contains("export me") && text.contains("Upload Failed, sent again"))
        // Archiving all chats adds the signed-in user's uid to each chat's archivedBy list.
        app.tap(R.id.layoutArchiveAll); app.press()
        val me = FirebaseUtils.getCurrentUserId()!!
        fun chat(): Map<String, Any?>? {
            var data: Map<String, Any?>? = null
            // A deleted chat document has no data, so chat() returns null once it is gone.
            FirebaseUtils.firestore.collection("chats").document(chatId).get().addOnSuccessListener { data = it.data }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return data
        }
        assertEquals(listOf(me), chat()!!["archivedBy"])
        // Delete all asks twice.
        app.tap(R.id.layoutDeleteAll); app.press(); app.press()
        // Delete all must remove the chat document and every message in it.
        app.waitFor { chat() == null && messages(chatId).isEmpty() }
    }

    @Test
    fun notificationSwitchesStorageUsageAndClearCache() {
        val app = Journeys.signUp()
        app.chatSettings()
        app.back()
        // Notifications is on the main settings screen, reached by backing out of Chats.
        app.tap(R.id.layoutNotifications)
        app.current.findViewById<View>(R.id.switchConversationTones).performClick()
        app.current.findViewById<View>(R.id.switchHighPriority).performClick()
        val defaults = PreferenceManager.getDefaultSharedPreferences(context)
        // Both switches default to true and are stored in the default preferences; after one click
        // each, both read false.
        assertFalse(defaults.getBoolean("notifications_conversation_tones", true) || defaults.getBoolean("notifications_high_priority", true))
        app.back()
        // A 4096-byte file gives clear-cache something to delete.
        java.io.File(context.cacheDir, "junk.bin").writeBytes(ByteArray(4096))
        val storage = app.tap(R.id.layoutStorage)
        assertTrue(storage is StorageSettingsActivity)
        // Storage usage is computed in the background, so the test waits for the "used" line
        // before checking the "received" one.
        app.waitFor { app.visibleTexts().any { it.endsWith(" used") } }
        assertTrue(app.visibleTexts().any { it.endsWith(" received") })
        // Confirming the clear-cache dialog deletes the cache files and reports success with a
        // toast.
        app.tap(R.id.btnClearCache); app.press()
        assertFalse(java.io.File(context.cacheDir, "junk.bin").exists())
        assertEquals("Cache cleared successfully", ShadowToast.getTextOfLatestToast())
    }
}
