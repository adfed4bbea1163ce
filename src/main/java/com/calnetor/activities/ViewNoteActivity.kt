/*
 * Shows one user's note passed in through the launching Intent, and lets the viewer answer it,
 * react to it or act on it through Firestore. onCreate reads the extras, fills the views, wires
 * every button and records the view. Replies are written as chat messages whose chat id is built
 * from both user ids. After a message is stored, the chat summary document is updated. Reactions,
 * mutes, reposts and reports each go to their own Firestore document or collection. Most results
 * are only reported back to the user through a Toast.
 */
package com.calnetor.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.firebase.firestore.FieldValue
import com.calnetor.R
import com.calnetor.databinding.ActivityViewNoteBinding
import com.calnetor.models.Chat
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.Note
import com.calnetor.utils.FirebaseUtils
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class ViewNoteActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs; every view lookup below goes through it.
     */
    private lateinit var binding: ActivityViewNoteBinding
    private var noteText = ""
    private var currentUserId = ""
    private var targetUserId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewNoteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a userId the layout is still shown but stays empty, with no listeners and no
        // view recorded, because everything after this line is skipped.
        val userId = intent.getStringExtra("userId") ?: return
        val userName = intent.getStringExtra("userName") ?: ""
        val userImage = intent.getStringExtra("userImage") ?: ""
        val noteText = intent.getStringExtra("noteText") ?: ""
        // A missing timestamp reads as 0, which setupUI takes as "no time to show" and so leaves
        // tvTime untouched.
        val timestamp = intent.getLongExtra("timestamp", 0)

        setupUI(userName, userImage, noteText, timestamp)
        setupClickListeners(userId, userName, userImage)
        markNoteAsViewed(userId)
    }

    /**
     * Runs every time the screen opens, but arrayUnion adds the viewer's id only if it is not
     * already in viewedBy, so repeat visits leave the array unchanged.
     */
    private fun markNoteAsViewed(noteOwnerId: String) {
        val myId = FirebaseUtils.currentUserId ?: return
        // Also skipped when nobody is signed in, through the early return above.
        if (myId == noteOwnerId) return // Don't mark my own note

        // A Firestore update fails when the owner's document is missing, and with no listener
        // attached that failure goes unreported here.
        FirebaseUtils.firestore.collection("users").document(noteOwnerId)
            .update("currentNote.viewedBy", FieldValue.arrayUnion(myId))
    }

    private fun setupUI(userName: String, userImage: String, noteText: String, timestamp: Long) {
        binding.tvUserName.text = userName
        binding.tvNoteContent.text = noteText

        // With an empty URL, neither image view is loaded at all, so both keep whatever the layout
        // gives them.
        if (userImage.isNotEmpty()) {
            Glide.with(this)
                .load(userImage)
                .placeholder(R.drawable.ic_person)
                .into(binding.ivUserImageSmall)

            Glide.with(this)
                .load(userImage)
                .placeholder(R.drawable.ic_person)
                .into(binding.ivUserImageLarge)
        }

        // toHours and toMinutes truncate, so 5,400,000 ms gives "1 hr" and 90,000 ms gives "1
        // min". Anything under 60,000 ms shows "Just now", as does a timestamp in the future,
        // where both values are negative.
        if (timestamp > 0) {
            val diff = System.currentTimeMillis() - timestamp
            val hours = TimeUnit.MILLISECONDS.toHours(diff)
            val mins = TimeUnit.MILLISECONDS.toMinutes(diff)
            binding.tvTime.text = when {
                hours > 0 -> "$hours hr"
                mins > 0 -> "$mins min"
                else -> "Just now"
            }
        }
    }

    private fun setupClickListeners(userId: String, userName: String, userImage: String) {
        // Kept in the fields as well as passed to the listeners; the click handlers use the
        // captured parameters, not these fields.
        targetUserId = userId
        currentUserId = FirebaseUtils.currentUserId ?: ""

        binding.btnClose.setOnClickListener { finish() }

        // Direct send message action
        binding.btnSendMessage.setOnClickListener {
            // Trimming means input made only of spaces counts as empty and shows the prompt
            // instead of sending.
            val text = binding.etMessage.text.toString().trim()
            if (text.isNotEmpty()) {
                sendMessageDirect(userId, text, userName)
            } else {
                Toast.makeText(this, "Type a message first", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnEmojiInternal.setOnClickListener { showEmojiBottomSheet() }
        binding.btnRepost.setOnClickListener { showRepostDialog() }

        binding.btnMore.setOnClickListener {
            showOptionsMenu(userId, userName, userImage)
        }

        // Setup Emoji Bar
        val emojiBar = binding.emojiBar
        // Only direct TextView children of emojiBar become reaction buttons; any other child view
        // is left without a listener.
        for (i in 0 until emojiBar.childCount) {
            val view = emojiBar.getChildAt(i)
            if (view is TextView) {
                view.setOnClickListener {
                    // The emoji is read from the view's text when it is clicked, so whatever the
                    // layout shows is what gets stored.
                    val emoji = view.text.toString()
                    saveReactionToNote(userId, emoji)
                }
            }
        }
    }

    /**
     * The reaction is stored under the viewer's own id inside the note's reactions map, so each
     * user holds one reaction and a new tap overwrites the old one. A failed write shows nothing.
     */
    private fun saveReactionToNote(noteOwnerId: String, emoji: String) {
        val myId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("users").document(noteOwnerId)
            .update("currentNote.reactions.$myId", emoji)
            .addOnSuccessListener {
                Toast.makeText(this, "Reacted with $emoji", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showOptionsMenu(userId: String, userName: String, userImage: String) {
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_note_options, null)
        dialog.setContentView(view)

        val tvMuteText = view.findViewById<TextView>(R.id.tvMuteText)
        // Puts the note owner's name into the mute option's label for this sheet only.
        tvMuteText.text = "Mute Notes from $userName"

        // Each option runs its action and then closes the sheet, so the sheet is gone whether or
        // not the action later succeeds.
        view.findViewById<View>(R.id.optionCopy).setOnClickListener {
            copyNoteToClipboard()
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.optionViewProfile).setOnClickListener {
            viewProfile(userId)
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.optionMute).setOnClickListener {
            muteUserNotes(userId, userName)
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.optionReport).setOnClickListener {
            reportNote(userId)
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun copyNoteToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // Copies the text shown on screen, which is the noteText extra that setupUI put there.
        val clip = android.content.ClipData.newPlainText("Note", binding.tvNoteContent.text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Note copied to clipboard! \ud83d\udccb", Toast.LENGTH_SHORT).show()
    }

    private fun viewProfile(userId: String) {
        val intent = Intent(this, ViewUserProfileActivity::class.java)
        intent.putExtra("userId", userId)
        startActivity(intent)
    }

    /**
     * The muted id is added to the viewer's own user document, not the note owner's; arrayUnion
     * keeps it from being listed twice.
     */
    private fun muteUserNotes(userId: String, userName: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("users").document(currentUserId)
            .update("mutedNoteUsers", FieldValue.arrayUnion(userId))
            .addOnSuccessListener {
                Toast.makeText(this, "You won't see notes from $userName anymore \ud83d\udd07", Toast.LENGTH_SHORT).show()
            }.addOnFailureListener {
                Toast.makeText(this, "Failed to mute", Toast.LENGTH_SHORT).show()
            }
    }

    private fun reportNote(userId: String) {
        // Nothing is written unless the user presses Report; Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Report Note")
            .setMessage("Are you sure you want to report this note? This will be reviewed by our team.")
            .setPositiveButton("Report") { _, _ ->
                val reportData = hashMapOf(
                    "reportedBy" to (FirebaseUtils.currentUserId ?: ""),
                    "reportedUserId" to userId,
                    "noteContent" to binding.tvNoteContent.text.toString(),
                    "timestamp" to System.currentTimeMillis(),
                    "type" to "note"
                )
                // add() stores the report under a new generated document id. If nobody is signed
                // in, reportedBy is the empty string rather than being left out.
                FirebaseUtils.firestore.collection("reports").add(reportData)
                    .addOnSuccessListener {
                        Toast.makeText(this, "Note reported. Thank you for keeping our community safe! \u26a0\ufe0f", Toast.LENGTH_SHORT).show()
                    }.addOnFailureListener {
                        Toast.makeText(this, "Failed to report", Toast.LENGTH_SHORT).show()
                    }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showRepostDialog() {
        AlertDialog.Builder(this)
            .setTitle("Repost Note")
            .setMessage("Do you want to repost this note as your own?")
            .setPositiveButton("Repost") { _, _ ->
                repostNote()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun repostNote() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // Takes the text from the view, not from the Intent, so it matches what the user sees.
        val noteText = binding.tvNoteContent.text.toString()

        if (noteText.isEmpty()) {
            Toast.makeText(this, "Note is empty", Toast.LENGTH_SHORT).show()
            return
        }

        // Reposted note expires after 24 hours
        val note = Note(
            text = noteText,
            timestamp = System.currentTimeMillis(),
            expiresAt = System.currentTimeMillis() + (24 * 60 * 60 * 1000)
        )

        // Replaces the whole currentNote field of the viewer's own document with this Note, so any
        // earlier note there is overwritten. The screen only closes on success.
        FirebaseUtils.firestore.collection("users").document(currentUserId)
            .update("currentNote", note)
            .addOnSuccessListener {
                Toast.makeText(this, "Note reposted! \u2728", Toast.LENGTH_SHORT).show()
                finish()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to repost note", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showEmojiBottomSheet() {
        // Unlike the options sheet, this one uses the default BottomSheetDialog theme.
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_emoji_picker, null)
        dialog.setContentView(view)

        val rv = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvEmoji)
        // Seven emojis per row in the picker grid.
        rv.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 7)

        // The chosen emoji is appended at the end of the reply text, not at the cursor, and
        // picking one closes the picker.
        val adapter = EmojiAdapter { emoji ->
            binding.etMessage.append(emoji)
            dialog.dismiss()
        }
        rv.adapter = adapter

        dialog.show()
    }

    /**
     * Turns a fixed emoji list into plain TextView cells and hands the tapped one to onSelect.
     */
    private inner class EmojiAdapter(val onSelect: (String) -> Unit) :
        androidx.recyclerview.widget.RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

        /**
         * The order here is the order shown in the grid, filled row by row.
         */
        val emojis = listOf(
            "\ud83d\ude00", "\ud83d\ude03", "\ud83d\ude04", "\ud83d\ude01",
            "\ud83d\ude06", "\ud83d\ude05", "\ud83e\udd23", "\ud83d\ude02", "\ud83d\ude42", "\ud83d\ude43",
            "\ud83d\ude09", "\ud83d\ude0a", "\ud83d\ude07", "\ud83e\udd70", "\ud83d\ude0d", "\ud83e\udd29",
            "\ud83d\ude18", "\ud83d\ude17", "\ud83d\ude1a", "\ud83d\ude0b", "\ud83d\ude1b", "\ud83d\ude1c",
            "\ud83e\udd2a", "\ud83d\ude1d", "\ud83e\udd11", "\ud83e\udd17", "\ud83e\udd2d", "\ud83e\udd2b",
            "\ud83e\udd14", "\ud83e\udd10", "\ud83e\udd28", "\ud83d\ude10", "\ud83d\ude11", "\ud83d\ude36",
            "\ud83d\ude0f", "\ud83d\ude12", "\ud83d\ude44", "\ud83d\ude2c", "\ud83d\ude2e", "\ud83e\udd2f",
            "\ud83d\ude33", "\ud83e\udd7a", "\ud83d\ude22", "\ud83d\ude2d", "\ud83d\ude24", "\ud83d\ude20",
            "\ud83d\ude21", "\ud83e\udd2c", "\ud83d\ude08", "\ud83d\udc7f", "\ud83d\udc80", "\u2620\ufe0f",
            "\ud83d\udca9", "\ud83e\udd21", "\ud83d\udc79", "\ud83d\udc7a", "\ud83d\udc7b", "\ud83d\udc7d",
            "\ud83d\udc7e", "\ud83e\udd16", "\u2764\ufe0f", "\ud83e\udde1", "\ud83d\udc9b", "\ud83d\udc9a",
            "\ud83d\udc99", "\ud83d\udc9c", "\ud83d\udda4", "\ud83e\udd0d", "\ud83e\udd0e", "\ud83d\udc94",
            "\u2763\ufe0f", "\ud83d\udc95", "\ud83d\udc9e", "\ud83d\udc93", "\ud83d\udc97", "\ud83d\udc96",
            "\ud83d\udc98", "\ud83d\udc9d", "\ud83d\udc9f", "\u262e\ufe0f", "\ud83d\udc4d", "\ud83d\udc4e",
            "\ud83d\udc4c", "\ud83e\udd0c", "\ud83e\udd0f", "\u270c\ufe0f", "\ud83e\udd1e", "\ud83e\udd1f",
            "\ud83e\udd18", "\ud83e\udd19", "\ud83d\udc4b", "\ud83e\udd1a", "\ud83d\udd90\ufe0f", "\u270b",
            "\ud83d\udd96", "\ud83d\udc4f", "\ud83d\ude4c", "\ud83e\udd32", "\ud83e\udd1d", "\ud83d\ude4f",
            "\ud83d\udd25", "\u2728", "\ud83c\udf1f", "\ud83d\udcab", "\u2b50", "\ud83c\udf08", "\u2600\ufe0f",
            "\ud83c\udf19", "\ud83d\udcaf", "\ud83c\udf89"
        )

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): EmojiViewHolder {
            // The cells are built in code with no layout file; full width is the width of the grid
            // column they sit in.
            val tv = TextView(parent.context).apply {
                textSize = 32f
                gravity = android.view.Gravity.CENTER
                setPadding(8, 16, 8, 16)
                setTextColor(android.graphics.Color.BLACK)
                includeFontPadding = false
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            return EmojiViewHolder(tv)
        }

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            holder.tv.text = emojis[position]
            // The listener is set again on every bind, so a recycled cell always reports the emoji
            // of its current position.
            holder.tv.setOnClickListener { onSelect(emojis[position]) }
        }

        override fun getItemCount() = emojis.size

        /**
         * The holder only keeps the TextView, since the cell has no other child views.
         */
        inner class EmojiViewHolder(val tv: TextView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(tv)
    }

    private fun sendMessageDirect(targetUserId: String, messageText: String, targetUserName: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        val noteText = binding.tvNoteContent.text.toString()

        // Ordering the two ids as strings gives both users the same chat id whichever of them
        // sends. For example, "abc" and "xyz" always give "abc_xyz".
        val chatId = if (currentUserId < targetUserId) "${currentUserId}_${targetUserId}" else "${targetUserId}_${currentUserId}"

        // The random UUID is both the message document id and the messageId field, so set()
        // creates a new message rather than overwriting one.
        val messageId = UUID.randomUUID().toString()
        // replyNoteText and replyNoteUserName tie the reply to the note being viewed, using the
        // text shown on screen.
        val message = Message(
            messageId = messageId,
            senderId = currentUserId,
            receiverId = targetUserId,
            message = messageText,
            status = MessageStatus.SENT,
            type = MessageType.TEXT,
            timestamp = Date(),
            replyNoteText = noteText,
            replyNoteUserName = targetUserName
        )

        // Send and input stay disabled until the write finishes, so the same text cannot be sent
        // twice meanwhile. Both listeners below turn them back on.
        binding.btnSendMessage.isEnabled = false
        binding.etMessage.isEnabled = false

        val chatsCollection = FirebaseUtils.firestore.collection("chats")
        val chatRef = chatsCollection.document(chatId)

        chatRef.collection("messages").document(messageId).set(message)
            .addOnSuccessListener {
                // The chat summary is only touched after the message itself is stored; its own
                // result is not waited for before the success Toast.
                updateChatMetadata(chatId, targetUserId, messageText)
                Toast.makeText(this, "Reply sent! \ud83d\ude80", Toast.LENGTH_SHORT).show()
                binding.etMessage.text?.clear()
                binding.btnSendMessage.isEnabled = true
                binding.etMessage.isEnabled = true
            }
            .addOnFailureListener {
                binding.btnSendMessage.isEnabled = true
                binding.etMessage.isEnabled = true
                Toast.makeText(this, "Failed to send: ${it.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun updateChatMetadata(chatId: String, targetUserId: String, lastMessage: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // The dotted key "unreadCount.<id>" raises only the receiver's counter inside the map.
        // arrayUnion adds each participant id only if it is missing.
        val updates = hashMapOf<String, Any>(
            "lastMessage" to lastMessage,
            "lastMessageTime" to Date(),
            "lastMessageSenderId" to currentUserId,
            "unreadCount.$targetUserId" to FieldValue.increment(1L),
            "participants" to FieldValue.arrayUnion(currentUserId, targetUserId)
        )

        FirebaseUtils.firestore.collection("chats").document(chatId)
            .update(updates)
            .addOnFailureListener {
                // Fallback if doc doesn't exist
                val newChat = Chat(
                    chatId = chatId,
                    participants = listOf(currentUserId, targetUserId),
                    lastMessage = lastMessage,
                    lastMessageTime = Date(),
                    lastMessageSenderId = currentUserId,
                    unreadCount = mapOf(targetUserId to 1L)
                )
                // set() writes the whole chat document, so the receiver's unread count starts at 1
                // and the participants list holds exactly the two ids.
                FirebaseUtils.firestore.collection("chats").document(chatId).set(newChat)
            }
    }

    /**
     * The reply extras for the chat screen are added only when initialMessage is not empty.
     */
    private fun openChat(userId: String, userName: String, userImage: String, initialMessage: String = "") {
        val noteText = binding.tvNoteContent.text.toString()
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("userId", userId)
        intent.putExtra("userName", userName)
        intent.putExtra("userImage", userImage)
        if (initialMessage.isNotEmpty()) {
            intent.putExtra("initialMessage", initialMessage)
            intent.putExtra("replyNoteText", noteText)
            intent.putExtra("replyNoteUserName", userName)
        }
        startActivity(intent)
        // This screen is closed after the chat opens, so going back skips the note.
        finish()
    }
}
