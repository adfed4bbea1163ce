package com.calnetor.activities

import android.content.Intent
import android.media.MediaRecorder
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.R
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Message
import com.calnetor.models.MessageType
import com.calnetor.models.Status
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.InAppNotificationManager

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding
    lateinit var messagesAdapter: MessagesAdapter

    private var receiverId: String = ""
    private var receiverName: String = ""
    private var chatId: String = ""

    private var messagesListener: ListenerRegistration? = null
    private var statusListener: ListenerRegistration? = null
    private var blockListener1: ListenerRegistration? = null
    private var blockListener2: ListenerRegistration? = null
    private var chatListener: ListenerRegistration? = null
    private var incomingCallListener: ListenerRegistration? = null
    private var rtdbStatusListener: com.google.firebase.database.ValueEventListener? = null
    private var mediaRecorder: MediaRecorder? = null

    private var recordingTimer: java.util.Timer? = null
    private var editingMessage: Message? = null
    private var currentDisappearingDuration: Long = 0L

    private fun cancelEdit() {
        editingMessage = null
        binding.layoutEditPreview.visibility = View.GONE
        // Cancelling an edit also discards whatever text was typed in place of the original.
        binding.etMessage.text?.clear()
    }

    private fun editMessage(message: Message, newText: String) {
        val updates = hashMapOf<String, Any>(
            "message" to newText,
            "isEdited" to true,
            "editedAt" to java.util.Date()
        )
        // Firestore update fails if the message document no longer exists, so that case shows the
        // failure toast.
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .collection("messages").document(message.messageId)
            .update(updates)
            .addOnSuccessListener {
                android.widget.Toast.makeText(this, "✏️ Message edited", android.widget.Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                android.widget.Toast.makeText(this, "Failed to edit message", android.widget.Toast.LENGTH_SHORT).show()
            }
    }

    private fun showWallpaperOptions() {
        val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_wallpaper_options, null)

        view.findViewById<android.widget.LinearLayout>(R.id.optionGallery)?.setOnClickListener {
            bottomSheetDialog.dismiss()
            pickWallpaperFromGallery()
        }

        view.findViewById<android.widget.LinearLayout>(R.id.optionPrebuilt)?.setOnClickListener {
            bottomSheetDialog.dismiss()
            showPrebuiltWallpapers()
        }

        view.findViewById<android.widget.LinearLayout>(R.id.optionRemove)?.setOnClickListener {
            bottomSheetDialog.dismiss()
            removeWallpaper()
        }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    private fun pickWallpaperFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Request code 3 marks the gallery result; the result handling must use the same number.
        startActivityForResult(intent, 3)
    }

    private fun showPrebuiltWallpapers() {
        val intent = Intent(this, WallpaperSelectionActivity::class.java)
        // Request code 4 marks the prebuilt wallpaper result and must not collide with 3.
        startActivityForResult(intent, 4)
    }

    private fun setWallpaperDrawable(drawableResId: Int) {
        val sharedPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
        // Each wallpaper kind has its own key per chat. Writing one and removing the other two
        // leaves at most one kind stored for this chat.
        sharedPrefs.edit {
            putInt("wallpaper_drawable_$chatId", drawableResId)
            remove("wallpaper_$chatId")
            remove("wallpaper_uri_$chatId")
        }
        // The image view shows the drawable, while the root falls back to the theme background
        // behind it.
        binding.ivChatBackground.visibility = View.VISIBLE
        binding.ivChatBackground.setImageResource(drawableResId)
        binding.root.setBackgroundColor(resources.getColor(R.color.background, theme))
    }

    private fun setWallpaperColor(color: String) {
        val sharedPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
        sharedPrefs.edit {
            putString("wallpaper_$chatId", color)
            remove("wallpaper_uri_$chatId")
            remove("wallpaper_drawable_$chatId")
        }
        // parseColor throws on a string it cannot parse. The background is then left unchanged,
        // while the new colour key is already saved.
        try {
            binding.ivChatBackground.visibility = View.GONE
            binding.root.setBackgroundColor(android.graphics.Color.parseColor(color))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeWallpaper() {
        val sharedPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
        // Clears every wallpaper kind for this chat before the default is shown and applyWallpaper
        // runs.
        sharedPrefs.edit {
            remove("wallpaper_$chatId")
            remove("wallpaper_uri_$chatId")
            remove("wallpaper_drawable_$chatId")
        }
        binding.root.setBackgroundColor(resources.getColor(R.color.background, theme))
        binding.ivChatBackground.visibility = View.VISIBLE
        binding.ivChatBackground.setImageResource(R.color.chat_background)
        applyWallpaper()
    }

    private fun showClearChatDialog() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Clear Chat")
            .setMessage("Delete all messages in this chat? This action cannot be undone.")
            .setPositiveButton("Clear") { _, _ -> clearAllMessages() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun clearAllMessages() {
        val progressDialog = android.app.ProgressDialog(this).apply {
            setMessage("Clearing chat...")
            // The dialog cannot be dismissed by the user. Each success and failure path below
            // dismisses it, so any new path must do the same.
            setCancelable(false)
            show()
        }

        FirebaseUtils.firestore.collection("chats").document(chatId)
            .collection("messages")
            .get()
            .addOnSuccessListener { messages ->
                val batch = FirebaseUtils.firestore.batch()
                // An empty chat gives an empty batch, which still commits and reports success.
                for (doc in messages) {
                    batch.delete(doc.reference)
                }
                batch.commit()
                    .addOnSuccessListener {
                        progressDialog.dismiss()
                        android.widget.Toast.makeText(this, "✅ Chat cleared", android.widget.Toast.LENGTH_SHORT).show()
                    }
                    .addOnFailureListener {
                        progressDialog.dismiss()
                        android.widget.Toast.makeText(this, "Failed to clear chat", android.widget.Toast.LENGTH_SHORT).show()
                    }
            }
            .addOnFailureListener {
                progressDialog.dismiss()
                android.widget.Toast.makeText(this, "Failed to clear chat", android.widget.Toast.LENGTH_SHORT).show()
            }
    }

    private fun showDisappearingMessagesDialog() {
        val options = arrayOf("Off", "24 Hours", "7 Days", "90 Days")
        // Durations are in seconds and pair by index with options: 86400 = 24 × 3600, 604800 = 7 ×
        // 86400, 7776000 = 90 × 86400. Both arrays must keep the same order and length.
        val durations = longArrayOf(0L, 86400L, 604800L, 7776000L)

        // The stored duration may not be one of the four choices; indexOf then returns -1 and the
        // dialog falls back to "Off".
        var selectedIndex = durations.indexOf(currentDisappearingDuration)
        if (selectedIndex == -1) selectedIndex = 0

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Disappearing Messages")
            .setSingleChoiceItems(options, selectedIndex) { dialog, which ->
                val newDuration = durations[which]
                updateDisappearingDuration(newDuration)
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun updateDisappearingDuration(duration: Long) {
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .update("disappearingDuration", duration)
            .addOnSuccessListener {
                android.widget.Toast.makeText(this, "🕒 Disappearing messages updated", android.widget.Toast.LENGTH_SHORT).show()

                // With no signed-in user the setting is still saved and the toast still shown, but
                // no system message is written.
                FirebaseUtils.currentUserId ?: return@addOnSuccessListener
                // These cases must match the values in the durations array; any other value only
                // reads "updated".
                val durationText = when (duration) {
                    0L -> "turned off"
                    86400L -> "set to 24 hours"
                    604800L -> "set to 7 days"
                    7776000L -> "set to 90 days"
                    else -> "updated"
                }
                val systemMsg = com.calnetor.models.Message(
                    messageId = java.util.UUID.randomUUID().toString(),
                    senderId = "system",
                    receiverId = "",
                    message = "You $durationText disappearing messages. New messages will vanish from this chat after the selected duration.",
                    timestamp = java.util.Date(),
                    type = MessageType.TEXT
                )
                // The message's own UUID is its document id, so writing it again replaces the same
                // document instead of adding another.
                FirebaseUtils.firestore.collection("chats").document(chatId)
                    .collection("messages").document(systemMsg.messageId).set(systemMsg)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        InAppNotificationManager.setActiveChatId(null)
        // Every listener is removed here so no callback touches views after the activity is gone.
        // Any new listener field needs a matching removal.
        messagesListener?.remove()
        statusListener?.remove()
        blockListener1?.remove()
        blockListener2?.remove()
        chatListener?.remove()
        incomingCallListener?.remove()
        // Remove the realtime database status listener if it exists
        rtdbStatusListener?.let {
            // The listener is removed from status/receiverId, so receiverId must still hold the id
            // used when the listener was attached.
            FirebaseUtils.database.getReference("status").child(receiverId).removeEventListener(it)
        }
        recordingTimer?.cancel()
        mediaRecorder?.release()
        messagesAdapter.release()
    }

    override fun onNetworkStatusChanged(isAvailable: Boolean) {
        super.onNetworkStatusChanged(isAvailable)
        if (!isAvailable) {
            // The receiver name slot doubles as the connection indicator and is restored from
            // receiverName when the network returns.
            binding.tvReceiverName.text = "Connecting..."
        } else {
            binding.tvReceiverName.text = receiverName
        }
    }

    private fun openStatusById(statusId: String) {
        FirebaseUtils.firestore.collection("statuses").document(statusId)
            .get()
            .addOnSuccessListener { document ->
                if (!document.exists()) {
                    Toast.makeText(this, "This status is no longer available", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                val status = document.toObject(Status::class.java)
                if (status == null) {
                    Toast.makeText(this, "Unable to load status", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // expiresAt is compared with epoch milliseconds. A status expiring exactly now is
                // still opened.
                if (status.expiresAt < System.currentTimeMillis()) {
                    Toast.makeText(this, "This status has expired", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                val intent = Intent(this, ViewStatusActivity::class.java).apply {
                    putExtra("userId", status.userId)
                    putExtra("userName", status.userName)
                    putExtra("userImage", status.userImage)
                    putExtra("statusId", statusId)
                }
                startActivity(intent)
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to load status", Toast.LENGTH_SHORT).show()
            }
    }

    companion object

    /**
     * All fields default to empty strings, so an instance can be built with no arguments.
     */
    private data class LinkMetadata(
        val title: String = "",
        val description: String = "",
        val imageUrl: String = ""
    )
}
