package com.calnetor.activities

import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseNetworkException
import com.calnetor.R
import com.calnetor.adapters.PremiumEmojiAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SoundManager
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chat screen for one conversation. chatId and receiverId must be set before the Firestore
 * listeners and sends run, because both are used as document paths.
 */
class ChatActivity : BaseActivity() {
    
    private lateinit var binding: ActivityChatBinding
    
    
    private var chatId: String = ""
    private var receiverId: String = ""
    private var currentReceiverStatus: String = ""
    private var currentDisappearingDuration: Long = 0L
    private var isBlockedByMe: Boolean = false
    private var hasBlockedMe: Boolean = false
    private var replyToMessage: Message? = null

    /**
     * Watches the receiver's typing document. The status line shows "typing..." only while the
     * flag is fresh, and otherwise falls back to currentReceiverStatus.
     */
    private fun listenToTypingStatus() {
        // No typing listener is attached for this receiver id.
        if (receiverId == "smart_chating_official") return
        
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .collection("typing").document(receiverId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                
                val isTyping = snapshot?.getBoolean("isTyping") ?: false
                val timestamp = snapshot?.getLong("timestamp") ?: 0L
                
                // Timeout logic: if typing is true but it's been more than 5 seconds, force it false
                val currentTime = System.currentTimeMillis()
                // A missing timestamp reads as 0, so the flag counts as stale. For example, a
                // timestamp of 12,000 stays valid until 16,999, and at 17,000 it is ignored. The
                // check only runs when a snapshot arrives.
                val isValid = (currentTime - timestamp) < 5000 // 5 seconds
                
                if (isTyping && isValid) {
                    binding.tvReceiverStatus.text = "typing..."
                    binding.tvReceiverStatus.setTextColor(
                        androidx.core.content.ContextCompat.getColor(this, R.color.primary)
                    )
                    binding.tvReceiverStatus.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC)
                    binding.tvReceiverStatus.visibility = View.VISIBLE
                } else {
                    // Restore original status or hide
                    binding.tvReceiverStatus.setTextColor(
                        androidx.core.content.ContextCompat.getColor(this, R.color.text_secondary)
                    )
                    binding.tvReceiverStatus.setTypeface(null, android.graphics.Typeface.NORMAL)
                    binding.tvReceiverStatus.text = currentReceiverStatus
                    // An empty stored status hides the line instead of leaving a blank gap.
                    if (currentReceiverStatus.isNotEmpty()) {
                        binding.tvReceiverStatus.visibility = View.VISIBLE
                    } else {
                        binding.tvReceiverStatus.visibility = View.GONE
                    }
                }
            }
    }

    private fun showEmojiPicker() {
        val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_premium_emoji_picker, null)
        
        val rvEmojis = view.findViewById<RecyclerView>(R.id.rvEmojis)
        
        // Load the emoji categories
        val emojiCategories = com.calnetor.utils.EmojiHelper.getEmojiCategories()
        val adapter = PremiumEmojiAdapter(emojiCategories) { emoji ->
            insertEmoji(emoji)
        }
        
        // The column count 8 must match the header span below, or headers will not fill a row.
        val layoutManager = GridLayoutManager(this, 8)
        
        // Set span size for headers to be 8 (full width)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers take the whole row. Each emoji takes one cell.
                return if (adapter.isHeader(position)) 8 else 1
            }
        }
        
        rvEmojis.layoutManager = layoutManager
        rvEmojis.adapter = adapter
        
        // Fixed size and caching optimizations
        rvEmojis.setHasFixedSize(true)
        // The drawing cache flags are deprecated in the Android API.
        rvEmojis.setItemViewCacheSize(30)
        rvEmojis.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        rvEmojis.isDrawingCacheEnabled = true
        
        // Ensure we start at the top
        rvEmojis.post {
            rvEmojis.scrollToPosition(0)
        }
        
        // Maps button ids to category names. The names must equal the adapter's category strings,
        // and the when block in the scroll listener has to be kept in step with this map.
        val categoryButtons = mapOf(
            R.id.btnCatRecent to "Recent",
            R.id.btnCatSmileys to "Smileys & People",
            R.id.btnCatPeople to "Animals & Nature",
            R.id.btnCatNature to "Food & Drink",
            R.id.btnCatFood to "Activities",
            R.id.btnCatActivities to "Travel & Places",
            R.id.btnCatSymbols to "Symbols",
            R.id.btnCatFlags to "Flags"
        )
        
        // Highlight recent by default
        view.findViewById<android.widget.ImageButton>(R.id.btnCatRecent)?.setColorFilter(0xFF075E54.toInt())
        
        categoryButtons.forEach { (btnId, category) ->
            view.findViewById<View>(btnId)?.setOnClickListener {
                val position = adapter.getPositionOfCategory(category)
                // The adapter returns -1 for an unknown category, so no scroll happens.
                if (position != -1) {
                    (rvEmojis.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
                // Update tint
                categoryButtons.keys.forEach { otherBtnId ->
                    val color = if (otherBtnId == btnId) 0xFF075E54.toInt() else 0xFF808080.toInt()
                    (view.findViewById<View>(otherBtnId) as? ImageButton)?.setColorFilter(color)
                }
            }
        }
        
        rvEmojis.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val topPos = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                // NO_POSITION is returned when the list has no laid-out items.
                if (topPos != RecyclerView.NO_POSITION) {
                    val category = adapter.getCategoryAt(topPos)
                    val activeBtnId = when(category) {
                        "Recent" -> R.id.btnCatRecent
                        "Smileys & People" -> R.id.btnCatSmileys
                        "Animals & Nature" -> R.id.btnCatPeople
                        "Food & Drink" -> R.id.btnCatNature
                        "Activities" -> R.id.btnCatFood
                        "Travel & Places" -> R.id.btnCatActivities
                        "Symbols" -> R.id.btnCatSymbols
                        "Flags" -> R.id.btnCatFlags
                        else -> null
                    }
                    // A category missing from the when block leaves the tints unchanged.
                    if (activeBtnId != null) {
                        categoryButtons.keys.forEach { btnId ->
                            val color = if (btnId == activeBtnId) 0xFF075E54.toInt() else 0xFF808080.toInt()
                            view.findViewById<android.widget.ImageButton>(btnId)?.setColorFilter(color)
                        }
                    }
                }
            }
        })
        
        bottomSheetDialog.setContentView(view)
        // Opens fully, and skipCollapsed keeps a drag-down from stopping at the peek height.
        bottomSheetDialog.behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog.behavior.skipCollapsed = true
        bottomSheetDialog.show()
    }
    
    private fun insertEmoji(emoji: String) {
        val cursorPosition = binding.etMessage.selectionStart
        val currentText = binding.etMessage.text.toString()
        
        // For example, "hi there" with the cursor at 2 becomes "hi" + emoji + " there". The cursor
        // then moves past the emoji by its UTF-16 length, which can be 2 for one emoji.
        val newText = currentText.substring(0, cursorPosition) + emoji + currentText.substring(cursorPosition)
        binding.etMessage.setText(newText)
        binding.etMessage.setSelection(cursorPosition + emoji.length)
    }

    private fun extractUrl(messageText: String): String? {
        val regex = "(https?:\\/\\/(?:www\\.|(?!www))[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|www\\.[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|https?:\\/\\/[^\\s]+)"
        val pattern = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(messageText)
        // Only the first URL in the text is returned. Null means no link preview.
        return if (matcher.find()) {
            matcher.group()
        } else {
            null
        }
    }

    private suspend fun fetchLinkMetadata(url: String): LinkMetadata = withContext(Dispatchers.IO) {
        LinkMetadata(null, null, null)
    }

    private fun sendMessage(content: String, messageType: MessageType, noteReplyText: String = "", noteReplyUserName: String = "") {
        // Blocking in either direction stops the send before anything is written.
        if (isBlockedByMe || hasBlockedMe) {
            Toast.makeText(this, "Cannot send message while blocked", Toast.LENGTH_SHORT).show()
            return
        }
        // With no signed-in user, nothing is sent and no message is shown.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        if (messageType == MessageType.TEXT) {
            val url = extractUrl(content)
            if (url != null) {
                // Text containing a URL is saved inside this coroutine. The function returns at
                // once, so the save finishes later.
                lifecycleScope.launch {
                    val metadata = fetchLinkMetadata(url)
                    val message = Message(
                        messageId = UUID.randomUUID().toString(),
                        senderId = currentUserId,
                        receiverId = receiverId,
                        content = content,
                        timestamp = Date(),
                        messageType = messageType,
                        status = MessageStatus.SENT,
                        replyToId = replyToMessage?.messageId ?: "",
                        replyToText = if (replyToMessage != null) binding.tvReplyMessagePreview.text.toString() else "",
                        linkUrl = url,
                        linkTitle = metadata.title,
                        linkDescription = metadata.description,
                        linkImageUrl = metadata.imageUrl,
                        noteToYourselfText = noteReplyText,
                        noteToYourselfUserName = noteReplyUserName
                    )
                    saveMessageToFirestore(message, content, messageType)
                    cancelReply()
                }
                return
            }
        }

        // Text goes in content and an image URL goes in imageUrl. The other field is left empty.
        val message = Message(
            messageId = UUID.randomUUID().toString(),
            senderId = currentUserId,
            receiverId = receiverId,
            content = if (messageType == MessageType.TEXT) content else "",
            imageUrl = if (messageType == MessageType.IMAGE) content else "",
            timestamp = Date(),
            messageType = messageType,
            status = MessageStatus.SENT,
            replyToId = replyToMessage?.messageId ?: "",
            replyToText = if (replyToMessage != null) binding.tvReplyMessagePreview.text.toString() else "",
            noteToYourselfText = noteReplyText,
            noteToYourselfUserName = noteReplyUserName
        )
        saveMessageToFirestore(message, content, messageType)
        cancelReply()
    }

    private fun saveMessageToFirestore(message: Message, content: String, messageType: MessageType) {
        // The duration is in seconds. For example, 60 gives an expiry of now + 60,000 ms. Zero or
        // less means no expiry.
        val finalMessage = if (currentDisappearingDuration > 0) {
            message.copy(
                expiryTimestamp = System.currentTimeMillis() + (currentDisappearingDuration * 1000)
            )
        } else {
            message
        }
        FirebaseUtils.firestore.collection("chats")
            .document(chatId)
            .collection("messages")
            .document(finalMessage.messageId)
            .set(finalMessage)
            .addOnSuccessListener {
                SoundManager.playMessageSentSound(this)
                // Chat metadata is updated only after the message write succeeds.
                updateChatMetadata(content, messageType)
            }
            .addOnFailureListener { e ->
                val message = if (e is FirebaseNetworkException) {
                    "Network error. Message will be sent when online."
                } else {
                    "Failed to send message. Please try again."
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
    }

}
