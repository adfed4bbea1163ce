package com.calnetor.activities

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calnetor.R
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Chat
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.E2EEUtils
import com.calnetor.utils.FirebaseUtils
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding
    private lateinit var messagesAdapter: MessagesAdapter

    private val messagesList = mutableListOf<Message>()
    private var receiverId: String = ""
    private var editingMessage: Message? = null

    private var pendingNoteReplyText = ""
    private var pendingNoteReplyUserName = ""

    private var chatId: String = ""

    private fun showReactionPicker(message: Message) {
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_reactions, null)

        val quickReactions = mapOf(
            R.id.emojiLike to "👍",
            R.id.emojiLove to "❤️",
            R.id.emojiHaha to "😂",
            R.id.emojiWow to "😮",
            R.id.emojiSad to "😢",
            R.id.emojiPray to "🙏",
            R.id.emojiFire to "🔥"
        )

        quickReactions.forEach { (viewId, emoji) ->
            view.findViewById<android.widget.TextView>(viewId)?.setOnClickListener {
                addReaction(message, emoji)
                dialog.dismiss()
            }
        }

        view.findViewById<android.view.View>(R.id.btnMoreReactions)?.setOnClickListener {
            dialog.dismiss()
            showAllReactionsPicker(message)
        }

        dialog.setContentView(view)
        dialog.show()
    }

    private fun showAllReactionsPicker(message: Message) {
        val allEmojis = arrayOf(
            "❤️", "👍", "😂", "😮", "😢", "🙏", "🔥", "👏", "🎉",
            "😍", "😊", "🤔", "😎", "🥳", "🤗", "👌"
        )

        AlertDialog.Builder(this)
            .setTitle("Choose reaction")
            .setItems(allEmojis) { _, which ->
                addReaction(message, allEmojis[which])
            }
            .show()
    }

    private fun addReaction(message: Message, emoji: String) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        // The edit happens on a copy, so message.reactions is not changed locally before Firestore
        // takes the write.
        val existingReactions = message.reactions.toMutableMap()
        // Each user holds at most one reaction. Picking the same emoji again removes it, and
        // picking a different one replaces it.
        if (existingReactions[userId] == emoji) {
            existingReactions.remove(userId)
        } else {
            existingReactions[userId] = emoji
        }

        FirebaseUtils.getFirestore()
            .collection("chats").document(chatId)
            .collection("messages").document(message.messageId)
            .update("reactions", existingReactions)
            .addOnSuccessListener {
                // Chat metadata is updated only when this call added or changed a reaction, not
                // when it removed one.
                if (existingReactions[userId] == emoji) {
                    updateChatMetadata("$emoji Reacted to your message", MessageType.TEXT)
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update reaction", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showForwardDialog(message: Message) {
        // Decrypt if needed before forwarding
        // E2EE format is: "E2EE:::encrypted_for_receiver:::encrypted_for_sender"
        val contentToForward = if (message.message.startsWith("E2EE:::")) {
            val parts = message.message.split(":::")
            if (parts.size >= 3) {
                val currentUser = FirebaseUtils.getCurrentUserId() ?: ""
                // The sender reads their own copy from the third part and the receiver reads the
                // second part. An empty third part gives null and falls back to the stored text.
                val decrypted = if (message.senderId == currentUser) {
                    // I sent it, so use encrypted_for_sender (so I can read it locally)
                    if (parts[2].isNotEmpty()) {
                        com.calnetor.utils.E2EEUtils.decrypt(parts[2])
                    } else null
                } else {
                    // They sent it, so use encrypted_for_receiver
                    com.calnetor.utils.E2EEUtils.decrypt(parts[1])
                }
                // If decryption returns null, the raw stored string is forwarded unchanged.
                decrypted ?: message.message
            } else {
                message.message // Keep original if format is unexpected
            }
        } else {
            message.message // Already plaintext
        }

        val intent = Intent(this, ForwardMessageActivity::class.java)
        intent.putExtra("messageText", contentToForward)
        // The type is sent as the enum name, so the receiving screen has to parse it back by name.
        intent.putExtra("messageType", message.type.name)
        intent.putExtra("messageImageUrl", message.imageUrl)
        intent.putExtra("messageAudioUrl", message.audioUrl)
        intent.putExtra("messageAudioDuration", message.audioDuration)
        startActivity(intent)
    }

    private fun forwardMessage(message: Message, receivers: List<com.calnetor.models.User>) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        var successCount = 0
        val totalReceivers = receivers.size

        val progressDialog = android.app.ProgressDialog(this).apply {
            setMessage("Forwarding message...")
            setCancelable(false)
            show()
        }

        for (receiver in receivers) {
            // Both participants get the same chat id whichever side starts: the two uids are
            // compared as strings and the smaller goes first, so "abc" and "xyz" give "abc_xyz"
            // from either device.
            val forwardChatId = if (userId < receiver.uid) "${userId}_${receiver.uid}" else "${receiver.uid}_$userId"

            // Each receiver gets a fresh message id and timestamp, SENT status and no reactions,
            // so copies never share a document or carry old reactions.
            val forwardedMsg = Message(
                UUID.randomUUID().toString(),
                userId,
                receiver.uid,
                message.message,
                message.imageUrl,
                message.audioUrl,
                message.audioDuration,
                Date(),
                message.type,
                MessageStatus.SENT,
                false,
                "",
                "",
                emptyMap()
            )

            FirebaseUtils.getFirestore().collection("chats").document(forwardChatId)
                .collection("messages").document(forwardedMsg.messageId)
                .set(forwardedMsg)
                .addOnSuccessListener {
                    // Only successes are counted. The dialog closes here only when every write
                    // succeeded. Firebase task listeners run on the main thread, so the increments
                    // do not interleave.
                    successCount++
                    if (successCount == totalReceivers) {
                        progressDialog.dismiss()
                        Toast.makeText(
                            this,
                            "✅ Forwarded to $totalReceivers contact(s)",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    // Update chat metadata using message content type text
                    val lastContent = when (message.type) {
                        MessageType.TEXT -> message.message
                        MessageType.IMAGE -> "📷 Photo"
                        MessageType.AUDIO -> "🎤 Voice message"
                        MessageType.POLL -> "📊 Poll"
                        MessageType.CALL -> "📞 Call"
                        MessageType.IMAGE_TEXT -> "📷 Photo"
                    }

                    // This rewrites the whole chat document for each receiver, so its last message
                    // becomes the forwarded one.
                    val chat = Chat(
                        forwardChatId,
                        listOf(userId, receiver.uid),
                        lastContent,
                        Date(),
                        userId
                    )
                    FirebaseUtils.getFirestore().collection("chats").document(forwardChatId).set(chat)
                }
                .addOnFailureListener { e ->
                    progressDialog.dismiss()
                    Toast.makeText(this, "❌ Failed to forward to ${receiver.displayName}", Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun copyMessage(message: Message) {
        // This is checked before decrypting, so messages with no text, such as image-only ones,
        // never reach the clipboard.
        if (message.message.isEmpty()) {
            Toast.makeText(this, "No text to copy", Toast.LENGTH_SHORT).show()
            return
        }

        // Decrypt if needed before copying
        val currentUserId = FirebaseUtils.getCurrentUserId()
        // The second argument says whether the current user sent the message, which selects which
        // encrypted copy is read.
        val decryptedText = com.calnetor.utils.E2EEUtils.decryptFormatted(
            message.message,
            message.senderId == currentUserId
        )

        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val clip = android.content.ClipData.newPlainText("message", decryptedText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Message copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    private fun deleteForMe(message: Message) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete message?")
        builder.setMessage("This message will be deleted for you only.")
        builder.setPositiveButton("Delete") { _, _ ->
            val userId = FirebaseUtils.getCurrentUserId() ?: return@setPositiveButton
            // This marker is stored per user as "userId_messageId". The message document stays
            // untouched, so the other participant still sees the message.
            FirebaseUtils.getFirestore()
                .collection("chats").document(chatId)
                .collection("deletedMessages").document("${userId}_${message.messageId}")
                .set(mapOf("deletedAt" to System.currentTimeMillis()))
                .addOnSuccessListener {
                    // The local list changes only after the marker write succeeds.
                    messagesList.remove(message)
                    messagesAdapter.notifyDataSetChanged()
                    Toast.makeText(this, "🗑️ Message deleted", Toast.LENGTH_SHORT).show()
                }
        }
        builder.setNegativeButton("Cancel", null)
        builder.show()
    }

    private fun deleteForEveryone(message: Message) {
        val diffTime = System.currentTimeMillis() - message.timestampDate.time
        // 48 × 60 × 60 × 1000 = 172,800,000 ms. A message exactly 48 hours old still passes.
        val hours48 = 48 * 60 * 60 * 1000L

        if (diffTime > hours48) {
            Toast.makeText(this, "⚠️ Can only delete messages sent within 48 hours", Toast.LENGTH_LONG).show()
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete for everyone?")
        builder.setMessage("This message will be deleted for everyone in this chat.")
        builder.setPositiveButton("Delete for Everyone") { _, _ ->
            FirebaseUtils.getFirestore()
                .collection("chats").document(chatId)
                .collection("messages").document(message.messageId)
                .update("deletedForEveryone", true)
                .addOnSuccessListener {
                    Toast.makeText(this, "🚫 Message deleted for everyone", Toast.LENGTH_SHORT).show()
                }
                .addOnFailureListener {
                    Toast.makeText(this, "❌ Failed to delete message", Toast.LENGTH_SHORT).show()
                }
        }
        builder.setNegativeButton("Cancel", null)
        builder.show()
    }

    private fun generateChatId() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        // Uses the same smaller-uid-first rule as forwarding, so this chat and a forward to the
        // same contact land on one document.
        chatId = if (currentUserId < receiverId) "${currentUserId}_$receiverId" else "${receiverId}_$currentUserId"
    }

    private fun setupClickListeners() {
        binding.btnVoiceCall.setOnClickListener { startVoiceCall() }
        binding.btnVideoCall.setOnClickListener { startVideoCall() }

        binding.btnSend.setOnClickListener {
            val messageText = binding.etMessage.text.toString().trim()
            if (messageText.isNotEmpty()) {
                // Edit mode takes priority. The pending note reply is kept, not sent, while
                // editing.
                when {
                    editingMessage != null -> {
                        editMessage(editingMessage!!, messageText)
                        cancelEdit()
                    }

                    else -> {
                        sendMessage(
                            content = messageText,
                            type = MessageType.TEXT,
                            noteReplyText = pendingNoteReplyText,
                            noteReplyUserName = pendingNoteReplyUserName
                        )

                        // The note reply is cleared after one send so it attaches to a single
                        // message only.
                        pendingNoteReplyText = ""
                        pendingNoteReplyUserName = ""
                    }
                }
                binding.etMessage.text?.clear()
                updateTypingStatus(false)
            }
        }

        binding.etMessage.addTextChangedListener(object : TextWatcher {
            private var typingTimer: Timer? = null

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etMessage.error = null

                if (!s.isNullOrEmpty()) {
                    binding.btnSend.visibility = View.VISIBLE
                    binding.btnMicrophone.visibility = View.GONE
                    updateTypingStatus(true)
                    // The previous countdown is cancelled on every keystroke, so typing=false
                    // fires only 3000 ms after the last change. The task runs on the Timer's own
                    // thread.
                    typingTimer?.cancel()
                    typingTimer = Timer()
                    // Clear the typing status after 3 seconds without input
                    typingTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            updateTypingStatus(false)
                        }
                    }, 3000)
                } else {
                    binding.btnSend.visibility = View.GONE
                    binding.btnMicrophone.visibility = View.VISIBLE
                    updateTypingStatus(false)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.btnEmoji.setOnClickListener { showEmojiPicker() }

        binding.btnMicrophone.setOnTouchListener { _, event ->
            when (event.action) {
                // Returning true on ACTION_DOWN is what makes the view receive the later UP or
                // CANCEL. Recording lasts as long as the button is held.
                android.view.MotionEvent.ACTION_DOWN -> {
                    startVoiceRecording()
                    true
                }
                // CANCEL is handled like UP so a recording also stops when the gesture is taken
                // away.
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                    stopVoiceRecording()
                    true
                }
                else -> false
            }
        }
    }

    fun updateTypingStatus(isTyping: Boolean) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        // There is one typing document per user, overwritten on each call, and the timestamp
        // records when it was last written.
        val typingData = hashMapOf("userId" to userId, "isTyping" to isTyping, "timestamp" to System.currentTimeMillis())
        FirebaseUtils.getFirestore().collection("chats").document(chatId).collection("typing").document(userId).set(typingData)
    }

}
