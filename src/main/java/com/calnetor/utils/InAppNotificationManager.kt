/*
 * A singleton that watches the Firestore chat and group documents the signed-in user belongs to.
 * When another user's newer last message arrives in a conversation that is not open on screen, it
 * slides a banner into the current activity's content view. startListening registers the two
 * snapshot listeners, each only once until stopListening, and updateActivity repoints which
 * activity hosts banners. Chat changes first fetch the other participant's user document, while
 * group changes go straight to the banner. The banner opens the conversation on tap, offers a
 * quick reply that writes a message and then updates the parent document's summary fields, and
 * hides itself after four seconds through a shared main-thread handler.
 */
package com.calnetor.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.GroupChatActivity
import com.calnetor.models.Chat
import com.calnetor.models.Group
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.User
import java.util.Date
import java.util.UUID

/**
 * Global In-App Notification Manager.
 * Watches for new messages and shows a banner at the top of ANY screen.
 */
object InAppNotificationManager {

    /**
     * Listener handles are kept so startListening registers each query only once and stopListening
     * can detach them.
     */
    private var chatListener: ListenerRegistration? = null
    private var groupListener: ListenerRegistration? = null
    /**
     * Activity that hosts the banner and launches chat screens; set by startListening and
     * updateActivity, cleared by stopListening.
     */
    private var currentActivity: Activity? = null
    /**
     * Separate high-water marks for chats and groups, starting at the time this object is created.
     * A change is shown only if its last message date is strictly later, and the mark then moves
     * forward. Example: mark 10:00, a chat at 10:05 shows and the mark becomes 10:05; a later
     * change in another chat dated 10:03 is then skipped.
     */
    private var lastChatTimestamp: Date = Date()
    private var lastGroupTimestamp: Date = Date()

    // Track which chat is currently OPEN so we don't show a banner for it
    var activeChatId: String? = null

    // Track which group is currently OPEN
    var activeGroupId: String? = null

    /**
     * Bound to the main looper, so auto-hide runnables run on the UI thread.
     */
    private val autoHideHandler = Handler(Looper.getMainLooper())
    /**
     * At most one pending auto-hide is tracked; cancelAutoHide removes it before a new banner or
     * an opened reply box takes over.
     */
    private var autoHideRunnable: Runnable? = null

    /**
     * Start listening for new messages across all chats and groups.
     */
    fun startListening(activity: Activity) {
        // Stored before the sign-in check, so the host activity is updated even when the method
        // returns early without a user.
        currentActivity = activity
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        // The null check lets repeated calls from several activities reuse the existing listener
        // instead of stacking duplicates.
        if (chatListener == null) {
            chatListener = FirebaseUtils.getFirestore().collection("chats")
                .whereArrayContains("participants", currentUserId)
                .addSnapshotListener { snapshots, error ->
                    if (error != null) return@addSnapshotListener
                    // Listener errors are dropped silently, and only ADDED and MODIFIED changes
                    // are considered, so removed chats never raise a banner.
                    snapshots?.documentChanges?.forEach { change ->
                        if (change.type == DocumentChange.Type.MODIFIED ||
                            change.type == DocumentChange.Type.ADDED) {
                            val chat = change.document.toObject(Chat::class.java)
                            // Three filters: the last message came from someone else, the chat is
                            // not the one on screen, and its date is newer than the last one
                            // shown.
                            if (chat.lastMessageSenderId != currentUserId &&
                                chat.chatId != activeChatId &&
                                chat.lastMessageDate.after(lastChatTimestamp)) {
                                
                                // The mark advances before the asynchronous sender lookup, so
                                // another snapshot for the same message arriving meanwhile is
                                // filtered out.
                                lastChatTimestamp = chat.lastMessageDate
                                fetchSenderAndShowNotification(chat)
                            }
                        }
                    }
                }
        }

        // Listen for new group messages
        if (groupListener == null) {
            groupListener = FirebaseUtils.getFirestore().collection("groups")
                .whereArrayContains("members", currentUserId)
                .addSnapshotListener { snapshots, error ->
                    if (error != null) return@addSnapshotListener
                    snapshots?.documentChanges?.forEach { change ->
                        if (change.type == DocumentChange.Type.MODIFIED ||
                            change.type == DocumentChange.Type.ADDED) {
                            val group = change.document.toObject(Group::class.java)
                            if (group.lastMessageSenderId != currentUserId &&
                                group.groupId != activeGroupId &&
                                group.lastMessageDate.after(lastGroupTimestamp)) {
                                
                                lastGroupTimestamp = group.lastMessageDate
                                // Group banners show a fixed preview text instead of the group's
                                // last message.
                                showGroupNotification(group)
                            }
                        }
                    }
                }
        }
    }

    private fun fetchSenderAndShowNotification(chat: Chat) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // The banner is attributed to the first participant that is not the current user; a chat
        // with no other participant shows nothing.
        val otherUserId = chat.participants.firstOrNull { it != currentUserId } ?: return

        FirebaseUtils.getFirestore()
            .collection("users")
            .document(otherUserId)
            .get()
            .addOnSuccessListener { doc ->
                val sender = doc.toObject(User::class.java) ?: return@addOnSuccessListener
                showNotification(
                    senderName = sender.displayName,
                    messageText = chat.lastMessage,
                    senderImage = sender.profileImageUrl,
                    chatId = chat.chatId,
                    receiverId = otherUserId,
                    isGroup = false,
                    onClick = {
                        val intent = Intent(currentActivity, ChatActivity::class.java).apply {
                            putExtra("userId", sender.uid)
                            putExtra("userName", sender.displayName)
                            putExtra("userImage", sender.profileImageUrl)
                            putExtra("chatId", chat.chatId)
                        }
                        currentActivity?.startActivity(intent)
                    }
                )
            }
    }

    private fun showGroupNotification(group: Group) {
        showNotification(
            senderName = group.groupName,
            messageText = "New message in group",
            senderImage = group.groupImageUrl,
            chatId = group.groupId,
            receiverId = null,
            isGroup = true,
            onClick = {
                val intent = Intent(currentActivity, GroupChatActivity::class.java).apply {
                    putExtra("groupId", group.groupId)
                    putExtra("groupName", group.groupName)
                }
                currentActivity?.startActivity(intent)
            }
        )
    }

    /**
     * Builds one banner on the current activity's content view, replacing any banner already
     * there.
     */
    private fun showNotification(
        senderName: String,
        messageText: String,
        senderImage: String,
        chatId: String?,
        receiverId: String?,
        isGroup: Boolean,
        onClick: () -> Unit
    ) {
        // Both lookups run on the calling thread; without a host activity or content view nothing
        // is shown.
        val activity = currentActivity ?: return
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        // All view work is posted to the UI thread.
        activity.runOnUiThread {
            // Stops the previous banner's timer so only the timer scheduled for the new banner
            // remains.
            cancelAutoHide()
            
            // A view with the notificationCard id under the content view is removed first, so a
            // new message replaces the earlier banner rather than stacking.
            rootView.findViewById<View>(R.id.notificationCard)?.let {
                rootView.removeView(it)
            }

            // Inflated against the root but not attached, so the layout params set below decide
            // placement.
            val notificationView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_in_app_notification, rootView, false)

            // Bind views
            val tvSenderName = notificationView.findViewById<TextView>(R.id.tvSenderName)
            val tvPreview = notificationView.findViewById<TextView>(R.id.tvMessagePreview)
            val btnReplyAction = notificationView.findViewById<TextView>(R.id.btnReplyAction)
            val layoutReplyArea = notificationView.findViewById<View>(R.id.layoutReplyArea)
            val etQuickReply = notificationView.findViewById<EditText>(R.id.etQuickReply)
            val btnSendQuickReply = notificationView.findViewById<ImageView>(R.id.btnSendQuickReply)
            val layoutMainContent = notificationView.findViewById<View>(R.id.layoutMainContent)

            tvSenderName.text = senderName
            tvPreview.text = messageText

            // Click main content to open chat
            layoutMainContent.setOnClickListener {
                onClick()
                hideNotification(notificationView, rootView)
            }

            // Click Reply action
            btnReplyAction.setOnClickListener {
                // Opening the reply box stops auto-hide, so the banner stays while typing and then
                // leaves only by sending or by tapping the main content.
                cancelAutoHide()
                layoutReplyArea.visibility = View.VISIBLE
                btnReplyAction.visibility = View.GONE
                etQuickReply.requestFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(etQuickReply, InputMethodManager.SHOW_IMPLICIT)
            }

            // Send Quick Reply
            btnSendQuickReply.setOnClickListener {
                // Blank or whitespace-only replies are ignored and the banner stays open.
                val reply = etQuickReply.text.toString().trim()
                if (reply.isNotEmpty()) {
                    sendQuickReply(chatId, receiverId, reply, isGroup)
                    hideNotification(notificationView, rootView)
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etQuickReply.windowToken, 0)
                }
            }

            // Calculate status bar height for top margin
            val statusBarHeight = getStatusBarHeight(activity)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The top margin keeps the card below the status bar.
                topMargin = statusBarHeight
            }
            notificationView.layoutParams = layoutParams

            // Add to root
            rootView.addView(notificationView)

            // Animate in
            notificationView.translationY = -400f
            // The banner starts 400 px above its resting place and slides down over 400 ms.
            notificationView.animate()
                .translationY(0f)
                .setDuration(400)
                .start()

            // Schedule auto-hide after 4 seconds
            scheduleAutoHide(notificationView, rootView)
        }
    }

    /**
     * Returns the system status_bar_height dimension in pixels, or 24 dp converted by screen
     * density when the identifier lookup returns 0; for example a density of 2.75 gives 66 px.
     */
    private fun getStatusBarHeight(activity: Activity): Int {
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            activity.resources.getDimensionPixelSize(resourceId)
        } else {
            (24 * activity.resources.displayMetrics.density).toInt()
        }
    }

    private fun sendQuickReply(chatId: String?, receiverId: String?, text: String, isGroup: Boolean) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val messageId = UUID.randomUUID().toString()

        // For group replies receiverId is null and is stored as an empty string.
        val message = Message(
            messageId = messageId,
            senderId = currentUserId,
            receiverId = receiverId ?: "",
            message = text,
            timestamp = Date(),
            type = MessageType.TEXT,
            status = MessageStatus.SENT
        )

        // The message goes into the messages subcollection under the chat or group document, with
        // the generated UUID as its document id.
        val collectionPath = if (isGroup) {
            "groups/$chatId/messages"
        } else {
            "chats/$chatId/messages"
        }

        FirebaseUtils.getFirestore()
            .collection(collectionPath)
            .document(messageId)
            .set(message)
            .addOnSuccessListener {
                // Summary fields are updated only after the message write succeeds. Because
                // lastMessageSenderId becomes the current user, this device's own listener filters
                // the resulting change out.
                val updates = hashMapOf<String, Any>(
                    "lastMessage" to text,
                    "lastMessageTime" to Date(),
                    "lastMessageSenderId" to currentUserId
                )
                val docPath = if (isGroup) {
                    "groups/$chatId"
                } else {
                    "chats/$chatId"
                }
                FirebaseUtils.getFirestore().document(docPath).update(updates)
            }
    }

    /**
     * The runnable captures this banner's view, so the hide four seconds later targets exactly the
     * banner it was scheduled for.
     */
    private fun scheduleAutoHide(view: View, rootView: ViewGroup) {
        cancelAutoHide()
        autoHideRunnable = Runnable {
            hideNotification(view, rootView)
        }
        autoHideHandler.postDelayed(autoHideRunnable!!, 4000)
    }

    private fun cancelAutoHide() {
        autoHideRunnable?.let { autoHideHandler.removeCallbacks(it) }
        autoHideRunnable = null
    }

    /**
     * A banner already detached is not animated again; removal happens after the 300 ms slide back
     * up.
     */
    private fun hideNotification(view: View, rootView: ViewGroup) {
        if (view.parent != null) {
            view.animate()
                .translationY(-400f)
                .setDuration(300)
                .withEndAction {
                    rootView.removeView(view)
                }
                .start()
        }
    }

    /**
     * The timestamps are not reset here, so a later startListening shows only messages newer than
     * those already shown.
     */
    fun stopListening() {
        chatListener?.remove()
        groupListener?.remove()
        chatListener = null
        groupListener = null
        currentActivity = null
        cancelAutoHide()
    }

    /**
     * Only repoints the host activity; listeners and sign-in are left untouched.
     */
    fun updateActivity(activity: Activity) {
        currentActivity = activity
    }
}
