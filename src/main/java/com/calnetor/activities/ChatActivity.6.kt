package com.calnetor.activities

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Chat
import com.calnetor.models.Message
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.util.Date

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding
    lateinit var messagesAdapter: MessagesAdapter

    private var messagesListener: ListenerRegistration? = null
    private var rtdbStatusListener: ValueEventListener? = null
    private var statusListener: ListenerRegistration? = null

    val messagesList = mutableListOf<Message>()

    private var receiverId: String = ""
    private var chatId: String = ""
    private var currentReceiverStatus: String = ""
    var currentSearchQuery: String = ""

    private fun updateChatMetadata(lastMessage: String, type: MessageType) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Image messages show a fixed label in the chat list instead of their message text.
        val displayMessage = if (type == MessageType.IMAGE) "📷 Photo" else lastMessage

        // Dotted keys touch nested fields: only the receiver's unread counter goes up. Both users
        // are re-added to participants and removed from archivedBy, so a new message brings the
        // chat back for both.
        val updates = hashMapOf<String, Any>(
            "lastMessage" to displayMessage,
            "lastMessageTime" to Date(),
            "lastMessageSenderId" to currentUserId,
            "unreadCount.$receiverId" to FieldValue.increment(1),
            "participants" to FieldValue.arrayUnion(currentUserId, receiverId),
            "archivedBy" to FieldValue.arrayRemove(currentUserId, receiverId)
        )

        FirebaseUtils.getFirestore().collection("chats").document(chatId)
            .update(updates)
            .addOnSuccessListener {
                // Metadata updated successfully
                com.calnetor.widgets.WidgetUtils.updateAllWidgets(this)
            }
            .addOnFailureListener {
                // The chat document may not exist yet, so create it
                val chat = Chat(
                    chatId = chatId,
                    participants = listOf(currentUserId, receiverId),
                    lastMessage = displayMessage,
                    lastMessageTime = Date(),
                    lastMessageSenderId = currentUserId,
                    unreadCount = mapOf(receiverId to 1L)
                )
                // set() replaces the whole document. Any failure of update() lands here, not only
                // a missing document. The chat then starts over with an unread count of 1 for the
                // receiver and no archivedBy or missedCallCount fields.
                FirebaseUtils.getFirestore().collection("chats").document(chatId).set(chat)
                    .addOnSuccessListener {
                        com.calnetor.widgets.WidgetUtils.updateAllWidgets(this)
                    }
            }
    }

    private fun loadMessages() {
        if (FirebaseUtils.getCurrentUserId() == null) return

        messagesListener = FirebaseUtils.getFirestore().collection("chats").document(chatId)
            .collection("messages")
            .orderBy("timestamp", com.google.firebase.firestore.Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // On error the list keeps its last contents.
                    return@addSnapshotListener
                }

                val now = System.currentTimeMillis()
                val newMessages = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(Message::class.java)
                } ?: emptyList()

                // Each snapshot holds the whole ordered collection, so the list is rebuilt rather
                // than merged. An expiryTime of 0 means the message never expires. Messages that
                // expire while open stay visible until the next snapshot.
                messagesList.clear()
                messagesList.addAll(newMessages.filter { it.expiryTime == 0L || it.expiryTime > now })

                if (currentSearchQuery.isNotEmpty()) {
                    // Search matches only TEXT messages, ignoring case. A null message never
                    // matches.
                    val filteredList = messagesList.filter { it.type == com.calnetor.models.MessageType.TEXT && it.message?.contains(currentSearchQuery, ignoreCase = true) == true }
                    messagesAdapter.updateMessages(filteredList)
                    messagesAdapter.setSearchQuery(currentSearchQuery)
                } else {
                    messagesAdapter.updateMessages(messagesList)
                    messagesAdapter.setSearchQuery("")

                    // Handle Deep-link jump
                    if (intent.hasExtra("scrollToMessageId")) {
                        val targetId = intent.getStringExtra("scrollToMessageId")
                        val index = messagesList.indexOfFirst { it.messageId == targetId }
                        if (index != -1) {
                            // post() defers the scroll until the adapter update has been laid out.
                            // The extra 100 ms lets the target row attach. If it still isn't
                            // attached, findViewByPosition returns null and there is no highlight.
                            binding.recyclerViewMessages.post {
                                val layoutManager = binding.recyclerViewMessages.layoutManager as LinearLayoutManager
                                layoutManager.scrollToPositionWithOffset(index, 0)
                                
                                // Highlight effect
                                binding.recyclerViewMessages.postDelayed({
                                    val view = layoutManager.findViewByPosition(index)
                                    view?.let { v ->
                                        val anim = android.animation.ObjectAnimator.ofObject(
                                            v, "backgroundColor",
                                            android.animation.ArgbEvaluator(),
                                            android.graphics.Color.TRANSPARENT,
                                            android.graphics.Color.parseColor("#4D2196F3"),
                                            android.graphics.Color.TRANSPARENT
                                        )
                                        // Fades from transparent to the tint and back over 1.5 s.
                                        anim.duration = 1500
                                        anim.start()
                                    }
                                }, 100)
                            }
                            // Removing the extra stops later snapshots from jumping back to the
                            // message. If the id is not found, the extra stays and each snapshot
                            // tries again while scrolling to the bottom.
                            intent.removeExtra("scrollToMessageId") // Only do once
                        } else if (messagesList.isNotEmpty()) {
                            binding.recyclerViewMessages.scrollToPosition(messagesList.size - 1)
                        }
                    } else if (messagesList.isNotEmpty()) {
                        binding.recyclerViewMessages.scrollToPosition(messagesList.size - 1)
                    }
                }

                // Runs on every snapshot, including ones caused by the user's own sends.
                markMessagesAsRead()
            }
    }

    private fun markMessagesAsRead() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // Check if my read receipts are enabled
        FirebaseUtils.getFirestore().collection("users").document(currentUserId).get()
            .addOnSuccessListener { myDoc ->
                val myUser = myDoc.toObject(User::class.java)
                // A missing user document counts as receipts enabled. Both users must allow
                // receipts before anything is marked.
                if (myUser != null && !myUser.readReceiptsEnabled) return@addOnSuccessListener

                // Also check if receiver's read receipts are enabled
                FirebaseUtils.getFirestore().collection("users").document(receiverId).get()
                    .addOnSuccessListener { receiverDoc ->
                        val receiverUser = receiverDoc.toObject(User::class.java)
                        if (receiverUser != null && !receiverUser.readReceiptsEnabled) return@addOnSuccessListener

                        // Both enabled (or fallback to yes), mark unread messages as read
                        FirebaseUtils.getFirestore().collection("chats").document(chatId)
                            .collection("messages")
                            .whereEqualTo("receiverId", currentUserId)
                            .whereIn("status", listOf("SENT", "DELIVERED"))
                            .get()
                            .addOnSuccessListener { snapshot ->
                                for (document in snapshot) {
                                    // Each message is its own write. Failures are not reported.
                                    document.reference.update("status", "READ")
                                }
                            }

                        // Reset unread count in Firestore
                        FirebaseUtils.getFirestore().collection("chats").document(chatId)
                            .update(
                                "unreadCount.$currentUserId", 0,
                                "missedCallCount.$currentUserId", 0
                            )
                            .addOnSuccessListener {
                                com.calnetor.widgets.WidgetUtils.updateAllWidgets(this)
                            }
                    }
            }
    }

    private fun listenToReceiverStatus() {
        if (receiverId == "smart_chating_official") {
            binding.tvReceiverStatus.visibility = View.GONE
            return
        }

        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // 1. First check MY privacy settings. 
        // If I choose "Nobody" for my last seen, I shouldn't see their status either (privacy first).
        FirebaseUtils.getFirestore().collection("users").document(currentUserId).get()
            .addOnSuccessListener { currentDoc ->
                val myUser = currentDoc.toObject(User::class.java)
                // Reciprocal rule: hiding your own last seen also hides everyone else's from you.
                if (myUser?.privacyLastSeen == "Nobody") {
                    binding.tvReceiverStatus.visibility = View.GONE
                    return@addOnSuccessListener
                }

                // 2. Check receiver's privacy settings
                FirebaseUtils.getFirestore().collection("users").document(receiverId).get()
                    .addOnSuccessListener { document ->
                        val user = document.toObject(User::class.java)
                        // A missing receiver document leaves the status view as it was.
                        if (user == null) return@addOnSuccessListener
                        
                        // Any other value, including null, shows the status.
                        when (user.privacyLastSeen) {
                            "Nobody" -> binding.tvReceiverStatus.visibility = View.GONE
                            "My contacts" -> {
                                checkIfIAmInTheirContacts(receiverId) { isContact ->
                                    if (isContact) startStatusSync() else binding.tvReceiverStatus.visibility = View.GONE
                                }
                            }
                            else -> startStatusSync()
                        }
                    }
            }
    }

    private fun startStatusSync() {
        // Detach the old listeners first so repeated calls don't stack duplicate callbacks.
        statusListener?.remove()
        rtdbStatusListener?.let {
            FirebaseUtils.getDatabase().getReference("status").child(receiverId)
                .removeEventListener(it)
        }
        binding.tvReceiverStatus.visibility = View.VISIBLE

        rtdbStatusListener = object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                val isOnline = snapshot.child("isOnline").getValue(Boolean::class.java) ?: false
                val lastSeen = snapshot.child("lastSeen").getValue(Long::class.java) ?: 0L

                // Online wins over lastSeen. A lastSeen of 0 or absent gives an empty status,
                // which hides the view.
                currentReceiverStatus = when {
                    isOnline -> "Online"
                    lastSeen > 0 -> formatLastSeen(lastSeen)
                    else -> ""
                }

                if (isOnline) {
                    binding.vOnlineIndicator.visibility = View.VISIBLE
                } else {
                    binding.vOnlineIndicator.visibility = View.GONE
                }

                // Only update UI with online status if we are not currently showing a "typing..." message.
                if (binding.tvReceiverStatus.text == "typing...") return

                if (currentReceiverStatus.isNotEmpty()) {
                    binding.tvReceiverStatus.text = currentReceiverStatus
                    binding.tvReceiverStatus.visibility = View.VISIBLE
                } else {
                    binding.tvReceiverStatus.visibility = View.GONE
                }
            }

            // Errors are ignored, and the last shown status stays.
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        }
        rtdbStatusListener?.let {
            FirebaseUtils.getDatabase().getReference("status").child(receiverId)
                .addValueEventListener(it)
        }
    }

    private fun checkIfIAmInTheirContacts(targetUserId: String, callback: (Boolean) -> Unit) {
        // When signed out the callback never fires, so the status view keeps its current state.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Checks whether the receiver has added the current user, not the other way round.
        FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", targetUserId)
            .whereEqualTo("userId", currentUserId)
            .get()
            .addOnSuccessListener { snapshot ->
                callback(!snapshot.isEmpty)
            }
            .addOnFailureListener {
                // A failed query counts as not a contact, which hides the status.
                callback(false)
            }
    }

    /**
     * Examples: diff 90_000 gives "1 minute", 7_200_000 gives "2 hours", 24 to 48 hours gives
     * "yesterday", and 259_200_000 gives "3 days". A timestamp in the future gives a negative
     * diff, so it reads "just now".
     */
    private fun formatLastSeen(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp

        return when {
            diff < 60_000 -> "Last seen just now"
            diff < 3_600_000 -> {
                val minutes = (diff / 60_000).toInt()
                "Last seen $minutes ${if (minutes == 1) "minute" else "minutes"} ago"
            }

            diff < 86_400_000 -> {
                val hours = (diff / 3_600_000).toInt()
                "Last seen $hours ${if (hours == 1) "hour" else "hours"} ago"
            }

            diff < 172_800_000 -> "Last seen yesterday"
            else -> {
                val days = (diff / 86_400_000).toInt()
                "Last seen $days days ago"
            }
        }
    }

}
