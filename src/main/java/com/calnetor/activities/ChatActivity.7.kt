package com.calnetor.activities

import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Chat
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.FirebaseUtils
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding

    private var chatId: String = ""
    private var receiverId: String = ""
    private var receiverName: String = ""

    private var chatListener: ListenerRegistration? = null

    val messagesList = mutableListOf<Message>()
    private var isRecording = false
    private var mediaRecorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var recordingStartTime = 0L
    private var recordingTimer: Timer? = null

    // Block system
    private var isBlockedByMe = false  // I blocked the other user
    private var hasBlockedMe = false   // Other user blocked me

    private var currentPinnedMessageId: String? = null

    private var replyToMessage: Message? = null


    private var currentDisappearingDuration: Long = 0L
    private var blockListener1: com.google.firebase.firestore.ListenerRegistration? = null
    private var blockListener2: com.google.firebase.firestore.ListenerRegistration? = null

    private fun startVoiceRecording() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // Request code 200 must match the check in onRequestPermissionsResult. Recording does
            // not start after the grant, so the user has to press the mic again.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), 200)
            return
        }

        try {
            // The timestamp in the name gives each recording its own file in cacheDir. Every path
            // below deletes the file once it is no longer needed.
            audioFile = File(cacheDir, "voice_${System.currentTimeMillis()}.3gp")
            // audioFile is a mutable property, so this local copy is needed for a non-null
            // reference.
            val safeAudioFile = audioFile ?: return

            // The Context constructor exists only from API 31 (S). Older devices fall back to the
            // no-argument one.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(this)
            } else {
                MediaRecorder()
            }.apply {
                // MediaRecorder requires this order: source, then format, then output file and
                // encoder, then prepare() and start(). Otherwise it throws IllegalStateException.
                // 8000 Hz mono is the narrowband rate AMR_NB expects.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setOutputFile(safeAudioFile.absolutePath)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setAudioChannels(1)
                setAudioSamplingRate(8000)
                prepare()
                start()
            }

            isRecording = true
            // This is set before the timer starts, so the first tick shows 0:00.
            recordingStartTime = System.currentTimeMillis()

            runOnUiThread {
                binding.messageInputLayout.visibility = View.INVISIBLE
                binding.layoutRecording.visibility = View.VISIBLE
                binding.recordingVisualizer.clear()
                startRecordingTimer()
            }

            Toast.makeText(this, "Recording started...", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to start recording", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startRecordingTimer() {
        recordingTimer?.cancel()
        recordingTimer = Timer()

        // TimerTask runs on the Timer's own thread, so view updates are posted with runOnUiThread.
        // For example, 75,400 ms elapsed gives 75 s, shown as "1:15".
        recordingTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val elapsed = System.currentTimeMillis() - recordingStartTime
                val seconds = elapsed / 1000
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                val timeText = String.format(Locale.getDefault(), "%d:%02d", minutes, remainingSeconds)

                // Get amplitude from microphone
                val amplitude = try {
                    // If the recorder is released between ticks, this can be null or throw. Either
                    // way the visualizer gets 0.
                    mediaRecorder?.maxAmplitude?.toFloat() ?: 0f
                } catch (_: Exception) {
                    0f
                }

                runOnUiThread {
                    binding.tvRecordingTimer.text = timeText
                    // Add amplitude to visualizer
                    binding.recordingVisualizer.addAmplitude(amplitude)
                }
            }
        }, 0, 100) // Update every 100 milliseconds
    }

    private fun stopVoiceRecording() {
        // This guard makes a second stop a no-op, so release() never runs twice.
        if (!isRecording) return

        try {
            mediaRecorder?.apply {
                try {
                    // stop() throws when almost no audio was captured. The exception is caught
                    // here so release() still runs.
                    stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                release()
            }
            mediaRecorder = null
            isRecording = false

            recordingTimer?.cancel()

            runOnUiThread {
                binding.messageInputLayout.visibility = View.VISIBLE
                binding.layoutRecording.visibility = View.GONE
            }

            // Integer division truncates: 1,900 ms counts as 1 s and is sent, while 900 ms counts
            // as 0 and is rejected.
            val duration = ((System.currentTimeMillis() - recordingStartTime) / 1000).toInt()

            if (duration >= 1) {
                val safeAudioFile = audioFile
                if (safeAudioFile != null) {
                    if (safeAudioFile.exists() && safeAudioFile.length() > 0) {
                        uploadVoiceMessage(safeAudioFile, duration)
                    } else {
                        Toast.makeText(this, "Recording failed: File empty", Toast.LENGTH_SHORT).show()
                        safeAudioFile.delete()
                    }
                }
            } else {
                Toast.makeText(this, "Recording too short", Toast.LENGTH_SHORT).show()
                audioFile?.delete()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread {
                binding.messageInputLayout.visibility = View.VISIBLE
                binding.layoutRecording.visibility = View.GONE
            }
        }
    }

    private fun showReplyPreview(message: Message) {
        replyToMessage = message
        binding.layoutReplyPreview.visibility = View.VISIBLE

        // A chat has two participants, so any sender who is not the current user is shown as
        // receiverName.
        val senderName = if (message.senderId == FirebaseUtils.currentUserId) "You" else receiverName
        binding.tvReplySender.text = senderName

        val messagePreview = when (message.type) {
            MessageType.TEXT -> message.message
            MessageType.IMAGE, MessageType.IMAGE_TEXT -> "📷 Photo"
            MessageType.AUDIO -> "🎤 Voice Message"
            MessageType.POLL -> "📊 Poll"
            else -> "Message"
        }
        binding.tvReplyMessagePreview.text = messagePreview

        binding.etMessage.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(binding.etMessage, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)

        exitSelectionMode()
    }

    private fun cancelReply() {
        replyToMessage = null
        binding.layoutReplyPreview.visibility = View.GONE
    }
    private fun uploadVoiceMessage(file: File, duration: Int) {
        binding.progressBar.visibility = View.VISIBLE

        // The callback touches views, so its body runs on the UI thread. The temp file is deleted
        // whether the upload succeeds or fails.
        CloudinaryHelper.uploadAudio(file.absolutePath) { url ->
            runOnUiThread {
                binding.progressBar.visibility = View.GONE
                if (url != null) {
                    sendVoiceMessage(url, duration)
                    file.delete()
                    Toast.makeText(this, "Voice message sent! 🎤", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Failed to upload voice message to Cloudinary", Toast.LENGTH_SHORT).show()
                    file.delete() // Delete temp file if upload failed
                }
            }
        }
    }

    private fun sendVoiceMessage(audioUrl: String, duration: Int) {
        // Block flags are read after the upload finishes, so a block that arrives during the
        // upload still stops the message.
        if (isBlockedByMe || hasBlockedMe) {
            Toast.makeText(this, "Cannot send message while blocked", Toast.LENGTH_SHORT).show()
            return
        }

        val currentUserId = FirebaseUtils.currentUserId ?: return
        // The same UUID is the document id and messageId, which is the field scrollToMessage
        // matches on.
        val messageId = UUID.randomUUID().toString()

        // Arguments are positional, so their order must follow the Message constructor.
        val voiceMessage = Message(
            messageId,
            currentUserId,
            receiverId,
            "",
            "",
            audioUrl,
            duration,
            Date(),
            MessageType.AUDIO,
            MessageStatus.SENT,
            false,
            "",
            "",
            emptyMap()
        )

        FirebaseUtils.firestore.collection("chats")
            .document(chatId)
            .collection("messages")
            .document(messageId)
            .set(voiceMessage)
            .addOnSuccessListener {
                // The chat preview is updated only after the message write succeeds.
                updateChatMetadata("🎤 Voice message ($duration sec)", MessageType.AUDIO)
            }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // grantResults is empty when the permission request is cancelled.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "✅ Permission granted! Hold mic button to record", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "❌ Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun listenForChatUpdates() {
        chatListener = FirebaseUtils.firestore.collection("chats")
            .document(chatId)
            .addSnapshotListener { snapshot, e ->
                if (e != null) return@addSnapshotListener

                if (snapshot != null && snapshot.exists()) {
                    val chat = snapshot.toObject(Chat::class.java)
                    if (chat != null) {
                        currentPinnedMessageId = chat.pinnedMessageId
                        currentDisappearingDuration = chat.disappearingDuration

                        // Unpinning writes empty strings rather than deleting the fields, so an
                        // empty id means no pin.
                        if (chat.pinnedMessageId.isNullOrEmpty()) {
                            binding.layoutPinnedMessage.visibility = View.GONE
                        } else {
                            showPinnedMessageArea(chat.pinnedMessageId, chat.pinnedMessageText)
                        }
                    }
                }
            }
    }

    private fun showPinnedMessageArea(messageId: String, text: String) {
        binding.layoutPinnedMessage.visibility = View.VISIBLE
        binding.tvPinnedMessage.text = text

        // Clicking the pinned message jumps to that message in the RecyclerView
        binding.layoutPinnedMessage.setOnClickListener {
            scrollToMessage(messageId)
        }

        // Clicking unpin removes it
        binding.btnUnpin.setOnClickListener {
            unpinMessage()
        }
    }

    private fun scrollToMessage(messageId: String) {
        // Find index of the message in list
        val index = messagesList.indexOfFirst { it.messageId == messageId }
        if (index != -1) {
            binding.recyclerViewMessages.smoothScrollToPosition(index)
        } else {
            Toast.makeText(this, "Message not found in recent history", Toast.LENGTH_SHORT).show()
        }
    }

    private fun pinMessage(message: Message) {
        // This when has no else branch, so a new MessageType will not compile until it is handled
        // here.
        val text = when (message.type) {
            MessageType.TEXT -> message.message
            MessageType.IMAGE, MessageType.IMAGE_TEXT -> "📷 Photo"
            MessageType.AUDIO -> "🎤 Voice message"
            MessageType.POLL -> "📊 Poll"
            MessageType.CALL -> "📞 Call"
        }

        val updates = hashMapOf<String, Any>(
            "pinnedMessageId" to message.messageId,
            "pinnedMessageText" to text
        )

        // update() changes only these two fields and fails if the chat document does not exist.
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .update(updates)
            .addOnSuccessListener {
                Toast.makeText(this, "📌 Message pinned", Toast.LENGTH_SHORT).show()
            }
    }

    private fun unpinMessage() {
        AlertDialog.Builder(this)
            .setTitle("Unpin Message")
            .setMessage("Are you sure you want to unpin this message?")
            .setPositiveButton("Unpin") { _, _ ->
                val updates = hashMapOf<String, Any>(
                    "pinnedMessageId" to "",
                    "pinnedMessageText" to ""
                )

                FirebaseUtils.firestore.collection("chats").document(chatId)
                    .update(updates)
                    .addOnSuccessListener {
                        Toast.makeText(this, "📍 Message unpinned", Toast.LENGTH_SHORT).show()
                    }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun checkBlockStatus() {
        val currentUserId = FirebaseUtils.currentUserId ?: return


        // Check if I blocked them
        blockListener1 = FirebaseUtils.firestore.collection("blocks").whereEqualTo("blockedBy", currentUserId).whereEqualTo("blockedUser", receiverId).addSnapshotListener { snapshots, error ->
            isBlockedByMe = snapshots != null &&!snapshots.isEmpty
            updateBlockUI()
        }

        // Check if they blocked me
        blockListener2 = FirebaseUtils.firestore.collection("blocks").whereEqualTo("blockedBy", receiverId).whereEqualTo("blockedUser", currentUserId).addSnapshotListener { snapshots, error ->
            hasBlockedMe = snapshots != null &&!snapshots.isEmpty
            updateBlockUI()
        }
    }

}
