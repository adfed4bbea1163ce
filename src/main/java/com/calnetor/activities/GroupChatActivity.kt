/*
 * Runs one group's chat from two Firestore snapshot listeners. The group-document listener sets
 * the header, pinned banner, posting rights and member list; the listener on the timestamp-ordered
 * messages replaces the shown list and resets the user's unread count. Text, image and voice sends
 * all go through newMessage, which adds the pending reply, then saveMessage, which adds the expiry
 * and writes the document, then updateGroupLastMessage. canPost() reads the latest group snapshot
 * and gates sending, replying, editing, pinning and recording, and the upload paths check it again
 * once the upload finishes. Reply and edit modes exclude each other, and mention suggestions come
 * from the members loaded by loadMembers.
 */
package com.calnetor.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.adapters.MentionsAdapter
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.adapters.PremiumEmojiAdapter
import com.calnetor.databinding.ActivityGroupChatBinding
import com.calnetor.models.Group
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.EmojiHelper
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.InAppNotificationManager
import com.calnetor.utils.MessageSwipeController
import com.calnetor.utils.SoundManager
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Chat screen for one group. Messages live under groups/<groupId>/messages; every send also
 * writes the group's lastMessage fields, which the chat list and the in-app banner watch.
 */
class GroupChatActivity : BaseActivity() {

    private lateinit var binding: ActivityGroupChatBinding
    private lateinit var messagesAdapter: MessagesAdapter
    private lateinit var mentionsAdapter: MentionsAdapter
    /**
     * Shared with the adapter and emptied and refilled on every messages snapshot; editMessage and
     * scrollToMessage search it, so they see only loaded, unexpired messages.
     */
    private val messagesList = mutableListOf<Message>()

    private var groupId: String = ""
    private var groupName: String = ""
    /**
     * Null until the first group snapshot; until then canPost() is false, so sends are refused.
     */
    private var group: Group? = null
    /**
     * Members sorted by lowercased display name; reply-sender names and mention suggestions are
     * looked up here by uid.
     */
    private val groupMembers = mutableListOf<User>()
    /**
     * The id list of the latest member load; a load whose list no longer matches it discards its
     * result.
     */
    private var loadedMemberIds: List<String> = emptyList()

    /**
     * Replying and editing never overlap: showReplyPreview cancels an edit, and showEditPreview
     * cancels a reply.
     */
    private var replyToMessage: Message? = null
    private var editingMessage: Message? = null

    private var groupListener: ListenerRegistration? = null
    private var messagesListener: ListenerRegistration? = null

    private var mediaRecorder: MediaRecorder? = null
    private var recordingStartTime: Long = 0
    private var recordingTimer: Timer? = null
    private var isRecording = false
    private var audioFile: File? = null

    companion object {
        private const val RECORD_AUDIO_PERMISSION = 200
        private const val PICK_IMAGE_REQUEST = 2
        /**
         * Fifteen minutes in milliseconds, which is 900,000.
         */
        private const val EDIT_WINDOW_MS = 15 * 60 * 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialised before any send, because saveMessage plays the sent sound.
        SoundManager.init(this)

        groupId = intent.getStringExtra("groupId") ?: ""
        groupName = intent.getStringExtra("groupName") ?: ""
        // Without a group there is no path to read or write, so the screen closes at once.
        if (groupId.isEmpty()) {
            finish()
            return
        }

        // Banners for this group are suppressed while it is open.
        InAppNotificationManager.activeGroupId = groupId

        // The adapter is created before the listeners are attached, because their callbacks use
        // the lateinit messagesAdapter.
        setupToolbar()
        setupRecyclerView()
        setupMentions()
        setupClickListeners()
        listenForGroup()
        loadMessages()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        binding.tvGroupName.text = groupName

        binding.toolbar.setOnClickListener {
            val intent = Intent(this, ViewGroupProfileActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }
    }

    private fun setupRecyclerView() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        messagesAdapter = MessagesAdapter(messagesList, currentUserId, true, null, this)

        // The signed-in user is given to the adapter so mentions of me are highlighted.
        if (currentUserId.isNotEmpty()) {
            FirebaseUtils.getFirestore().collection("users").document(currentUserId).get()
                .addOnSuccessListener { doc ->
                    messagesAdapter.currentUser = doc.toObject(User::class.java)
                    messagesAdapter.notifyDataSetChanged()
                }
        }

        messagesAdapter.onAvatarClick = { userId ->
            val intent = Intent(this, ViewUserProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }
        messagesAdapter.onMessageLongClick = { message, _, _ ->
            showMessageOptions(message)
        }

        binding.rvMessages.apply {
            layoutManager = LinearLayoutManager(this@GroupChatActivity).apply {
                // Keeps the list anchored to the bottom, where the newest message appears.
                stackFromEnd = true
            }
            adapter = messagesAdapter
        }

        // Swiping a message row starts a reply to it.
        MessageSwipeController(this) { position ->
            try {
                showReplyPreview(messagesAdapter.getMessageAt(position))
            } catch (e: Exception) {
                // A swipe on a position that no longer exists is ignored.
            }
        }.attachToRecyclerView(binding.rvMessages)
    }

    private fun setupMentions() {
        // Starts with no users; updateMentionSuggestions fills it as the user types.
        mentionsAdapter = MentionsAdapter(emptyList()) { user -> insertMention(user) }
        binding.rvMentions.apply {
            layoutManager = LinearLayoutManager(this@GroupChatActivity)
            adapter = mentionsAdapter
        }
    }

    private fun setupClickListeners() {
        binding.btnAttach.setOnClickListener {
            // The picked image comes back in onActivityResult under PICK_IMAGE_REQUEST.
            startActivityForResult(Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST)
        }
        binding.btnEmoji.setOnClickListener { showEmojiPicker() }

        binding.btnCloseReply.setOnClickListener { cancelReply() }
        binding.btnCloseEdit.setOnClickListener { cancelEdit() }
        binding.btnUnpin.setOnClickListener { unpinMessage() }

        binding.btnSend.setOnClickListener {
            val text = binding.etMessage.text.toString().trim()
            // Input that is blank after trimming is never sent, and the field is left as it was.
            if (text.isEmpty()) return@setOnClickListener
            val editing = editingMessage
            if (editing != null) {
                // In edit mode the text replaces the existing message instead of creating a new
                // one; cancelEdit then clears the field.
                editMessage(editing, text)
                cancelEdit()
            } else {
                sendTextMessage(text)
                binding.etMessage.text?.clear()
            }
        }

        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly one of send and microphone is visible: send when there is text,
                // microphone when the field is empty.
                val hasText = !s.isNullOrEmpty()
                binding.btnSend.visibility = if (hasText) View.VISIBLE else View.GONE
                binding.btnMicrophone.visibility = if (hasText) View.GONE else View.VISIBLE
                updateMentionSuggestions()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Hold to record: returning true for ACTION_DOWN is what lets this listener receive the
        // later ACTION_UP or ACTION_CANCEL that stops the recording.
        binding.btnMicrophone.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startVoiceRecording()
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    stopVoiceRecording()
                    true
                }
                else -> false
            }
        }
    }

    /** The chat's emoji sheet: a tap inserts the emoji at the cursor; the tabs jump to their category. */
    private fun showEmojiPicker() {
        val sheet = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_premium_emoji_picker, null)
        val adapter = PremiumEmojiAdapter(EmojiHelper.getEmojiCategories()) { emoji ->
            binding.etMessage.text?.insert(binding.etMessage.selectionStart.coerceAtLeast(0), emoji)
        }
        val grid = GridLayoutManager(this, 8).apply { spanSizeLookup = EmojiSpanSizeLookup(adapter) }
        val categories = mapOf(R.id.btnCatRecent to "Recent", R.id.btnCatSmileys to "Smileys & People", R.id.btnCatPeople to "Animals & Nature",
            R.id.btnCatNature to "Food & Drink", R.id.btnCatFood to "Activities", R.id.btnCatActivities to "Travel & Places",
            R.id.btnCatSymbols to "Symbols", R.id.btnCatFlags to "Flags")
        categories.forEach { (id, name) ->
            view.findViewById<View>(id).setOnClickListener { adapter.getPositionOfCategory(name).takeIf { it != -1 }?.let { grid.scrollToPositionWithOffset(it, 0) } }
        }
        view.findViewById<RecyclerView>(R.id.rvEmojis).apply {
            layoutManager = grid
            this.adapter = adapter
            addOnScrollListener(EmojiCategoryScrollListener(adapter, categories, view))
        }
        sheet.setContentView(view)
        sheet.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Cancelled picks and results without a URI do nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && uri != null) {
            binding.progressBar.visibility = View.VISIBLE
            CloudinaryHelper.uploadImage(uri) { url ->
                binding.progressBar.visibility = View.GONE
                // A null URL means the upload failed; nothing is written to Firestore then.
                if (url != null) sendImageMessage(url) else Toast.makeText(this, "Failed to upload image", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sendImageMessage(imageUrl: String) =
        sendUploadedMessage("📷 Photo") { it.copy(imageUrl = imageUrl, type = MessageType.IMAGE) }

    private fun listenForGroup() {
        groupListener = FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null || !snapshot.exists()) return@addSnapshotListener
                val loaded = snapshot.toObject(Group::class.java) ?: return@addSnapshotListener
                group = loaded
                updateGroupUI(loaded)
                // List equality depends on order, so the same ids in a new order also trigger a
                // reload.
                if (loaded.members != loadedMemberIds) {
                    loadMembers(loaded.members)
                }
            }
    }

    private fun updateGroupUI(group: Group) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        // Falls back to the name passed in the intent while the stored name is empty.
        binding.tvGroupName.text = group.groupName.ifEmpty { groupName }
        binding.tvGroupMembers.text = "${group.memberCount} members"
        // Glide is not started for a destroyed or finishing activity.
        if (group.groupImageUrl.isNotEmpty() && !isDestroyed && !isFinishing) {
            Glide.with(this).load(group.groupImageUrl).placeholder(R.drawable.ic_group)
                .circleCrop().into(binding.ivGroupImage)
        }

        if (group.pinnedMessageId.isEmpty()) {
            binding.layoutPinnedMessage.visibility = View.GONE
        } else {
            binding.layoutPinnedMessage.visibility = View.VISIBLE
            binding.tvPinnedMessage.text = group.pinnedMessageText
            // The pinned message is found only if it is in the loaded list; otherwise
            // scrollToMessage shows a toast.
            binding.layoutPinnedMessage.setOnClickListener { scrollToMessage(group.pinnedMessageId) }
        }

        // A removed member and a non-admin in an admins-only group both lose the input row.
        val restriction = when {
            !group.isMember(currentUserId) -> "You can't send messages to this group because you're no longer a member"
            group.onlyAdminsCanPost && !group.isAdmin(currentUserId) -> "Only admins can send messages"
            else -> null
        }
        if (restriction != null) {
            binding.tvRestrictedAccess.text = restriction
            binding.tvRestrictedAccess.visibility = View.VISIBLE
            binding.messageInputLayout.visibility = View.GONE
            binding.rvMentions.visibility = View.GONE
            // Losing the right to post also drops any reply or edit in progress.
            cancelReply()
            if (editingMessage != null) cancelEdit()
        } else {
            binding.tvRestrictedAccess.visibility = View.GONE
            // While recording, the input row stays hidden behind the recording layout;
            // stopVoiceRecording restores it.
            if (!isRecording) binding.messageInputLayout.visibility = View.VISIBLE
        }
        binding.btnUnpin.visibility = if (canPost()) View.VISIBLE else View.GONE
    }

    private fun canPost(): Boolean {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return false
        val g = group ?: return false
        // Example: a member of an admins-only group may post only as an admin, while any member
        // may post in an open group, and a non-member never may.
        return g.isMember(currentUserId) && (!g.onlyAdminsCanPost || g.isAdmin(currentUserId))
    }

    private fun loadMembers(memberIds: List<String>) {
        loadedMemberIds = memberIds
        val loaded = mutableListOf<User>()
        // Counts the outstanding lookups; each success or failure takes one away, and the list is
        // replaced when the count reaches zero. With no ids nothing is fetched, so groupMembers
        // keeps its old entries.
        var pending = memberIds.size
        memberIds.forEach { memberId ->
            val done = {
                pending--
                if (pending == 0 && memberIds == loadedMemberIds) {
                    groupMembers.clear()
                    groupMembers.addAll(loaded.sortedBy { it.displayName.lowercase() })
                }
            }
            FirebaseUtils.getFirestore().collection("users").document(memberId).get()
                .addOnSuccessListener { doc ->
                    doc.toObject(User::class.java)?.let { user ->
                        if (user.uid.isEmpty()) user.uid = memberId
                        loaded.add(user)
                    }
                    done()
                }
                .addOnFailureListener { done() }
        }
    }

    private fun loadMessages() {
        // Nothing is loaded without a signed-in user.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        messagesListener = FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .collection("messages")
            .orderBy("timestamp", Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                val now = System.currentTimeMillis()
                val loaded = snapshot?.documents?.mapNotNull { it.toObject(Message::class.java) } ?: emptyList()
                messagesList.clear()
                // An expiryTime of 0 means the message never expires; the others are kept only if
                // they expire after the moment the snapshot arrived.
                messagesList.addAll(loaded.filter { it.expiryTime == 0L || it.expiryTime > now })
                messagesAdapter.updateMessages(messagesList)
                if (messagesList.isNotEmpty()) {
                    // Every snapshot, an edit included, scrolls to the newest message.
                    binding.rvMessages.scrollToPosition(messagesList.size - 1)
                }

                // Everything shown is read, so my unread counter for the group goes back to zero.
                if (group?.unreadCount?.get(currentUserId)?.let { it > 0L } != false) {
                    FirebaseUtils.getFirestore().collection("groups").document(groupId)
                        .update("unreadCount.$currentUserId", 0)
                }
            }
    }

    private fun sendTextMessage(text: String) {
        // The check uses the latest group snapshot, so rights removed by an admin stop further
        // sends.
        if (!canPost()) {
            Toast.makeText(this, "You can't send messages to this group", Toast.LENGTH_SHORT).show()
            return
        }
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // For text, the message itself becomes the group preview.
        saveMessage(newMessage(currentUserId).copy(message = text, type = MessageType.TEXT), text)
        cancelReply()
    }

    /** A new message from [senderId], in reply to the message being replied to, if any. */
    private fun newMessage(senderId: String) = Message(
        messageId = UUID.randomUUID().toString(),
        senderId = senderId,
        receiverId = "",
        timestamp = Date(),
        status = MessageStatus.SENT,
        replyToMessageId = replyToMessage?.messageId ?: "",
        replyToMessageText = if (replyToMessage != null) binding.tvReplyMessagePreview.text.toString() else ""
    )

    private fun saveMessage(message: Message, preview: String) {
        // disappearingDuration is in seconds: 3,600 gives an expiryTime one hour (3,600,000 ms)
        // after this device's clock.
        val finalMessage = group?.disappearingDuration?.takeIf { it > 0 }?.let {
            message.copy(expiryTime = System.currentTimeMillis() + it * 1000)
        } ?: message
        // The document id is the messageId, so edits and pins can find the message again by that
        // id.
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .collection("messages").document(finalMessage.messageId)
            .set(finalMessage)
            .addOnSuccessListener {
                SoundManager.playMessageSentSound(this)
                // The group's preview and unread counts change only after the message itself has
                // been written.
                updateGroupLastMessage(preview)
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to send message. Please try again.", Toast.LENGTH_SHORT).show()
            }
    }

    private fun updateGroupLastMessage(preview: String) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val updates = hashMapOf<String, Any>(
            "lastMessage" to preview,
            "lastMessageTime" to Date(),
            "lastMessageSenderId" to currentUserId
        )
        // Every other member gets one more unread message.
        group?.members?.filter { it != currentUserId }?.distinct()?.forEach { memberId ->
            updates["unreadCount.$memberId"] = FieldValue.increment(1)
        }
        // A single update, so the preview, time, sender and counters are written together.
        FirebaseUtils.getFirestore().collection("groups").document(groupId).update(updates)
    }

    private fun editMessage(message: Message, newText: String) {
        // Only the text and edit markers change; reply links, sender and timestamp stay as they
        // were.
        val updates = hashMapOf<String, Any>(
            "message" to newText,
            "isEdited" to true,
            "editedAt" to Date()
        )
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .collection("messages").document(message.messageId)
            .update(updates)
            .addOnSuccessListener {
                Toast.makeText(this, "✏️ Message edited", Toast.LENGTH_SHORT).show()
                // The group preview follows an edit of its latest message.
                if (messagesList.lastOrNull()?.messageId == message.messageId) {
                    FirebaseUtils.getFirestore().collection("groups").document(groupId)
                        .update("lastMessage", newText)
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to edit message", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showMessageOptions(message: Message) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Messages deleted for everyone get no menu.
        if (message.deletedForEveryone) return
        val isPinned = group?.pinnedMessageId == message.messageId
        // Only the sender's own text messages, and only within 15 minutes: a message sent 14
        // minutes ago (840,000 ms) can be edited, one sent 15 minutes ago cannot.
        val canEdit = message.senderId == currentUserId && message.type == MessageType.TEXT &&
            (System.currentTimeMillis() - message.timestampDate.time) < EDIT_WINDOW_MS

        val options = mutableListOf<String>()
        if (canPost()) options.add("Reply")
        if (message.type == MessageType.TEXT && message.message.isNotEmpty()) options.add("Copy")
        if (canEdit && canPost()) options.add("Edit")
        if (canPost()) options.add(if (isPinned) "Unpin" else "Pin")
        // A user who cannot post sees a menu only for text messages, which offer Copy.
        if (options.isEmpty()) return

        AlertDialog.Builder(this)
            .setItems(options.toTypedArray()) { _, which ->
                when (options[which]) {
                    "Reply" -> showReplyPreview(message)
                    "Copy" -> copyMessage(message)
                    "Edit" -> showEditPreview(message)
                    "Pin" -> pinMessage(message)
                    "Unpin" -> unpinMessage()
                }
            }
            .show()
    }

    /**
     * The when is an expression over every message type, so a new type will not compile until it
     * has a branch here.
     */
    private fun previewText(message: Message): String = when (message.type) {
        MessageType.TEXT -> message.message
        MessageType.IMAGE, MessageType.IMAGE_TEXT -> "📷 Photo"
        MessageType.AUDIO -> "🎤 Voice message"
        MessageType.POLL -> "📊 Poll"
        MessageType.CALL -> "📞 Call"
    }

    private fun showReplyPreview(message: Message) {
        if (!canPost()) return
        if (editingMessage != null) cancelEdit()
        replyToMessage = message
        val currentUserId = FirebaseUtils.getCurrentUserId()
        binding.tvReplySender.text = if (message.senderId == currentUserId) {
            "You"
        } else {
            // Falls back to "Member" until the member list has loaded.
            groupMembers.find { it.uid == message.senderId }?.displayName ?: "Member"
        }
        // newMessage later copies this shown text into replyToMessageText.
        binding.tvReplyMessagePreview.text = previewText(message)
        binding.layoutReplyPreview.visibility = View.VISIBLE
        binding.etMessage.requestFocus()
    }

    private fun cancelReply() {
        replyToMessage = null
        binding.layoutReplyPreview.visibility = View.GONE
    }

    private fun showEditPreview(message: Message) {
        cancelReply()
        editingMessage = message
        binding.tvEditMessagePreview.text = message.message
        binding.layoutEditPreview.visibility = View.VISIBLE
        binding.etMessage.setText(message.message)
        binding.etMessage.setSelection(message.message.length)
        binding.etMessage.requestFocus()
    }

    private fun cancelEdit() {
        editingMessage = null
        binding.layoutEditPreview.visibility = View.GONE
        // Clearing the field here is also what empties the input after an edited send.
        binding.etMessage.text?.clear()
    }

    private fun copyMessage(message: Message) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.message))
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
    }

    private fun pinMessage(message: Message) {
        // A group has one pin, so pinning replaces any earlier pin; the menu offers Pin only when
        // canPost() holds.
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update(mapOf("pinnedMessageId" to message.messageId, "pinnedMessageText" to previewText(message)))
            .addOnSuccessListener {
                Toast.makeText(this, "📌 Message pinned", Toast.LENGTH_SHORT).show()
            }
    }

    private fun unpinMessage() {
        if (!canPost()) return
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update(mapOf("pinnedMessageId" to "", "pinnedMessageText" to ""))
            .addOnSuccessListener {
                Toast.makeText(this, "📍 Message unpinned", Toast.LENGTH_SHORT).show()
            }
    }

    private fun scrollToMessage(messageId: String) {
        val index = messagesList.indexOfFirst { it.messageId == messageId }
        if (index != -1) {
            binding.rvMessages.smoothScrollToPosition(index)
        } else {
            Toast.makeText(this, "Message not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The word being typed, when it starts with '@', filters the members list shown above the
     * input. The query is what follows the '@' up to the cursor.
     */
    private fun currentMentionQuery(): String? {
        val text = binding.etMessage.text?.toString() ?: return null
        // A selection of -1 counts as the cursor at the end of the text.
        val cursor = binding.etMessage.selectionStart.takeIf { it >= 0 } ?: text.length
        val beforeCursor = text.substring(0, cursor.coerceAtMost(text.length))
        // Example: with "hi @jo" and the cursor at 6, the last space is at 2, the word starts at 3
        // and is "@jo", and the query is "jo"; a lone "@" gives an empty query.
        val wordStart = beforeCursor.lastIndexOfAny(charArrayOf(' ', '\n')) + 1
        val word = beforeCursor.substring(wordStart)
        return if (word.startsWith("@")) word.substring(1) else null
    }

    private fun updateMentionSuggestions() {
        val query = currentMentionQuery()
        val currentUserId = FirebaseUtils.getCurrentUserId()
        // Suggestions stay hidden while a message is being edited.
        if (query == null || editingMessage != null) {
            binding.rvMentions.visibility = View.GONE
            return
        }
        // The user is never suggested, and an empty query lists every other member.
        val matches = groupMembers.filter { user ->
            user.uid != currentUserId && (query.isEmpty() ||
                user.username.contains(query, ignoreCase = true) ||
                user.displayName.contains(query, ignoreCase = true))
        }
        mentionsAdapter.updateUsers(matches)
        binding.rvMentions.visibility = if (matches.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun insertMention(user: User) {
        val editable = binding.etMessage.text ?: return
        val text = editable.toString()
        val cursor = binding.etMessage.selectionStart.takeIf { it >= 0 } ?: text.length
        // Uses the same word boundary as currentMentionQuery, so exactly the "@..." fragment
        // before the cursor is replaced.
        val wordStart = text.substring(0, cursor).lastIndexOfAny(charArrayOf(' ', '\n')) + 1
        // The adapter highlights "@username", or "@display_name" for a user without a username.
        val handle = user.username.ifEmpty { user.displayName.replace(" ", "_") }
        // Example: a user named "Ana Lopez" with no username becomes "@Ana_Lopez " with a trailing
        // space, and the cursor moves past it.
        val mention = "@$handle "
        editable.replace(wordStart, cursor, mention)
        binding.etMessage.setSelection((wordStart + mention.length).coerceAtMost(editable.length))
        binding.rvMentions.visibility = View.GONE
    }

    private fun startVoiceRecording() {
        if (!canPost()) return
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // After the permission dialog the user has to press the microphone again; this press
            // does not record.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_PERMISSION)
            return
        }
        try {
            // Each recording gets a new file in the cache directory, named by its start time.
            val file = File(cacheDir, "voice_${System.currentTimeMillis()}.3gp")
            audioFile = file
            // From Android 12 (API 31) the recorder is built with this context.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(this)
            } else {
                MediaRecorder()
            }.apply {
                // MediaRecorder accepts these calls only in this order: source, then output
                // format, then file and encoder, then prepare and start.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setOutputFile(file.absolutePath)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setAudioChannels(1)
                setAudioSamplingRate(8000)
                prepare()
                start()
            }
            isRecording = true
            recordingStartTime = System.currentTimeMillis()
            // INVISIBLE keeps the row's space while the recording layout shows instead.
            binding.messageInputLayout.visibility = View.INVISIBLE
            binding.layoutRecording.visibility = View.VISIBLE
            binding.recordingVisualizer.clear()
            startRecordingTimer()
        } catch (e: Exception) {
            // isRecording stays false here, so the following ACTION_UP returns early in
            // stopVoiceRecording.
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
            audioFile?.delete()
            Toast.makeText(this, "Failed to start recording", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startRecordingTimer() {
        recordingTimer?.cancel()
        // A new Timer each time, because a cancelled Timer cannot take more tasks.
        recordingTimer = Timer()
        // Runs every 100 ms on the Timer's own thread, so views are updated through runOnUiThread.
        recordingTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val seconds = (System.currentTimeMillis() - recordingStartTime) / 1000
                // Example: 75 seconds shows as "1:15".
                val timeText = String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
                // maxAmplitude can throw when the recorder is stopping or released; the bar then
                // drops to 0.
                val amplitude = try {
                    mediaRecorder?.maxAmplitude?.toFloat() ?: 0f
                } catch (_: Exception) {
                    0f
                }
                runOnUiThread {
                    binding.tvRecordingTimer.text = timeText
                    binding.recordingVisualizer.addAmplitude(amplitude)
                }
            }
        }, 0, 100)
    }

    private fun stopVoiceRecording() {
        // Presses whose recording never started, such as a denied permission or a failed start,
        // end here.
        if (!isRecording) return
        mediaRecorder?.apply {
            try {
                stop()
            } catch (e: Exception) {
                // stop() throws when almost nothing was captured; release still runs.
                e.printStackTrace()
            }
            release()
        }
        mediaRecorder = null
        isRecording = false
        recordingTimer?.cancel()
        binding.layoutRecording.visibility = View.GONE
        // The input row comes back only if the user may still post.
        binding.messageInputLayout.visibility = if (canPost()) View.VISIBLE else View.GONE

        // Whole seconds, truncated: 1.9 s counts as 1 and 0.9 s as 0.
        val duration = ((System.currentTimeMillis() - recordingStartTime) / 1000).toInt()
        val file = audioFile ?: return
        // Recordings under one second are deleted, not uploaded.
        if (duration < 1) {
            Toast.makeText(this, "Recording too short", Toast.LENGTH_SHORT).show()
            file.delete()
        } else if (!file.exists() || file.length() == 0L) {
            Toast.makeText(this, "Recording failed: File empty", Toast.LENGTH_SHORT).show()
            file.delete()
        } else {
            uploadVoiceMessage(file, duration)
        }
    }

    private fun uploadVoiceMessage(file: File, duration: Int) {
        binding.progressBar.visibility = View.VISIBLE
        CloudinaryHelper.uploadAudio(file.absolutePath) { url ->
            runOnUiThread {
                binding.progressBar.visibility = View.GONE
                // The local file is deleted whether or not the upload worked.
                file.delete()
                if (url != null) {
                    sendVoiceMessage(url, duration)
                } else {
                    Toast.makeText(this, "Failed to upload voice message", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun sendVoiceMessage(audioUrl: String, duration: Int) =
        sendUploadedMessage("🎤 Voice message ($duration sec)") { it.copy(audioUrl = audioUrl, audioDuration = duration, type = MessageType.AUDIO) }

    /** Sends the message of an uploaded file; rights are checked again, since they can change during the upload. */
    private fun sendUploadedMessage(preview: String, content: (Message) -> Message) {
        if (!canPost()) return
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // content fills in the type-specific fields on a copy of the base message, which already
        // carries sender, time and reply.
        saveMessage(content(newMessage(currentUserId)), preview)
        // The reply is cleared only after a send that passed the checks above.
        cancelReply()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RECORD_AUDIO_PERMISSION) {
            // Granting permission only shows a toast; recording starts on the next press.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted! Hold mic button to record", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listeners are removed so that no snapshot reaches the views after destroy.
        groupListener?.remove()
        messagesListener?.remove()
        recordingTimer?.cancel()
        // stop() is called only while recording, and its exception is ignored so that release
        // still runs.
        if (isRecording) {
            try {
                mediaRecorder?.stop()
            } catch (_: Exception) {
            }
        }
        mediaRecorder?.release()
        mediaRecorder = null
        // The adapter may not exist, because onCreate finishes before creating it when the group
        // id is empty.
        if (::messagesAdapter.isInitialized) messagesAdapter.release()
        // Cleared only while it still holds this group's id, so an id set by a chat opened later
        // is left alone.
        if (InAppNotificationManager.activeGroupId == groupId) {
            InAppNotificationManager.activeGroupId = null
        }
    }
}
