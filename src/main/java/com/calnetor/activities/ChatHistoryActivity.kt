/*
 * Runs four bulk actions over every chat whose participants array holds the signed-in user: export
 * to a shared text file, archive, clear messages and delete. Each action starts from a
 * confirmation dialog, queries the chats collection, then fans out to per-chat asynchronous calls.
 * Those callbacks share local counters, and the callback that brings the processed count up to the
 * chat total finishes the action: it hides the progress bar, shows a result toast or, for export,
 * writes and shares the file. The progress bar is the view state every path touches.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.firebase.Timestamp
import com.calnetor.databinding.ActivityChatHistoryBinding
import com.calnetor.utils.E2EEUtils
import com.calnetor.utils.FirebaseUtils
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChatHistoryActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before either setup call reads it; every other method reaches the
     * toolbar, action rows and progress bar through it.
     */
    private lateinit var binding: ActivityChatHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflation must come before setContentView and the setup calls, since both setup methods
        // read views from binding.
        binding = ActivityChatHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupClickListeners()
    }

    private fun setupToolbar() {
        // With the toolbar installed as the action bar, the up arrow and title set next apply to
        // it.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Chat history"
        // Tapping the arrow closes the screen here, and onSupportNavigateUp does the same for the
        // action-bar up path.
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Each row only opens a dialog; no Firestore work starts until a dialog's positive button is
     * pressed.
     */
    private fun setupClickListeners() {
        binding.layoutExportChat.setOnClickListener {
            showExportChatDialog()
        }
        binding.layoutArchiveAll.setOnClickListener {
            showArchiveAllDialog()
        }
        binding.layoutClearAll.setOnClickListener {
            showClearAllDialog()
        }
        binding.layoutDeleteAll.setOnClickListener {
            showDeleteAllDialog()
        }
    }

    private fun showExportChatDialog() {
        // Cancel has a null listener, so it only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("Export chat")
            .setMessage("This will export all your chat messages as a text file. Continue?")
            .setPositiveButton("Export") { _, _ ->
                exportAllChats()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Builds the export in three chained asynchronous stages: the user's chats, then every user
     * document for display names, then one time-ordered messages query per chat. All stages append
     * to one StringBuilder, and chat sections land in the order their message queries complete,
     * not the order of chatIds.
     */
    private fun exportAllChats() {
        binding.progressBar.visibility = View.VISIBLE
        // With no signed-in user the method returns before any query is sent.
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        // whereArrayContains matches every chat whose participants array holds userId as an
        // element, whatever the number of other participants.
        FirebaseUtils.firestore.collection("chats")
            .whereArrayContains("participants", userId)
            .get()
            .addOnSuccessListener { chatDocs ->
                val chatIds = chatDocs.documents.map { it.id }

                // Returning here keeps totalChats above zero below; with zero chats no message
                // callback would ever run to reach saveAndShareExport.
                if (chatIds.isEmpty()) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "No chats to export", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // Get all users for names
                FirebaseUtils.firestore.collection("users")
                    .get()
                    .addOnSuccessListener { userDocs ->
                        val userNames = mutableMapOf<String, String>()
                        for (userDoc in userDocs) {
                            // Names are keyed by the document's uid field when present, else by
                            // the document ID. A user with neither displayName nor username is
                            // named Unknown.
                            val uid = userDoc.getString("uid") ?: userDoc.id
                            val name = userDoc.getString("displayName")
                                ?: userDoc.getString("username") ?: "Unknown"
                            userNames[uid] = name
                        }

                        // One builder is shared by every per-chat callback below, and the header
                        // is written first so it always leads the file.
                        val exportContent = StringBuilder()
                        exportContent.append("CalneTor Chat Export\n")
                        // The export time uses the device's default locale and time zone.
                        exportContent.append("Exported on: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())}\n")
                        exportContent.append("=".repeat(50) + "\n\n")

                        // processedChats counts finished message queries, successful or failed;
                        // every callback captures it, so whichever finishes last triggers the
                        // save.
                        var processedChats = 0
                        val totalChats = chatIds.size

                        // Build chat participant names
                        val chatParticipants = mutableMapOf<String, String>()
                        for (chatDoc in chatDocs) {
                            // A chat whose participants field is missing or not a list gets no
                            // entry here and is labelled Unknown when its section is written.
                            val participants = chatDoc.get("participants") as? List<*>
                            if (participants != null) {
                                // The current user is filtered out and the remaining IDs are
                                // mapped to names, dropping IDs with no entry in userNames.
                                // Example: participants [userId, a, b] where only a is known as
                                // Ana gives Ana; if none are known the label is Unknown.
                                val otherParticipants = participants.filter { it != userId }
                                val names = otherParticipants.mapNotNull { userNames[it.toString()] }
                                    .joinToString(", ")
                                chatParticipants[chatDoc.id] = if (names.isNotEmpty()) names else "Unknown"
                            }
                        }

                        // All message queries are sent at once, so this loop ends before any
                        // result arrives.
                        for (chatId in chatIds) {
                            // orderBy keeps one chat's messages in time order; Firestore leaves
                            // out documents lacking the timestamp field, so such messages are not
                            // exported.
                            FirebaseUtils.firestore.collection("chats")
                                .document(chatId)
                                .collection("messages")
                                .orderBy("timestamp")
                                .get()
                                .addOnSuccessListener { messages ->
                                    val chatName = chatParticipants[chatId] ?: "Unknown"
                                    exportContent.append("\n--- Chat with $chatName ---\n")

                                    for (msg in messages) {
                                        // A missing senderId becomes an empty string, which has no
                                        // entry in userNames, so the message shows as from
                                        // Unknown.
                                        val senderId = msg.getString("senderId") ?: ""
                                        val senderName = userNames[senderId] ?: "Unknown"
                                        var content = msg.getString("message") ?: ""
                                        // type can be any stored value; toString with the TEXT
                                        // default gives the contains checks below a plain string.
                                        val messageType = msg.get("type")?.toString() ?: "TEXT"
                                        // A Firestore Timestamp and a Long are both accepted, the
                                        // Long taken by Date as epoch milliseconds. Any other
                                        // value leaves the time blank, so the line starts with [].
                                        val timestamp = when (val ts = msg.get("timestamp")) {
                                            is Timestamp -> SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm",
                                                Locale.getDefault()
                                            ).format(ts.toDate())

                                            is Long -> SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm",
                                                Locale.getDefault()
                                            ).format(
                                                Date(ts)
                                            )

                                            else -> ""
                                        }

                                        // Handle different message types
                                        when {
                                            // Branches are tried in order with substring matches,
                                            // and the first match wins: a type of AUDIO_CALL
                                            // becomes a voice message because AUDIO is checked
                                            // before CALL. Media, poll and call messages replace
                                            // their stored text, so they export even when message
                                            // is empty.
                                            messageType.contains("IMAGE", ignoreCase = true) -> content = "[📷 Image]"
                                            messageType.contains("AUDIO", ignoreCase = true) -> content = "[🎵 Voice message]"
                                            // A poll without pollQuestion still exports, with an
                                            // empty question.
                                            messageType.contains("POLL", ignoreCase = true) -> {
                                                val pollQuestion = msg.getString("pollQuestion") ?: ""
                                                content = "[📊 Poll: $pollQuestion]"
                                            }

                                            messageType.contains("CALL", ignoreCase = true) -> content = "[📞 Call]"

                                            // Decrypt encrypted text messages
                                            content.isNotEmpty() -> {
                                                // Only text that isEncrypted accepts is decrypted;
                                                // other non-empty text is exported as stored.
                                                if (com.calnetor.utils.E2EEUtils.isEncrypted(content)) {
                                                    // Whether the current user sent the message sets the
                                                    // flag for the first decryptFormatted attempt.
                                                    val isSender = senderId == userId

                                                    // Try primary direction
                                                    var decrypted =
                                                        com.calnetor.utils.E2EEUtils.decryptFormatted(
                                                            content,
                                                            isSender
                                                        )

                                                    // If failed, try reverse
                                                    if (decrypted == com.calnetor.utils.E2EEUtils.LOCKED_TEXT) {
                                                        // The locked-message text is the failure result, so
                                                        // the opposite direction is tried once.
                                                        decrypted =
                                                            com.calnetor.utils.E2EEUtils.decryptFormatted(
                                                                content,
                                                                !isSender
                                                            )
                                                    }

                                                    // The same text decides readability: a message that
                                                    // neither direction decrypts is blanked and left out.
                                                    content = if (decrypted != com.calnetor.utils.E2EEUtils.LOCKED_TEXT) {
                                                        decrypted
                                                    } else {
                                                        "" // Skip unreadable messages
                                                    }
                                                }
                                            }
                                        }

                                        // Only export if content is readable
                                        if (content.isNotEmpty()) {
                                            // Empty content, from a blank message or a failed
                                            // decryption, writes no line, so a chat can appear as
                                            // a header with nothing under it.
                                            exportContent.append("[$timestamp] $senderName: $content\n")
                                        }
                                    }

                                    // Example: with three chats, the first two completions raise
                                    // the count to 2 and the third to 3, which meets totalChats
                                    // and saves once.
                                    processedChats++
                                    if (processedChats >= totalChats) {
                                        saveAndShareExport(exportContent.toString())
                                    }
                                }
                                .addOnFailureListener {
                                    // A failed message query still counts as processed, so the
                                    // export still completes; that chat just adds no section.
                                    processedChats++
                                    if (processedChats >= totalChats) {
                                        saveAndShareExport(exportContent.toString())
                                    }
                                }
                        }
                    }
                    .addOnFailureListener {
                        // A failed user read ends the export before any message query is sent.
                        binding.progressBar.visibility = View.GONE
                        Toast.makeText(this, "Failed to load users", Toast.LENGTH_SHORT).show()
                    }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to export chats", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Called once per export by whichever message callback finishes last; the progress bar is
     * hidden first so it is hidden on both the success and the exception path.
     */
    private fun saveAndShareExport(content: String) {
        binding.progressBar.visibility = View.GONE

        try {
            // The second-resolution timestamp keeps exports from overwriting each other unless two
            // start within the same second.
            val fileName = "CalneTor_Export_${
                SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.getDefault()
                ).format(Date())
            }.txt"
            // Writing to cacheDir needs no storage permission, and the system may remove cache
            // files later.
            val file = File(cacheDir, fileName)
            // use closes the writer even when write throws, and the exception then reaches the
            // catch below.
            FileWriter(file).use { it.write(content) }

            // The authority must match a FileProvider declared in the app manifest with a path
            // covering the cache directory; otherwise getUriForFile throws
            // IllegalArgumentException, caught below.
            val uri = androidx.core.content.FileProvider.getUriForFile(
                this,
                "${packageName}.provider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The file is private to this app, so the receiving app needs this grant to open
                // the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, "Share chat export"))

            // The toast appears once the chooser is launched, not after the user finishes sharing.
            Toast.makeText(this, "✅ Chat exported successfully", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            // Any failure from writing the file through launching the chooser lands here; a null
            // exception message shows as the text null.
            Toast.makeText(this, "Failed to save export: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showArchiveAllDialog() {
        AlertDialog.Builder(this)
            .setTitle("Archive all chats")
            .setMessage("This will archive all your chats. You can find them in Archived Chats. Continue?")
            .setPositiveButton("Archive All") { _, _ ->
                archiveAllChats()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Archives by adding the current user's ID to each chat's archivedBy list, with all updates in
     * one batch so they commit together or not at all.
     */
    private fun archiveAllChats() {
        binding.progressBar.visibility = View.VISIBLE
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.firestore.collection("chats")
            .whereArrayContains("participants", userId)
            .get()
            .addOnSuccessListener { documents ->
                if (documents.isEmpty) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "No chats to archive", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                val batch = FirebaseUtils.firestore.batch()
                var count = 0

                for (doc in documents) {
                    // A missing or non-list archivedBy is treated as an empty list, so the first
                    // archive creates the field.
                    val archivedBy =
                        doc.get("archivedBy") as? MutableList<*> ?: mutableListOf<Any>()
                    // Chats already holding userId are skipped and not counted. Example: five
                    // chats with two already archived give three updates, and the toast reports 3
                    // chats archived.
                    if (!archivedBy.contains(userId)) {
                        // The cast lets userId be added to a list of unknown element type; the
                        // whole list, old entries included, is written back.
                        @Suppress("UNCHECKED_CAST")
                        val updatedList = (archivedBy as MutableList<Any?>).apply {
                            add(userId)
                        }
                        batch.update(doc.reference, "archivedBy", updatedList)
                        count++
                    }
                }

                // An empty batch is never committed; when every chat is already archived the user
                // gets a separate message instead.
                if (count > 0) {
                    batch.commit()
                        .addOnSuccessListener {
                            binding.progressBar.visibility = View.GONE
                            Toast.makeText(this, "✅ $count chats archived", Toast.LENGTH_SHORT)
                                .show()
                        }
                        .addOnFailureListener {
                            binding.progressBar.visibility = View.GONE
                            Toast.makeText(this, "Failed to archive chats", Toast.LENGTH_SHORT)
                                .show()
                        }
                } else {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "All chats already archived", Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to fetch chats", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showClearAllDialog() {
        AlertDialog.Builder(this)
            .setTitle("Clear all chats")
            .setMessage("⚠️ This will delete all messages from all your chats but keep the chat threads. This action cannot be undone!")
            .setPositiveButton("Clear All") { _, _ ->
                clearAllChats()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Deletes every message in each chat but keeps the chat document, resetting its summary
     * fields. Each chat gets its own batch, so one chat can fail while others succeed.
     */
    private fun clearAllChats() {
        binding.progressBar.visibility = View.VISIBLE
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.firestore.collection("chats")
            .whereArrayContains("participants", userId)
            .get()
            .addOnSuccessListener { chatDocs ->
                if (chatDocs.isEmpty) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "No chats to clear", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // processedChats decides when the last chat is done; failedChats counts failed
                // message reads and failed commits alike.
                var processedChats = 0
                val totalChats = chatDocs.size()
                var failedChats = 0

                for (chatDoc in chatDocs) {
                    chatDoc.reference.collection("messages")
                        .get()
                        .addOnSuccessListener { messages ->
                            val batch = FirebaseUtils.firestore.batch()

                            // Message deletions and the summary reset share one batch, so a chat
                            // is never emptied while still showing its old last message. The
                            // update replaces the whole unreadCount map with one holding only the
                            // current user's entry at 0.
                            for (msg in messages) {
                                batch.delete(msg.reference)
                            }

                            // Update chat doc to reflect empty chat
                            batch.update(
                                chatDoc.reference,
                                mapOf(
                                    "lastMessage" to "",
                                    "lastMessageTime" to null,
                                    "unreadCount" to mapOf(userId to 0L)
                                )
                            )

                            batch.commit().addOnCompleteListener {
                                // addOnCompleteListener runs on success and failure alike, so
                                // every commit advances processedChats exactly once.
                                if (!it.isSuccessful) failedChats++
                                processedChats++
                                if (processedChats >= totalChats) {
                                    // Example: three chats with one failed commit end with
                                    // processedChats 3 and failedChats 1, giving Failed to clear 1
                                    // chats.
                                    binding.progressBar.visibility = View.GONE
                                    Toast.makeText(
                                        this,
                                        if (failedChats == 0) "✅ All chats cleared" else "Failed to clear $failedChats chats",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                        .addOnFailureListener {
                            // When this failed read is the last chat to finish, only the progress
                            // bar is hidden and no toast is shown.
                            failedChats++
                            processedChats++
                            if (processedChats >= totalChats) {
                                binding.progressBar.visibility = View.GONE
                            }
                        }
                }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to clear chats", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Deletion needs two confirmations: the second dialog is built only when the first one's
     * Delete All is pressed, and only its positive button calls deleteAllChats.
     */
    private fun showDeleteAllDialog() {
        AlertDialog.Builder(this)
            .setTitle("Delete all chats")
            .setMessage("⚠️ WARNING: This will permanently delete ALL your chats and messages. This action CANNOT be undone!\n\nAre you absolutely sure?")
            .setPositiveButton("Delete All") { _, _ ->
                AlertDialog.Builder(this)
                    .setTitle("Final Confirmation")
                    .setMessage("This is your last chance! All chats will be permanently deleted.")
                    .setPositiveButton("Yes, Delete Everything") { _, _ ->
                        deleteAllChats()
                    }
                    .setNegativeButton("No, Keep Chats", null)
                    .show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Follows the same per-chat counting pattern as clearAllChats, but the batch also deletes the
     * chat document, so the chat is gone for every participant.
     */
    private fun deleteAllChats() {
        binding.progressBar.visibility = View.VISIBLE
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.firestore.collection("chats")
            .whereArrayContains("participants", userId)
            .get()
            .addOnSuccessListener { chatDocs ->
                if (chatDocs.isEmpty) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "No chats to delete", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                var processedChats = 0
                val totalChats = chatDocs.size()
                var failedChats = 0

                for (chatDoc in chatDocs) {
                    chatDoc.reference.collection("messages")
                        .get()
                        .addOnSuccessListener { messages ->
                            val batch = FirebaseUtils.firestore.batch()

                            // Delete all messages
                            for (msg in messages) {
                                // Messages and the chat document share one batch, so a failed
                                // commit leaves all of them in place.
                                batch.delete(msg.reference)
                            }

                            // Delete the chat document itself
                            batch.delete(chatDoc.reference)

                            batch.commit().addOnCompleteListener {
                                // Every commit, successful or not, advances processedChats once,
                                // and only the last one shows the summary toast.
                                if (!it.isSuccessful) failedChats++
                                processedChats++
                                if (processedChats >= totalChats) {
                                    binding.progressBar.visibility = View.GONE
                                    Toast.makeText(
                                        this,
                                        if (failedChats == 0) "✅ All chats deleted" else "Failed to delete $failedChats chats",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                        .addOnFailureListener {
                            // A failed message read counts as a failed chat; if it is the last to
                            // finish, only the progress bar is hidden.
                            failedChats++
                            processedChats++
                            if (processedChats >= totalChats) {
                                binding.progressBar.visibility = View.GONE
                            }
                        }
                }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to delete chats", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Returning true reports up navigation as handled after the activity finishes.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
