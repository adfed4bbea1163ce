/*
 * Drives a one-to-one chat screen on Firestore and the Realtime Database. onCreate takes the other
 * user's id from the intent, derives the shared chat id, and attaches snapshot listeners for
 * messages, chat settings, typing, block records and incoming calls; presence is attached only
 * after privacy checks pass. Each message snapshot rebuilds messagesList for MessagesAdapter,
 * whose callbacks feed the reply, reaction, selection and options flows. Sends write under
 * chats/{chatId}/messages and then update the chat document's summary and unread count. Shared
 * fields such as replyToMessage, editingMessage, the block flags and the disappearing duration
 * steer what sending does, and onDestroy removes the listeners.
 */
package com.calnetor.activities

import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Call
import com.calnetor.models.CallType
import com.calnetor.models.Message
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.InAppNotificationManager
import com.calnetor.utils.ShortcutUtils
import com.calnetor.utils.SoundManager
import java.io.File
import java.util.Timer
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FieldValue
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.E2EEUtils
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.utils.AnimationUtils
import com.calnetor.utils.MessageSwipeController
import android.app.ProgressDialog
import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calnetor.models.Chat
import com.calnetor.models.MessageStatus
import java.util.Date
import java.util.TimerTask
import java.util.UUID
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseNetworkException
import com.calnetor.adapters.PremiumEmojiAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.calnetor.utils.CloudinaryHelper
import java.util.Locale
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SearchView
import androidx.core.content.edit
import com.calnetor.models.Status

/**
 * Declared open, so a subclass inherits the whole chat flow. BaseActivity supplies
 * onNetworkStatusChanged, which is overridden near the end of the class.
 */
open class ChatActivity : BaseActivity() {

    /**
     * Block flags set by the two listeners in checkBlockStatus. sendMessage and sendVoiceMessage
     * refuse to send while either one is true, and updateBlockUI picks the banner from them.
     */
    private var hasBlockedMe = false
    private var isBlockedByMe = false
    /**
     * Kept so onDestroy can detach the two block queries.
     */
    private var blockListener1: ListenerRegistration? = null
    private var blockListener2: ListenerRegistration? = null

    private lateinit var binding: ActivityChatBinding
    /**
     * Internal visibility lets other classes in the module read the list. loadMessages clears and
     * refills it on every snapshot, so it mirrors the latest query minus expired messages and
     * those hidden for this user.
     */
    lateinit var messagesAdapter: MessagesAdapter
    internal val messagesList = mutableListOf<Message>()
    
    /**
     * Filled from the intent in onCreate, and an empty id makes onCreate finish at once.
     * receiverName and receiverImageUrl start as the intent values and are later replaced by
     * setupToolbar's Firestore lookup.
     */
    private var receiverId: String = ""
    private var receiverName: String = ""
    private var receiverImageUrl: String = ""
    /**
     * Set by generateChatId before any listener is attached. Every Firestore path and every
     * per-chat wallpaper preference key in this class is built from it.
     */
    private var chatId: String = ""
    private var receiverPublicKey: String? = null
    /**
     * Last presence text from startStatusSync. The typing listener restores it when typing ends,
     * so it must hold the non-typing label.
     */
    private var currentReceiverStatus = ""
    /**
     * At most one of reply and edit is active: showEditMessageDialog cancels any reply, and the
     * send button checks editingMessage first.
     */
    private var replyToMessage: Message? = null
    /**
     * In seconds, copied from the chat document. Zero means new messages get no expiry time.
     */
    private var currentDisappearingDuration: Long = 0L
    private var currentPinnedMessageId: String? = null
    private var editingMessage: Message? = null
    /**
     * Holds message ids, not positions, so a selection survives the list being rebuilt by a
     * snapshot.
     */
    private val selectedMessages = mutableSetOf<String>()
    private var isSelectionMode = false
    /**
     * When non-empty, loadMessages hands the adapter only text messages that contain this string,
     * ignoring case.
     */
    internal var currentSearchQuery: String = ""
    
    // Realtime Database Listener Reference for cleanup
    private var rtdbStatusListener: ValueEventListener? = null
    /**
     * Firestore registrations kept so onDestroy can remove each one.
     */
    private var chatListener: ListenerRegistration? = null
    private var statusListener: ListenerRegistration? = null
    private var messagesListener: ListenerRegistration? = null
    private var incomingCallListener: ListenerRegistration? = null
    private var typingListener: ListenerRegistration? = null

    /**
     * Watches call documents addressed to the current user that have status CALLING. Only ADDED
     * changes act, so a call already present when the listener attaches fires once with the first
     * snapshot, and later edits to the same document do not relaunch a call screen.
     */
    private fun listenForIncomingCalls() {
        // No signed-in user means no listener is attached.
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        
        incomingCallListener = FirebaseUtils.getFirestore().collection("calls")
            .whereEqualTo("receiverId", uid)
            .whereEqualTo("callStatus", "CALLING")
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                // Removed and modified changes pass through without effect.
                snapshot?.documentChanges?.forEach { dc ->
                    if (dc.type == DocumentChange.Type.ADDED) {
                        val call = dc.document.toObject(Call::class.java)
                        // A call screen that is already active wins, and the new call is not
                        // opened here.
                        if (!VoiceCallActivity.isActive() && !VideoCallActivity.isActive()) {
                            // The call type picks the screen: VIDEO opens the video activity,
                            // while any other value or an unparsed document opens the voice one.
                            val intent = Intent(this, if (call?.callType == CallType.VIDEO) VideoCallActivity::class.java else VoiceCallActivity::class.java)
                            intent.putExtra("call_id", call?.callId)
                            intent.putExtra("receiver_id", call?.callerId) // The caller is the other party of this call
                            intent.putExtra("receiver_name", call?.callerName)
                            intent.putExtra("receiver_image", call?.callerImage)
                            intent.putExtra("is_incoming", true)
                            startActivity(intent)
                        }
                    }
                }
            }
    }

    /**
     * Guards run in order: calling oneself, calling the official account, then any active call
     * screen. Only when all pass does it open an outgoing voice call with the receiver's current
     * name and image.
     */
    private fun startVoiceCall() {
        if (receiverId == FirebaseUtils.getCurrentUserId()) {
            Toast.makeText(this, "You cannot call yourself", Toast.LENGTH_SHORT).show()
            return
        }
        if (receiverId == "smart_chating_official") {
            Toast.makeText(this, "You cannot call an official account", Toast.LENGTH_SHORT).show()
            return
        }
        if (!VoiceCallActivity.isActive() && !VideoCallActivity.isActive()) {
            val intent = Intent(this, VoiceCallActivity::class.java)
            intent.putExtra("receiver_id", receiverId)
            intent.putExtra("receiver_name", receiverName)
            intent.putExtra("receiver_image", receiverImageUrl)
            intent.putExtra("is_incoming", false)
            startActivity(intent)
        } else {
            Toast.makeText(this, "A call is already in progress", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same three guards as startVoiceCall, opening the video call screen instead.
     */
    private fun startVideoCall() {
        if (receiverId == FirebaseUtils.getCurrentUserId()) {
            Toast.makeText(this, "You cannot call yourself", Toast.LENGTH_SHORT).show()
            return
        }
        if (receiverId == "smart_chating_official") {
            Toast.makeText(this, "You cannot call an official account", Toast.LENGTH_SHORT).show()
            return
        }
        if (!VoiceCallActivity.isActive() && !VideoCallActivity.isActive()) {
            val intent = Intent(this, VideoCallActivity::class.java)
            intent.putExtra("receiver_id", receiverId)
            intent.putExtra("receiver_name", receiverName)
            intent.putExtra("receiver_image", receiverImageUrl)
            intent.putExtra("is_incoming", false)
            startActivity(intent)
        } else {
            Toast.makeText(this, "A call is already in progress", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Recording state shared by startVoiceRecording, the timer task and stopVoiceRecording.
     * isRecording keeps a stop without a start from doing anything, and recordingStartTime feeds
     * both the on-screen timer and the duration that is sent.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var recordingStartTime: Long = 0
    private var recordingTimer: Timer? = null
    private var isRecording = false
    private var audioFile: File? = null

    companion object {
        /**
         * Request codes: RECORD_AUDIO_PERMISSION is matched in onRequestPermissionsResult, and the
         * two wallpaper codes in onActivityResult.
         */
        private const val RECORD_AUDIO_PERMISSION = 200
        private const val PICK_IMAGE_REQUEST = 2
        private const val PICK_WALLPAPER_REQUEST = 3
        private const val PICK_THEME_REQUEST = 4
    }

    /**
     * Both onStart and onResume reapply the wallpaper, so a change made in another screen shows on
     * return.
     */
    override fun onStart() {
        super.onStart()
        applyWallpaper()
    }

    override fun onResume() {
        super.onResume()
        applyWallpaper()
    }

    /**
     * Order matters here: setupRecyclerView must run before loadMessages and the other callbacks
     * that touch messagesAdapter, and generateChatId must run before anything that builds a chat
     * path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        SoundManager.init(this)

        receiverId = intent.getStringExtra("userId") ?: ""
        receiverName = intent.getStringExtra("userName") ?: ""
        receiverImageUrl = intent.getStringExtra("userImage") ?: ""

        // Without a receiver no chat id can be built. Finishing here returns before
        // setupRecyclerView, which is why onDestroy checks whether messagesAdapter was
        // initialized.
        if (receiverId.isEmpty()) {
            finish()
            return
        }

        setupToolbar()
        setupRecyclerView()
        generateChatId()
        
        // Mark this chat as the active one in the notification manager
        InAppNotificationManager.activeChatId = chatId
        
        // listenForChatUpdates fills currentDisappearingDuration. Until its first snapshot
        // arrives, sends use the default of zero and get no expiry.
        listenForChatUpdates()
        loadMessages()
        setupClickListeners()
        setupSelectionToolbar()
        listenToReceiverStatus()
        listenToTypingStatus()
        checkBlockStatus()

        // The official account gets a read-only screen: the input row is hidden and the banner
        // explains why. updateBlockUI repeats this each time a block listener fires.
        if (receiverId == "smart_chating_official") {
            binding.messageInputLayout.visibility = View.GONE
            binding.tvBlockedMessage.visibility = View.VISIBLE
            binding.tvBlockedMessage.text = "This is an official account. You can only receive messages from here."
            binding.tvReceiverStatus.visibility = View.GONE
        }

        binding.btnCloseReply.setOnClickListener { cancelReply() }
        binding.btnCloseEdit.setOnClickListener { cancelEdit() }

        listenForIncomingCalls()

        // Prefill an initial message passed with the intent
        val initialMsg = intent.getStringExtra("initialMessage")
        // Extras from a note reply. The note fields are kept only when an initial message came
        // with them.
        val replyNoteText = intent.getStringExtra("replyNoteText")
        val replyNoteUserName = intent.getStringExtra("replyNoteUserName")
        if (!initialMsg.isNullOrEmpty()) {
            binding.etMessage.setText(initialMsg)
            binding.btnSend.visibility = View.VISIBLE
            // Store note reply info for when the message is sent
            if (!replyNoteText.isNullOrEmpty()) {
                // Held until the next send, which attaches them to the message and then clears
                // them.
                pendingNoteReplyText = replyNoteText
                pendingNoteReplyUserName = replyNoteUserName ?: ""
            }
        }

        // Prefill text shared from other apps
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        // Text shared from another app is applied after initialMessage, so it replaces that text
        // when both are present.
        if (!sharedText.isNullOrEmpty()) {
            binding.etMessage.setText(sharedText)
            binding.btnSend.visibility = View.VISIBLE
        }

        // Publish a dynamic shortcut for this chat
        if (receiverId.isNotEmpty() && receiverId != "smart_chating_official") {
            // The official account gets no dynamic shortcut. The name and image used here are
            // still the intent values, because setupToolbar's lookup has not returned yet.
            ShortcutUtils.updateDynamicShortcuts(this, receiverId, receiverName, receiverImageUrl)
        }
    }
 
    /**
     * Note reply text and author waiting for the next send; both are reset to empty right after
     * it.
     */
    private var pendingNoteReplyText: String = ""
    private var pendingNoteReplyUserName: String = ""

    /**
     * Uses the first wallpaper found, in this order: a per-chat drawable resource, a per-chat
     * colour string, a per-chat image URI, the global wallpaper from the app preferences, and
     * finally the doodle drawable. Each per-chat key ends with chatId, so wallpapers belong to one
     * chat. Any exception, such as a colour string Color.parseColor cannot read, falls back to the
     * doodle drawable.
     */
    private fun applyWallpaper() {
        try {
            // Check chat-specific custom drawable wallpaper first
            val chatWallpaperPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
            val chatDrawableKey = "wallpaper_drawable_$chatId"
            val chatDrawableId = chatWallpaperPrefs.getInt(chatDrawableKey, 0)
            // Zero is getInt's default and means no drawable was saved for this chat.
            if (chatDrawableId != 0) {
                binding.ivChatBackground.visibility = View.VISIBLE
                binding.ivChatBackground.setImageResource(chatDrawableId)
                binding.root.setBackgroundColor(getColor(com.calnetor.R.color.background))
                return
            }

            // Check chat-specific color
            val chatColorKey = "wallpaper_$chatId"
            val chatColor = chatWallpaperPrefs.getString(chatColorKey, null)
            if (chatColor != null) {
                binding.root.setBackgroundColor(Color.parseColor(chatColor))
                // A colour wallpaper paints the root view and hides the image view so nothing is
                // drawn over it.
                binding.ivChatBackground.visibility = View.GONE
                return
            }

            // Check chat-specific image wallpaper
            val chatUriKey = "wallpaper_uri_$chatId"
            val chatUriString = chatWallpaperPrefs.getString(chatUriKey, null)
            if (chatUriString != null) {
                binding.ivChatBackground.visibility = View.VISIBLE
                binding.root.setBackgroundColor(getColor(com.calnetor.R.color.background))
                com.bumptech.glide.Glide.with(this)
                    .load(Uri.parse(chatUriString))
                    .centerCrop()
                    .into(binding.ivChatBackground)
                return
            }

            // Fall back to global wallpaper (SharedPreferences key: "chat_wallpaper_uri")
            val prefs = getSharedPreferences("CalneTorPrefs", MODE_PRIVATE)
            val wallpaperUriString = prefs.getString("chat_wallpaper_uri", null)

            if (wallpaperUriString != null) {
                binding.ivChatBackground.visibility = View.VISIBLE
                // The global value may be a file path or a URI string: an existing file is loaded
                // directly, and anything else is parsed as a URI.
                val file = java.io.File(wallpaperUriString)
                if (file.exists()) {
                    com.bumptech.glide.Glide.with(this)
                        .load(file)
                        .centerCrop()
                        .placeholder(com.calnetor.R.drawable.bg_whatsapp_doodle)
                        .into(binding.ivChatBackground)
                } else {
                    com.bumptech.glide.Glide.with(this)
                        .load(Uri.parse(wallpaperUriString))
                        .centerCrop()
                        .placeholder(com.calnetor.R.drawable.bg_whatsapp_doodle)
                        .into(binding.ivChatBackground)
                }
            } else {
                binding.ivChatBackground.setImageResource(com.calnetor.R.drawable.bg_whatsapp_doodle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback: set whatsapp doodle if anything goes wrong
            binding.ivChatBackground.setImageResource(com.calnetor.R.drawable.bg_whatsapp_doodle)
        }
    }

    /**
     * Gallery picks store the image URI as this chat's wallpaper and drop any saved colour.
     * Prebuilt picks arrive as a drawable id in the selected_drawable extra, where zero means
     * nothing was chosen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_WALLPAPER_REQUEST && resultCode == RESULT_OK) {
            data?.data?.let { uri ->
                // Chat specific custom wallpaper (uses chatId)
                val chatPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
                with(chatPrefs.edit()) {
                    putString("wallpaper_uri_$chatId", uri.toString())
                    remove("wallpaper_$chatId")
                    apply()
                }
                
                // Shows the picked image at once instead of waiting for applyWallpaper on the next
                // resume.
                binding.root.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
                binding.ivChatBackground.visibility = View.VISIBLE
                com.bumptech.glide.Glide.with(this)
                    .load(uri)
                    .centerCrop()
                    .into(binding.ivChatBackground)
            }
        } else if (requestCode == PICK_THEME_REQUEST && resultCode == RESULT_OK) {
            val drawableId = data?.getIntExtra("selected_drawable", 0) ?: 0
            if (drawableId != 0) {
                setWallpaperDrawable(drawableId)
            }
        }
    }

    /**
     * Wires the selection toolbar buttons. Each acts on the ids in selectedMessages, and most
     * leave selection mode when done.
     */
    private fun setupSelectionToolbar() {
        binding.btnCancelSelection.setOnClickListener {
            exitSelectionMode()
        }

        binding.btnDeleteSelection.setOnClickListener {
            deleteSelectedMessages()
        }

        binding.btnForwardSelection.setOnClickListener {
            forwardSelectedMessages()
        }

        binding.btnCopySelection.setOnClickListener {
            copySelectedMessages()
        }

        binding.btnReplySelection.setOnClickListener {
            // Reply to the first selected message
            val firstMessageId = selectedMessages.firstOrNull()
            if (firstMessageId != null) {
                val message = messagesList.firstOrNull { it.messageId == firstMessageId }
                // showReplyPreview also leaves selection mode.
                message?.let { showReplyPreview(it) }
            } else {
                Toast.makeText(this, "Select a message to reply", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnStarSelection.setOnClickListener {
            starSelectedMessages()
        }

        binding.btnMoreSelection.setOnClickListener {
            showMoreSelectionOptions()
        }
    }

    /**
     * Swaps the normal toolbar for the selection toolbar; toggleMessageSelection calls this only
     * when the first id is added.
     */
    private fun enterSelectionMode() {
        isSelectionMode = true
        binding.toolbar.visibility = View.GONE
        binding.toolbarSelection.visibility = View.VISIBLE
        updateSelectionCount()
    }

    /**
     * Clears every selection and redraws all rows so their highlight goes away.
     */
    private fun exitSelectionMode() {
        isSelectionMode = false
        selectedMessages.clear()
        binding.toolbar.visibility = View.VISIBLE
        binding.toolbarSelection.visibility = View.GONE
        messagesAdapter.notifyDataSetChanged()
    }

    private fun updateSelectionCount() {
        binding.tvSelectionCount.text = selectedMessages.size.toString()
    }

    /**
     * Adds the id if absent and removes it if present. Adding the first id enters selection mode
     * and removing the last leaves it. Example: tap A (enter, count 1), tap B (count 2), tap A
     * (count 1), tap B (exit). The full redraw at the end refreshes each row's highlight through
     * getIsSelected.
     */
    fun toggleMessageSelection(messageId: String) {
        if (selectedMessages.contains(messageId)) {
            selectedMessages.remove(messageId)
            if (selectedMessages.isEmpty()) {
                exitSelectionMode()
            } else {
                updateSelectionCount()
            }
        } else {
            selectedMessages.add(messageId)
            if (!isSelectionMode) {
                enterSelectionMode()
            }
            updateSelectionCount()
        }
        messagesAdapter.notifyDataSetChanged()
    }

    /**
     * Backs the adapter's getIsSelected callback.
     */
    fun isMessageSelected(messageId: String): Boolean {
        return selectedMessages.contains(messageId)
    }

    /**
     * Deletes for the current user only, without the per-message prompt. The count in the title is
     * taken before the dialog opens. Each deleteForMeWithoutPrompt call captures its Message
     * object, so clearing the selection right after the loop does not affect the pending writes.
     */
    private fun deleteSelectedMessages() {
        val count = selectedMessages.size
        AlertDialog.Builder(this)
            .setTitle("Delete $count message(s)?")
            .setMessage("Are you sure you want to delete these messages for you?")
            .setPositiveButton("Delete") { _, _ ->
                // Delete each selected message (for me only)
                selectedMessages.forEach { messageId ->
                    val message = messagesList.find { it.messageId == messageId }
                    message?.let { deleteForMeWithoutPrompt(it) }
                }
                
                exitSelectionMode()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Treats the selection as one toggle: if any selected message lacks the current user's star,
     * all get starred; only when every one already has it are they all unstarred. Example: three
     * selected, two starred and one not, so shouldStar is true and a single arrayUnion is queued
     * for the unstarred one. The writes go out as one batch, so they succeed or fail together.
     */
    private fun starSelectedMessages() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Without a chat id there are no message paths to write.
        if (chatId.isEmpty()) return
        
        val messagesToStar = messagesList.filter { selectedMessages.contains(it.messageId) }
        val shouldStar = messagesToStar.any { !it.starredBy.contains(currentUserId) }
        
        val batch = FirebaseUtils.firestore.batch()
        
        messagesToStar.forEach { message ->
            val messageRef = FirebaseUtils.firestore.collection("chats")
                .document(chatId)
                .collection("messages")
                .document(message.messageId)
            
            if (shouldStar) {
                // Star all selected messages
                if (!message.starredBy.contains(currentUserId)) {
                    batch.update(messageRef, "starredBy", FieldValue.arrayUnion(currentUserId))
                }
            } else {
                // Unstar all selected messages
                batch.update(messageRef, "starredBy", FieldValue.arrayRemove(currentUserId))
            }
        }
        
        // The toast count includes messages that needed no write, such as ones already starred.
        batch.commit()
            .addOnSuccessListener {
                val action = if (shouldStar) "Starred" else "Unstarred"
                Toast.makeText(this, "$action ${messagesToStar.size} message(s)", Toast.LENGTH_SHORT).show()
                exitSelectionMode()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update star status", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Loads the current user's contact entries, then fetches each contact's user document in
     * parallel. A counter of finished fetches tells when the last reply has come in. The picker
     * opens from the success callback that brings the counter to the total, listing only contacts
     * whose user document parsed.
     */
    private fun forwardSelectedMessages() {
        val messagesToForward = messagesList.filter { selectedMessages.contains(it.messageId) }
        if (messagesToForward.isEmpty()) return
        
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // Load contacts directly
        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { documents ->
                val contacts = mutableListOf<User>()
                val contactNames = mutableListOf<String>()
                
                if (documents.isEmpty) {
                    Toast.makeText(this, "No contacts found", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }
                
                var loadedCount = 0
                val totalContacts = documents.size()
                
                documents.forEach { doc ->
                    val contactId = doc.getString("userId") ?: ""
                    val customName = doc.getString("userName") ?: ""
                    
                    // Fetch user details
                    FirebaseUtils.firestore.collection("users")
                        .document(contactId)
                        .get()
                        .addOnSuccessListener { userDoc ->
                            val user = userDoc.toObject(User::class.java)
                            if (user != null) {
                                contacts.add(user)
                                val displayName = user.displayName
                                val name = when {
                                    customName.isNotEmpty() -> customName
                                    displayName.isNotEmpty() -> displayName
                                    else -> user.phoneNumber
                                }
                                contactNames.add(name)
                            }
                            
                            loadedCount++
                            if (loadedCount == totalContacts) {
                                // All contacts loaded, show dialog
                                if (contacts.isEmpty()) {
                                    Toast.makeText(this, "No contacts found", Toast.LENGTH_SHORT).show()
                                    return@addOnSuccessListener
                                }
                                
                                val selectedContacts = mutableListOf<User>()
                                // All boxes start unchecked. selectedContacts mirrors the ticks by
                                // adding or removing the User at the same index as its name.
                                val checkedItems = BooleanArray(contacts.size) { false }
                                
                                AlertDialog.Builder(this)
                                    .setTitle("Forward ${messagesToForward.size} message(s) to...")
                                    .setMultiChoiceItems(
                                        contactNames.toTypedArray(),
                                        checkedItems
                                    ) { _, which, isChecked ->
                                        if (isChecked) {
                                            selectedContacts.add(contacts[which])
                                        } else {
                                            selectedContacts.remove(contacts[which])
                                        }
                                    }
                                    .setPositiveButton("Forward") { _, _ ->
                                        if (selectedContacts.isNotEmpty()) {
                                            // Each message is forwarded to every ticked contact on
                                            // its own, so N messages to M contacts make N times M
                                            // writes and N progress dialogs.
                                            messagesToForward.forEach { message ->
                                                forwardMessage(message, selectedContacts)
                                            }
                                            exitSelectionMode()
                                        } else {
                                            Toast.makeText(this, "Please select at least one contact", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    .setNegativeButton("Cancel", null)
                                    .show()
                            }
                        }
                        .addOnFailureListener {
                            // Failures also advance the counter, so it can reach the total.
                            loadedCount++
                            if (loadedCount == totalContacts && contacts.isEmpty()) {
                                // Nothing to show
                            }
                        }
                }
            }
    }

    /**
     * Copy is always offered and Pin only with exactly one message selected, since the chat
     * document holds a single pinned id.
     */
    private fun showMoreSelectionOptions() {
        val options = mutableListOf("Copy")
        if (selectedMessages.size == 1) {
            options.add("Pin")
        }
        options.add("Cancel")
        
        AlertDialog.Builder(this)
            .setItems(options.toTypedArray()) { _, which ->
                when (options[which]) {
                    "Copy" -> {
                        copySelectedMessages()
                    }
                    "Pin" -> {
                        val messageId = selectedMessages.first()
                        val message = messagesList.find { it.messageId == messageId }
                        message?.let { pinMessage(it) }
                        exitSelectionMode()
                    }
                    "Cancel" -> {
                        // Just dismiss dialog
                    }
                }
            }
            .show()
    }

    /**
     * Copies only TEXT messages. Each is decrypted with a flag telling decryptFormatted whether
     * the current user sent it, and the results are joined with a blank line between them.
     * Example: selected texts "hi" and "ok" give "hi", an empty line, then "ok".
     */
    private fun copySelectedMessages() {
        val messagesToCopy = messagesList.filter { selectedMessages.contains(it.messageId) && it.type == MessageType.TEXT }
        if (messagesToCopy.isEmpty()) {
            Toast.makeText(this, "No text messages selected", Toast.LENGTH_SHORT).show()
            return
        }
        
        val currentUserId = FirebaseUtils.getCurrentUserId()
        val clipboardText = messagesToCopy.joinToString("\n\n") {
            E2EEUtils.decryptFormatted(it.message, it.senderId == currentUserId)
        }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("messages", clipboardText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
        exitSelectionMode()
    }

    /**
     * Shows the intent name at once, then replaces it from Firestore. The name comes from the
     * current user's contact entry when one exists, else from the receiver's display name; the
     * nickname comes from that entry, else from the receiver's own nickname. Example: contact name
     * "A", no entry nickname and user nickname "B" give "A (B)".
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        binding.tvReceiverName.text = receiverName

        // Official system account: show the verified badge and hide the call buttons
        if (receiverId == "smart_chating_official") {
            binding.ivVerifiedBadge.visibility = android.view.View.VISIBLE
            binding.btnVoiceCall.visibility = android.view.View.GONE
            binding.btnVideoCall.visibility = android.view.View.GONE
        } else {
            // Regular user: hide the badge and show the call buttons
            binding.ivVerifiedBadge.visibility = android.view.View.GONE
            binding.btnVoiceCall.visibility = android.view.View.VISIBLE
            binding.btnVideoCall.visibility = android.view.View.VISIBLE
        }

        // Load the receiver's live data, respecting photo privacy
        FirebaseUtils.firestore.collection("users")
            .document(receiverId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                if (user != null) {

                    // Name and nickname from the current user's contact entry
                    val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
                    FirebaseUtils.firestore.collection("contacts")
                        .whereEqualTo("addedByUserId", currentUserId)
                        .whereEqualTo("userId", receiverId)
                        .get()
                        .addOnSuccessListener { contactDocs ->
                            val originalName = if (!contactDocs.isEmpty) {
                                val contactDoc = contactDocs.documents[0]
                                contactDoc.getString("userName") ?: user.displayName
                            } else {
                                user.displayName
                            }

                            val displayNickname = if (!contactDocs.isEmpty) {
                                val contactDoc = contactDocs.documents[0]
                                contactDoc.getString("nickname") ?: ""
                            } else {
                                ""
                            }.ifEmpty {
                                user.nickname
                            }

                            // Toolbar title: name, with the nickname in parentheses if there is one
                            val finalDisplayName = if (displayNickname.isNotEmpty()) "$originalName ($displayNickname)" else originalName
                            binding.tvReceiverName.text = finalDisplayName
                            // Stored back so reply previews and the title restored after a network
                            // drop show the full name.
                            this.receiverName = finalDisplayName

                            receiverPublicKey = user.publicKey
                            if (receiverId == "smart_chating_official") {
                                binding.ivVerifiedBadge.visibility = View.VISIBLE
                            } else {
                                binding.ivVerifiedBadge.visibility = View.GONE
                            }

                            // Handle profile photo based on Official status or Privacy
                            if (receiverId == "smart_chating_official") {
                                Glide.with(this@ChatActivity)
                                    .load(R.mipmap.ic_launcher)
                                    .circleCrop()
                                    .into(binding.ivReceiverImage)
                                receiverImageUrl = ""
                            } else {
                                // Photo privacy: "Nobody" always shows the placeholder, "My
                                // contacts" shows the photo only if the receiver saved the current
                                // user as a contact, and any other value shows it to everyone.
                                // receiverImageUrl follows what is shown, because calls and
                                // shortcuts reuse it.
                                val photoPrivacy = user.privacyProfilePhoto

                                if (photoPrivacy == "Nobody") {
                                    // Case A: Hidden completely
                                    binding.ivReceiverImage.setImageResource(R.drawable.ic_person)
                                    receiverImageUrl = ""
                                } else if (photoPrivacy == "My contacts") {
                                    // Case B: Check if current user is in their contacts
                                    checkIfIAmInTheirContacts(receiverId) { isMutualContact ->
                                        if (isMutualContact && user.profileImageUrl.isNotEmpty()) {
                                            // They saved us and have a photo -> Show Photo
                                            Glide.with(this@ChatActivity)
                                                .load(user.profileImageUrl)
                                                .placeholder(R.drawable.ic_person)
                                                .into(binding.ivReceiverImage)
                                            receiverImageUrl = user.profileImageUrl
                                        } else {
                                            // Not in their contacts or no photo -> Show Placeholder
                                            binding.ivReceiverImage.setImageResource(R.drawable.ic_person)
                                            receiverImageUrl = ""
                                        }
                                    }
                                } else {
                                    // Case C: Visible to everyone
                                    if (user.profileImageUrl.isNotEmpty()) {
                                        Glide.with(this@ChatActivity)
                                            .load(user.profileImageUrl)
                                            .placeholder(R.drawable.ic_person)
                                            .into(binding.ivReceiverImage)
                                        // With no photo URL, receiverImageUrl keeps the value it
                                        // got from the intent.
                                        this.receiverImageUrl = user.profileImageUrl
                                    }
                                }
                            }
                        }
            }
            }

            // Open the receiver's profile
         binding.layoutUserInfo.setOnClickListener {
            val intent = Intent(this, ViewUserProfileActivity::class.java)
            intent.putExtra("userId", receiverId)
            startActivity(intent)
        }
    }

    /**
     * Builds the adapter over messagesList with the current user's id, or an empty id when nobody
     * is signed in. It then connects the adapter's callbacks: avatar taps open a profile, long
     * presses open the options sheet, taps toggle selection only while selection mode is on, and a
     * double tap adds a fixed reaction with an animation.
     */
    private fun setupRecyclerView() {
        // Fetch current user ID to pass as senderId
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""

        messagesAdapter = MessagesAdapter(messagesList, currentUserId, false, null, this)


        messagesAdapter.onAvatarClick = { userId ->
            val intent = Intent(this, ViewUserProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }

        messagesAdapter.onMessageLongClick = { message, _, _ ->
            showMessageOptionsBottomSheet(message)
        }

        messagesAdapter.onMessageClick = { message ->
            if (isSelectionMode) {
                toggleMessageSelection(message.messageId)
            }
        }



        // addReaction toggles, so double-tapping a message that already carries this reaction from
        // the current user removes it.
        messagesAdapter.onMessageDoubleTap = { message, itemView ->
            addReaction(message, "\u2764\ufe0f")
            AnimationUtils.animateHeart(itemView)
        }

        messagesAdapter.getIsSelected = { messageId ->
            isMessageSelected(messageId)
        }
        messagesAdapter.onStatusPreviewClick = { statusId ->
            openStatusById(statusId)
        }
        binding.recyclerViewMessages.apply {
            layoutManager = LinearLayoutManager(this@ChatActivity).apply {
                stackFromEnd = true // Initial layout anchored at bottom
            }
            adapter = messagesAdapter

        }

        // Swipe to reply. getMessageAt may throw for a stale position, and such a swipe is then
        // dropped.
        val swipeController = MessageSwipeController(this) { position ->
            try {
                val message = messagesAdapter.getMessageAt(position)
                showReplyPreview(message)
            } catch (e: Exception) {
                // A swipe on an invalid position is ignored
            }
        }

        swipeController.attachToRecyclerView(binding.recyclerViewMessages)

    }

    /**
     * Builds a menu whose entries depend on the message: Edit only for own TEXT messages under 15
     * minutes old, Copy only for non-empty text, and Delete for Everyone only for own messages.
     * Example: someone else's image gives React, Forward, Delete for Me and Cancel.
     */
    private fun showDeleteDialog(message: Message) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val isSentByMe = message.senderId == currentUserId

        if (message.deletedForEveryone) {
            Toast.makeText(this, "This message was deleted", Toast.LENGTH_SHORT).show()
            return
        }

        // Check if message can be copied (non-empty text messages only)
        val canCopy = message.type == MessageType.TEXT && message.message.isNotEmpty()

        // Any message not deleted for everyone can be forwarded
        val canForward = !message.deletedForEveryone

        // Check if can edit (own text messages, within 15 minutes)
        val timestampMs = message.timestampDate.time
        // 15 minutes is 900,000 ms. Example: a message sent 14 minutes ago is 840,000 ms old,
        // under the limit, so Edit is listed; at 16 minutes it is not.
        val canEdit = isSentByMe && message.type == MessageType.TEXT && (System.currentTimeMillis() - timestampMs) < 15 * 60 * 1000

        // Build options list dynamically
        val options = mutableListOf("React")
        if (canEdit) options.add("Edit")
        if (canCopy) options.add("Copy")
        if (canForward) options.add("Forward")
        options.add("Delete for Me")
        if (isSentByMe) options.add("Delete for Everyone")
        options.add("Cancel")

        AlertDialog.Builder(this)
            .setTitle("Message Options")
            .setItems(options.toTypedArray()) { dialog, which ->
                val selectedOption = options[which]
                // Matched by label, so each label here must equal the one added above.
                when (selectedOption) {
                    "Copy" -> copyMessage(message)
                    "React" -> showReactionPicker(message)
                    "Delete for Me" -> deleteForMe(message)
                    "Delete for Everyone" -> deleteForEveryone(message)
                    "Edit" -> showEditMessageDialog(message)
                    "Forward" -> showForwardDialog(message)
                    "Cancel" -> dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * Shows the quick reactions in a focusable popup near the anchor view. The popup is measured
     * without constraints first, so its size is known before it is placed.
     */
    private fun showFloatingReactionPicker(message: Message, anchorView: View) {
        try {
            val inflater = layoutInflater
            val popupView = inflater.inflate(R.layout.bottom_sheet_reactions, null)

            val quickEmojis = mapOf(
                R.id.emojiLike to "\ud83d\udc4d",
                R.id.emojiLove to "\u2764\ufe0f",
                R.id.emojiHaha to "\ud83d\ude02",
                R.id.emojiWow to "\ud83d\ude2e",
                R.id.emojiSad to "\ud83d\ude22",
                R.id.emojiPray to "\ud83d\ude4f",
                R.id.emojiFire to "\ud83d\udd25"
            )

            // 1. Create PopupWindow
            val popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            ).apply {
                elevation = 30f
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = true
            }

            // 2. Set Click Listeners
            quickEmojis.forEach { (id, emoji) ->
                popupView.findViewById<TextView>(id)?.setOnClickListener {
                    addReaction(message, emoji)
                    popupWindow.dismiss()
                }
            }

            popupView.findViewById<View>(R.id.btnMoreReactions)?.setOnClickListener {
                popupWindow.dismiss()
                showAllReactionsPicker(message)
            }

            // 3. Calculate Smart Position
            // Measure the popup view to get its actual width and height
            popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            val popupHeight = popupView.measuredHeight
            val popupWidth = popupView.measuredWidth

            // Get anchor location on screen
            val location = IntArray(2)
            anchorView.getLocationOnScreen(location)
            val anchorX = location[0]
            val anchorY = location[1]
            val anchorWidth = anchorView.width
            val screenWidth = resources.displayMetrics.widthPixels

            // Calculate X: Center horizontally relative to anchor
            var calculatedX = anchorX + (anchorWidth / 2) - (popupWidth / 2)

            // Ensure it doesn't go off-screen (Left side check)
            val padding = 16
            if (calculatedX < padding) calculatedX = padding

            // Ensure it doesn't go off-screen (Right side check)
            if (calculatedX + popupWidth > screenWidth - padding) {
                // Keeps a 16 px gap at the right edge. With a 1080 px screen and a 600 px popup,
                // the largest allowed x is 464.
                calculatedX = screenWidth - popupWidth - padding
            }

            // Calculate Y: Position just above the anchor
            var calculatedY = anchorY - popupHeight + 30 // 30px overlap with the anchor

            // If there is no space above (e.g. status bar), show below instead
            if (calculatedY < 100) { // 100px buffer for status bar/notch
                // Example: an anchor at y 80 with a 150 px popup gives 80 - 150 + 30 = -40, which
                // is under 100, so the popup goes below the anchor and overlaps it by 30 px.
                calculatedY = anchorY + anchorView.height - 30
            }

            // 4. Show it
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, calculatedX, calculatedY)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error showing reactions", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same quick reactions in a bottom sheet. A tap adds the reaction and closes the sheet, and
     * the more button swaps to the full list.
     */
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

    /**
     * Fuller reaction list in a plain dialog; the chosen index maps straight back into the array.
     */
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

    /**
     * Keeps one reaction per user in the reactions map under the user's id. Choosing the emoji the
     * user already has removes it, and any other emoji replaces it. Only that map entry is
     * written, through a dotted field path, so other users' reactions are untouched. The chat
     * summary and the receiver's unread count are updated only when a reaction is added, not when
     * it is removed.
     */
    private fun addReaction(message: Message, emoji: String) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        // Works on a copy of the map; message.reactions itself is not changed, and the listener
        // brings back the stored state.
        val existingReactions = message.reactions.toMutableMap()
        if (existingReactions[userId] == emoji) {
            existingReactions.remove(userId)
        } else {
            existingReactions[userId] = emoji
        }

        FirebaseUtils.getFirestore()
            .collection("chats").document(chatId)
            .collection("messages").document(message.messageId)
            .update("reactions.$userId", existingReactions[userId] ?: FieldValue.delete())
            .addOnSuccessListener {
                if (existingReactions[userId] == emoji) {
                    updateChatMetadata("$emoji Reacted to your message", MessageType.TEXT)
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update reaction", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Decrypts before forwarding so the target chat gets readable text. The current user's own
     * messages use the third part and received ones the second. When decryption returns null, or
     * the value has fewer than three parts, the stored text is passed on unchanged.
     */
    private fun showForwardDialog(message: Message) {
        // Decrypt if needed before forwarding
        // E2EE format is: "E2EE:::encrypted_for_receiver:::encrypted_for_sender"
        val contentToForward = if (message.message.startsWith("E2EE:::")) {
            val parts = message.message.split(":::")
            if (parts.size >= 3) {
                val currentUser = FirebaseUtils.getCurrentUserId() ?: ""
                val decrypted = if (message.senderId == currentUser) {
                    // I sent it, so use encrypted_for_sender (so I can read it locally)
                    if (parts[2].isNotEmpty()) {
                        // An empty sender copy gives null, so the stored text is forwarded as it
                        // is.
                        com.calnetor.utils.E2EEUtils.decrypt(parts[2])
                    } else null
                } else {
                    // They sent it, so use encrypted_for_receiver
                    com.calnetor.utils.E2EEUtils.decrypt(parts[1])
                }
                decrypted ?: message.message
            } else {
                message.message // Keep original if format is unexpected
            }
        } else {
            message.message // Already plaintext
        }

        // Type, image URL, audio URL and duration travel with the text so the forwarding screen
        // can rebuild the same kind of message.
        val intent = Intent(this, ForwardMessageActivity::class.java)
        intent.putExtra("messageText", contentToForward)
        intent.putExtra("messageType", message.type.name)
        intent.putExtra("messageImageUrl", message.imageUrl)
        intent.putExtra("messageAudioUrl", message.audioUrl)
        intent.putExtra("messageAudioDuration", message.audioDuration)
        startActivity(intent)
    }

    /**
     * Writes a fresh copy of the message into each receiver's one-to-one chat, with a new id, the
     * current time and SENT status. The text is decrypted first and saved as plain text. The
     * progress dialog closes once every write has succeeded, or at the first failure.
     */
    private fun forwardMessage(message: Message, receivers: List<com.calnetor.models.User>) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        var successCount = 0
        val totalReceivers = receivers.size
        val plainText = E2EEUtils.decryptFormatted(message.message, message.senderId == userId)

        val progressDialog = android.app.ProgressDialog(this).apply {
            setMessage("Forwarding message...")
            setCancelable(false)
            show()
        }

        for (receiver in receivers) {
            // Same ordering rule as generateChatId, so the id matches what either user's chat
            // screen builds.
            val forwardChatId = if (userId < receiver.uid) "${userId}_${receiver.uid}" else "${receiver.uid}_$userId"

            // Positional arguments, so the order must follow Message's constructor, with the image
            // URL, audio URL and duration in the fifth to seventh places.
            val forwardedMsg = Message(
                UUID.randomUUID().toString(),
                userId,
                receiver.uid,
                plainText,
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
                    // successCount counts only successes, so the completion toast appears only
                    // when every receiver succeeded.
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
                        MessageType.TEXT -> plainText
                        MessageType.IMAGE -> "📷 Photo"
                        MessageType.AUDIO -> "🎤 Voice message"
                        MessageType.POLL -> "📊 Poll"
                        MessageType.CALL -> "📞 Call"
                        MessageType.IMAGE_TEXT -> "📷 Photo"
                    }

                    // set without merge replaces the whole chat document with these fields. It
                    // runs after each successful write, not once at the end.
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

    /**
     * Empty stored text is refused before decrypting. Decryption is told whether the current user
     * sent the message, since each side reads a different encrypted copy.
     */
    private fun copyMessage(message: Message) {
        if (message.message.isEmpty()) {
            Toast.makeText(this, "No text to copy", Toast.LENGTH_SHORT).show()
            return
        }

        // Decrypt if needed before copying
        val currentUserId = FirebaseUtils.getCurrentUserId()
        val decryptedText = com.calnetor.utils.E2EEUtils.decryptFormatted(
            message.message,
            message.senderId == currentUserId
        )

        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val clip = android.content.ClipData.newPlainText("message", decryptedText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Message copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    /**
     * Ids hidden for this user alone. Filled by the delete actions and by loadMessages from the
     * stored markers, and checked on every message snapshot so hidden messages stay out when the
     * list is rebuilt.
     */
    private val deletedForMe = mutableSetOf<String>()

    /**
     * Confirms, then hides the message for the current user only and shows a toast once the marker
     * is stored.
     */
    private fun deleteForMe(message: Message) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete message?")
        builder.setMessage("This message will be deleted for you only.")
        builder.setPositiveButton("Delete") { _, _ ->
            deleteForMeWithoutPrompt(message) {
                Toast.makeText(this, "🗑️ Message deleted", Toast.LENGTH_SHORT).show()
            }
        }
        builder.setNegativeButton("Cancel", null)
        builder.show()
    }

    /**
     * Writes a marker document named userId_messageId under the chat's deletedMessages collection;
     * the message itself stays. Only after that write succeeds is the id added to deletedForMe and
     * the row removed locally, so a failed write leaves the message visible and onDeleted is not
     * called.
     */
    private fun deleteForMeWithoutPrompt(message: Message, onDeleted: () -> Unit = {}) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore()
            .collection("chats").document(chatId)
            .collection("deletedMessages").document("${userId}_${message.messageId}")
            .set(mapOf("deletedAt" to System.currentTimeMillis()))
            .addOnSuccessListener {
                deletedForMe += message.messageId
                messagesList.remove(message)
                messagesAdapter.notifyDataSetChanged()
                onDeleted()
            }
    }

    /**
     * Allowed only within 48 hours of sending, which is 172,800,000 ms; older messages are refused
     * before the dialog opens. Confirming sets deletedForEveryone on the shared message instead of
     * removing the document.
     */
    private fun deleteForEveryone(message: Message) {
        val diffTime = System.currentTimeMillis() - message.timestampDate.time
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

    /**
     * Orders the two ids by string comparison and joins them with an underscore, so both users
     * derive the same id. Example: users "b7" and "a9" both get "a9_b7". With no signed-in user
     * the current id is empty and the chat id starts with an underscore.
     */
    private fun generateChatId() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        chatId = if (currentUserId < receiverId) "${currentUserId}_$receiverId" else "${receiverId}_$currentUserId"
    }

    private fun setupClickListeners() {
        binding.btnVoiceCall.setOnClickListener { startVoiceCall() }
        binding.btnVideoCall.setOnClickListener { startVideoCall() }

        // Send either saves an edit or sends new text, and trimmed empty input does nothing. After
        // either path the box is cleared and the typing flag is written as false.
        binding.btnSend.setOnClickListener {
            val messageText = binding.etMessage.text.toString().trim()
            if (messageText.isNotEmpty()) {
                when {
                    // Edit mode takes priority; cancelEdit also hides the edit preview and empties
                    // the input.
                    editingMessage != null -> {
                        editMessage(editingMessage!!, messageText)
                        cancelEdit()
                    }

                    else -> {
                        sendMessage(
                            content = messageText,
                            messageType = MessageType.TEXT,
                            noteReplyText = pendingNoteReplyText,
                            noteReplyUserName = pendingNoteReplyUserName
                        )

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
            // Non-empty text marks the user as typing. Each change cancels the previous timer and
            // schedules a new one, so the task fires only after 3 seconds without changes, while
            // an emptied box clears the flag at once.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etMessage.error = null

                if (!s.isNullOrEmpty()) {
                    binding.btnSend.visibility = View.VISIBLE
                    binding.btnMicrophone.visibility = View.GONE
                    updateTypingStatus(true)
                    typingTimer?.cancel()
                    typingTimer = Timer()
                    // Clear the typing status after 3 seconds without input
                    typingTimer?.schedule(TypingStatusTask(this@ChatActivity), 3000)
                } else {
                    binding.btnSend.visibility = View.GONE
                    binding.btnMicrophone.visibility = View.VISIBLE
                    updateTypingStatus(false)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.btnEmoji.setOnClickListener { showEmojiPicker() }

        // Press and hold to record: touch down starts, and lifting or a cancelled gesture stops
        // and sends if long enough. Returning true for ACTION_DOWN keeps the rest of the gesture
        // coming to this listener.
        binding.btnMicrophone.setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_DOWN -> {
                    startVoiceRecording()
                    true
                }
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                    stopVoiceRecording()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Writes the flag and the current time to this user's document in the chat's typing
     * collection; the other side uses the time to ignore stale flags.
     */
    fun updateTypingStatus(isTyping: Boolean) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val typingData = hashMapOf("userId" to userId, "isTyping" to isTyping, "timestamp" to System.currentTimeMillis())
        FirebaseUtils.getFirestore().collection("chats").document(chatId).collection("typing").document(userId).set(typingData)
    }

    /**
     * Listens to the receiver's typing document. A true flag counts only if it was written less
     * than 5 seconds ago. Example: isTyping true with a timestamp 6,000 ms old is shown as not
     * typing. A missing document reads as false and 0, so nothing shows. When not typing, the
     * status line is restored from currentReceiverStatus.
     */
    private fun listenToTypingStatus() {
        if (receiverId == "smart_chating_official") return
        
        typingListener = FirebaseUtils.firestore.collection("chats").document(chatId)
            .collection("typing").document(receiverId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                
                val isTyping = snapshot?.getBoolean("isTyping") ?: false
                val timestamp = snapshot?.getLong("timestamp") ?: 0L
                
                // Timeout logic: if typing is true but it's been more than 5 seconds, force it false
                val currentTime = System.currentTimeMillis()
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
                    if (currentReceiverStatus.isNotEmpty()) {
                        binding.tvReceiverStatus.visibility = View.VISIBLE
                    } else {
                        binding.tvReceiverStatus.visibility = View.GONE
                    }
                }
            }
    }

    /**
     * Opens a full-height emoji sheet: an eight-column grid whose headers span the whole row,
     * category buttons that jump to their section and highlight themselves, and a scroll listener
     * that keeps the highlight in step.
     */
    private fun showEmojiPicker() {
        val bottomSheetDialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_premium_emoji_picker, null)
        
        val rvEmojis = view.findViewById<RecyclerView>(R.id.rvEmojis)
        
        // Load the emoji categories
        val emojiCategories = com.calnetor.utils.EmojiHelper.getEmojiCategories()
        val adapter = PremiumEmojiAdapter(emojiCategories) { emoji ->
            insertEmoji(emoji)
        }
        
        val layoutManager = GridLayoutManager(this, 8)
        
        // Set span size for headers to be 8 (full width)
        layoutManager.spanSizeLookup = EmojiSpanSizeLookup(adapter)
        
        rvEmojis.layoutManager = layoutManager
        rvEmojis.adapter = adapter
        
        // Fixed size and caching optimizations
        rvEmojis.setHasFixedSize(true)
        rvEmojis.setItemViewCacheSize(30)
        rvEmojis.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        rvEmojis.isDrawingCacheEnabled = true
        
        // Ensure we start at the top
        rvEmojis.post {
            rvEmojis.scrollToPosition(0)
        }
        
        // Each button id maps to the category label passed to getPositionOfCategory. A label that
        // returns -1 leaves the grid where it is but still moves the highlight.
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
                // GridLayoutManager extends LinearLayoutManager, so the cast below holds.
                val position = adapter.getPositionOfCategory(category)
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
        
        // The scroll listener gets the same button map so scrolling can move the highlight.
        rvEmojis.addOnScrollListener(EmojiCategoryScrollListener(adapter, categoryButtons, view))
        
        bottomSheetDialog.setContentView(view)
        // Opens expanded with the collapsed state skipped, so a drag down hides the sheet instead
        // of half-closing it.
        bottomSheetDialog.behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog.behavior.skipCollapsed = true
        bottomSheetDialog.show()
    }
    
    /**
     * Splices the emoji in at the cursor and moves the cursor past it. Example: text "hi" with the
     * cursor at 1 and a two-char emoji gives "h", the emoji, then "i", with the cursor at 3.
     * setText replaces the whole text, which also fires the text watcher.
     */
    private fun insertEmoji(emoji: String) {
        val cursorPosition = binding.etMessage.selectionStart
        val currentText = binding.etMessage.text.toString()
        
        val newText = currentText.substring(0, cursorPosition) + emoji + currentText.substring(cursorPosition)
        binding.etMessage.setText(newText)
        binding.etMessage.setSelection(cursorPosition + emoji.length)
    }

    /**
     * Returns the first substring matching one of three forms: http or https followed by a host
     * with a dot and at least two more characters, a host starting with www, or any http or https
     * run up to whitespace. Matching ignores case. Null means no link, and sendMessage then skips
     * the preview fetch.
     */
    private fun extractUrl(messageText: String): String? {
        val regex = "(https?:\\/\\/(?:www\\.|(?!www))[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|www\\.[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|https?:\\/\\/[^\\s]+)"
        val pattern = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(messageText)
        return if (matcher.find()) {
            matcher.group()
        } else {
            null
        }
    }

    /**
     * Refuses while either block flag is set. Text with a link is sent from a coroutine after
     * fetchLinkMetadata returns, carrying the link's title, description and image; other messages
     * are built and saved at once. For non-text types the content goes into imageUrl only when the
     * type is IMAGE. Reply fields copy the preview TextView, so a reply to a photo stores its
     * label, not the original.
     */
    private fun sendMessage(content: String, messageType: MessageType, noteReplyText: String = "", noteReplyUserName: String = "") {
        if (isBlockedByMe || hasBlockedMe) {
            Toast.makeText(this, "Cannot send message while blocked", Toast.LENGTH_SHORT).show()
            return
        }
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        if (messageType == MessageType.TEXT) {
            val url = extractUrl(content)
            if (url != null) {
                // In this path the reply fields and cancelReply are read after the metadata fetch,
                // so the reply in effect at that moment is the one attached.
                lifecycleScope.launch {
                    val metadata = fetchLinkMetadata(url)
                    val message = Message(
                        messageId = UUID.randomUUID().toString(),
                        senderId = currentUserId,
                        receiverId = receiverId,
                        message = content,
                        timestamp = Date(),
                        type = messageType,
                        status = MessageStatus.SENT,
                        replyToMessageId = replyToMessage?.messageId ?: "",
                        replyToMessageText = if (replyToMessage != null) binding.tvReplyMessagePreview.text.toString() else "",
                        linkUrl = url,
                        linkTitle = metadata.title,
                        linkDescription = metadata.description,
                        linkImageUrl = metadata.imageUrl,
                        replyNoteText = noteReplyText,
                        replyNoteUserName = noteReplyUserName
                    )
                    saveMessageToFirestore(message, content, messageType)
                    cancelReply()
                }
                return
            }
        }

        val message = Message(
            messageId = UUID.randomUUID().toString(),
            senderId = currentUserId,
            receiverId = receiverId,
            message = if (messageType == MessageType.TEXT) content else "",
            imageUrl = if (messageType == MessageType.IMAGE) content else "",
            timestamp = Date(),
            type = messageType,
            status = MessageStatus.SENT,
            replyToMessageId = replyToMessage?.messageId ?: "",
            replyToMessageText = if (replyToMessage != null) binding.tvReplyMessagePreview.text.toString() else "",
            replyNoteText = noteReplyText,
            replyNoteUserName = noteReplyUserName
        )
        saveMessageToFirestore(message, content, messageType)
        cancelReply()
    }

    /**
     * Adds an expiry time when the chat has disappearing messages on: now plus the duration in
     * seconds times 1000. Example: a 24 hour setting of 86,400 s gives an expiry 86,400,000 ms
     * ahead. The message is written under its own id, then the sent sound plays and the chat
     * summary is updated with content. loadMessages leaves out messages whose expiry has passed.
     */
    private fun saveMessageToFirestore(message: Message, content: String, messageType: MessageType) {
        val finalMessage = if (currentDisappearingDuration > 0) {
            message.copy(
                expiryTime = System.currentTimeMillis() + (currentDisappearingDuration * 1000)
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

    /**
     * Updates the chat's last-message fields, adds one to the receiver's unread count through a
     * dotted path, keeps both users in participants and removes both from archivedBy so the chat
     * reappears for each. An image shows as a photo label instead of its URL. update fails on a
     * document that does not exist, so the failure path creates it with an unread count of 1.
     * Widgets refresh after either write.
     */
    private fun updateChatMetadata(lastMessage: String, type: MessageType) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val displayMessage = if (type == MessageType.IMAGE) "📷 Photo" else lastMessage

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
                FirebaseUtils.getFirestore().collection("chats").document(chatId).set(chat)
                    .addOnSuccessListener {
                        com.calnetor.widgets.WidgetUtils.updateAllWidgets(this)
                    }
            }
    }

    /**
     * Fetches this chat's delete-for-me markers once and keeps those belonging to the current
     * user, stripping the userId_ prefix to get message ids. At the same time it listens to all
     * messages in time order, and each snapshot rebuilds messagesList. The two calls race, so the
     * marker callback also removes matching rows from a list that has already loaded.
     */
    private fun loadMessages() {
        if (FirebaseUtils.getCurrentUserId() == null) return
        // Markers written by deleteForMe hide those messages from this user only.
        val me = FirebaseUtils.getCurrentUserId()
        FirebaseUtils.getFirestore().collection("chats").document(chatId).collection("deletedMessages").get()
            .addOnSuccessListener { markers ->
                deletedForMe += markers.documents.map { it.id }.filter { it.startsWith("${me}_") }.map { it.removePrefix("${me}_") }
                messagesList.removeAll { it.messageId in deletedForMe }
                messagesAdapter.notifyDataSetChanged()
            }

        messagesListener = FirebaseUtils.getFirestore().collection("chats").document(chatId)
            .collection("messages")
            .orderBy("timestamp", com.google.firebase.firestore.Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    return@addSnapshotListener
                }

                // An expiryTime of 0 means the message never expires. Any other value is compared
                // with the time each snapshot arrives, not checked continuously.
                val now = System.currentTimeMillis()
                val newMessages = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(Message::class.java)
                } ?: emptyList()

                messagesList.clear()
                messagesList.addAll(newMessages.filter { (it.expiryTime == 0L || it.expiryTime > now) && it.messageId !in deletedForMe })

                // During a search the adapter receives a filtered copy while messagesList keeps
                // the full set, so indexes in the two can differ.
                if (currentSearchQuery.isNotEmpty()) {
                    val filteredList = messagesList.filter { it.type == com.calnetor.models.MessageType.TEXT && it.message?.contains(currentSearchQuery, ignoreCase = true) == true }
                    messagesAdapter.updateMessages(filteredList)
                    messagesAdapter.setSearchQuery(currentSearchQuery)
                } else {
                    messagesAdapter.updateMessages(messagesList)
                    messagesAdapter.setSearchQuery("")

                    // Handle Deep-link jump
                    if (intent.hasExtra("scrollToMessageId")) {
                        // Jump target from the intent: scroll that message to the top, then 100 ms
                        // later, once the row is laid out, fade its background in and out over 1.5
                        // s. The extra is removed after a successful jump, so later snapshots
                        // scroll to the newest message instead.
                        val targetId = intent.getStringExtra("scrollToMessageId")
                        val index = messagesList.indexOfFirst { it.messageId == targetId }
                        if (index != -1) {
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
                                        anim.duration = 1500
                                        anim.start()
                                    }
                                }, 100)
                            }
                            intent.removeExtra("scrollToMessageId") // Only do once
                        } else if (messagesList.isNotEmpty()) {
                            // Target not loaded yet: the extra stays, so a later snapshot that
                            // contains it can still jump, and meanwhile the list shows its end.
                            binding.recyclerViewMessages.scrollToPosition(messagesList.size - 1)
                        }
                    } else if (messagesList.isNotEmpty()) {
                        binding.recyclerViewMessages.scrollToPosition(messagesList.size - 1)
                    }
                }

                // Runs on every snapshot, so messages arriving while the screen is open are marked
                // read.
                markMessagesAsRead()
            }
    }

    /**
     * Runs only when neither user has turned read receipts off, and a missing or unparsed user
     * document counts as on. It then marks messages sent to the current user with status SENT or
     * DELIVERED as READ, and sets this user's unread and missed-call counters to zero. The counter
     * reset sits inside the receipt checks, so it is skipped too when either user has receipts
     * off.
     */
    private fun markMessagesAsRead() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // Check if my read receipts are enabled
        FirebaseUtils.getFirestore().collection("users").document(currentUserId).get()
            .addOnSuccessListener { myDoc ->
                val myUser = myDoc.toObject(User::class.java)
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
                                    // One update per document, not a batch.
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

    /**
     * Decides whether presence may be shown. The official account never shows it. If the current
     * user hides their own last seen, the receiver's is hidden too. Otherwise the receiver's
     * setting applies: "Nobody" hides it, "My contacts" requires that the receiver saved the
     * current user, and any other value allows it. Only an allowed result starts the presence
     * listener.
     */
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
                if (myUser?.privacyLastSeen == "Nobody") {
                    binding.tvReceiverStatus.visibility = View.GONE
                    return@addOnSuccessListener
                }

                // 2. Check receiver's privacy settings
                FirebaseUtils.getFirestore().collection("users").document(receiverId).get()
                    .addOnSuccessListener { document ->
                        val user = document.toObject(User::class.java)
                        if (user == null) return@addOnSuccessListener
                        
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

    /**
     * Reads presence from the Realtime Database node status/{receiverId}, using its isOnline and
     * lastSeen children. Any earlier listener is removed first, so calling this again does not
     * stack listeners. Online wins over last seen, and a lastSeen of 0 leaves the label empty and
     * hidden.
     */
    private fun startStatusSync() {
        statusListener?.remove()
        rtdbStatusListener?.let {
            FirebaseUtils.getDatabase().getReference("status").child(receiverId)
                .removeEventListener(it)
        }
        binding.tvReceiverStatus.visibility = View.VISIBLE

        rtdbStatusListener = object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                // Missing children read as offline with a lastSeen of 0.
                val isOnline = snapshot.child("isOnline").getValue(Boolean::class.java) ?: false
                val lastSeen = snapshot.child("lastSeen").getValue(Long::class.java) ?: 0L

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

                // While "typing..." is showing, the label is left alone; currentReceiverStatus is
                // still updated above so the typing listener can restore it.
                if (currentReceiverStatus.isNotEmpty()) {
                    binding.tvReceiverStatus.text = currentReceiverStatus
                    binding.tvReceiverStatus.visibility = View.VISIBLE
                } else {
                    binding.tvReceiverStatus.visibility = View.GONE
                }
            }

            // Cancellation is ignored and the last label stays as it was.
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        }
        rtdbStatusListener?.let {
            FirebaseUtils.getDatabase().getReference("status").child(receiverId)
                .addValueEventListener(it)
        }
    }

    /**
     * Returns true when the target user has a contact entry pointing at the current user, and
     * false when the query fails. With no signed-in user it returns without calling back, so the
     * caller's view stays as it was.
     */
    private fun checkIfIAmInTheirContacts(targetUserId: String, callback: (Boolean) -> Unit) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", targetUserId)
            .whereEqualTo("userId", currentUserId)
            .get()
            .addOnSuccessListener { snapshot ->
                callback(!snapshot.isEmpty)
            }
            .addOnFailureListener {
                callback(false)
            }
    }

    /**
     * Buckets the age of lastSeen. Examples: 90,000 ms gives "Last seen 1 minute ago", 7,200,000
     * gives "2 hours ago", 100,000,000 gives "yesterday", and 300,000,000 gives "3 days ago".
     * Division truncates, so 119 seconds still reads as 1 minute.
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

            // Anything from 24 up to 48 hours reads as yesterday, whatever the calendar day.
            diff < 172_800_000 -> "Last seen yesterday"
            else -> {
                val days = (diff / 86_400_000).toInt()
                "Last seen $days days ago"
            }
        }
    }

    /**
     * Needs RECORD_AUDIO; without it, it asks for the permission and returns. Otherwise it records
     * mono AMR narrowband at 8 kHz into a timestamped .3gp file in the cache directory, swaps the
     * input row for the recording panel and starts the timer. A setup failure is caught and
     * reported and leaves isRecording false, so the following release of the button does nothing.
     */
    private fun startVoiceRecording() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            // Recording does not start after the grant, so the user has to press the mic again.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_PERMISSION)
            return
        }

        try {
            // A new file per recording, named with the current time in milliseconds.
            audioFile = File(cacheDir, "voice_${System.currentTimeMillis()}.3gp")
            val safeAudioFile = audioFile ?: return

            // The Context constructor exists from API 31 (Android 12); older versions use the
            // no-argument one.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(this)
            } else {
                MediaRecorder()
            }.apply {
                // MediaRecorder needs this order: audio source, then output format, then output
                // file and encoder, with prepare before start.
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
            recordingStartTime = System.currentTimeMillis()

            // Called from the touch listener on the UI thread, so runOnUiThread runs this block
            // immediately.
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

    /**
     * Ticks every 100 ms on the Timer's own thread. Each tick computes m:ss from
     * recordingStartTime and reads the recorder's peak amplitude since the previous read, then
     * posts both to the UI thread. Example: 75,400 ms elapsed is 75 s, shown as 1:15. Amplitude
     * reads that throw, such as after the recorder is released, count as silence.
     */
    private fun startRecordingTimer() {
        recordingTimer?.cancel()
        recordingTimer = Timer()

        recordingTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val elapsed = System.currentTimeMillis() - recordingStartTime
                val seconds = elapsed / 1000
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                val timeText = String.format(Locale.getDefault(), "%d:%02d", minutes, remainingSeconds)

                // Get amplitude from microphone
                val amplitude = try {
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

    /**
     * Stops and releases the recorder and restores the input row. Only recordings of at least one
     * whole second that produced a non-empty file are uploaded. Duration truncates to seconds:
     * 1,900 ms is sent as 1 s, while 900 ms is rejected as too short and its file is deleted.
     */
    private fun stopVoiceRecording() {
        if (!isRecording) return

        try {
            mediaRecorder?.apply {
                // stop can throw when no audio data was captured, such as after a very short
                // press. It is caught on its own so release still runs.
                try {
                    stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                release()
            }
            mediaRecorder = null
            isRecording = false

            // Cancelling here keeps the tick from reading a recorder that was just released.
            recordingTimer?.cancel()

            runOnUiThread {
                binding.messageInputLayout.visibility = View.VISIBLE
                binding.layoutRecording.visibility = View.GONE
            }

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
            // Whatever failed, the input row comes back.
            runOnUiThread {
                binding.messageInputLayout.visibility = View.VISIBLE
                binding.layoutRecording.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the message being replied to and fills the preview bar: "You" for own messages, else
     * receiverName, plus the text or a type label as the snippet. sendMessage later copies this
     * snippet as the reply text. Focus moves to the input with the keyboard shown, and any
     * selection mode is left.
     */
    private fun showReplyPreview(message: Message) {
        replyToMessage = message
        binding.layoutReplyPreview.visibility = View.VISIBLE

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

    /**
     * Clears the reply target and hides its bar; both send paths call this after saving.
     */
    private fun cancelReply() {
        replyToMessage = null
        binding.layoutReplyPreview.visibility = View.GONE
    }
    /**
     * Uploads the recording through CloudinaryHelper, then, on the UI thread, sends the returned
     * URL as a voice message. A null URL means the upload failed. The cached file is deleted
     * either way.
     */
    private fun uploadVoiceMessage(file: File, duration: Int) {
        binding.progressBar.visibility = View.VISIBLE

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

    /**
     * Stores an AUDIO message with the uploaded URL and duration. The positional arguments must
     * keep Message's constructor order, with the message text and image URL empty. The chat
     * summary includes the duration in seconds.
     */
    private fun sendVoiceMessage(audioUrl: String, duration: Int) {
        if (isBlockedByMe || hasBlockedMe) {
            Toast.makeText(this, "Cannot send message while blocked", Toast.LENGTH_SHORT).show()
            return
        }

        val currentUserId = FirebaseUtils.currentUserId ?: return
        val messageId = UUID.randomUUID().toString()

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
                updateChatMetadata("🎤 Voice message ($duration sec)", MessageType.AUDIO)
            }
    }

    /**
     * Only reports the result; recording starts on the next press of the mic button.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RECORD_AUDIO_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "✅ Permission granted! Hold mic button to record", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "❌ Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Up navigation just closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Mirrors the chat document's pinned message and disappearing duration into fields read by the
     * options sheet and saveMessageToFirestore, and shows or hides the pinned bar. A missing
     * document leaves both at their defaults.
     */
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

                        // An empty id, as written by unpinMessage, counts as no pin.
                        if (chat.pinnedMessageId.isNullOrEmpty()) {
                            binding.layoutPinnedMessage.visibility = View.GONE
                        } else {
                            showPinnedMessageArea(chat.pinnedMessageId, chat.pinnedMessageText)
                        }
                    }
                }
            }
    }

    /**
     * Listeners are set again on every chat snapshot, so a click always uses the latest pinned id.
     */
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

    /**
     * Looks the id up in messagesList. A pinned message that was cleared, has expired or is hidden
     * for this user is not found, and a toast is shown instead.
     */
    private fun scrollToMessage(messageId: String) {
        // Find index of the message in list
        val index = messagesList.indexOfFirst { it.messageId == messageId }
        if (index != -1) {
            binding.recyclerViewMessages.smoothScrollToPosition(index)
        } else {
            Toast.makeText(this, "Message not found in recent history", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the id and a short preview in the chat document, replacing any earlier pin. The when
     * has no else branch, so adding a MessageType needs a new label here.
     */
    private fun pinMessage(message: Message) {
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

        FirebaseUtils.firestore.collection("chats").document(chatId)
            .update(updates)
            .addOnSuccessListener {
                Toast.makeText(this, "📌 Message pinned", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Confirms, then writes empty strings instead of deleting the fields; listenForChatUpdates
     * treats an empty id as no pin.
     */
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

    /**
     * Two live queries on the blocks collection, one per direction. Each snapshot sets its flag to
     * true when at least one matching record exists, then calls updateBlockUI. On an error the
     * snapshot is null, so the flag becomes false.
     */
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

    /**
     * The maximum width lets the search field fill the toolbar. SearchQueryTextListener and
     * SearchExpandListener are given this activity.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.chat_menu, menu)
        
        // Setup search functionality
        val searchItem = menu?.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.apply {
            this.queryHint = "Search in chat..."
            this.maxWidth = Integer.MAX_VALUE
            this.setOnQueryTextListener(SearchQueryTextListener(this, this@ChatActivity))
        }
        
        // Setup search exit listener
        searchItem?.setOnActionExpandListener(SearchExpandListener(searchView, this@ChatActivity))
        
        return super.onCreateOptionsMenu(menu)
    }
    
    /**
     * Dispatches by item id; unknown ids go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_wallpaper -> {
                showWallpaperOptions()
                true
            }
            R.id.action_disappearing_messages -> {
                showDisappearingMessagesDialog()
                true
            }
            R.id.action_clear_chat -> {
                showClearChatDialog()
                true
            }
            R.id.action_add_shortcut -> {
                // The shortcut carries chatId and the receiver's current name and image, which
                // setupToolbar may already have replaced.
                com.calnetor.utils.ShortcutUtils.addChatShortcut(
                    this,
                    chatId,
                    receiverId,
                    receiverName,
                    receiverImageUrl
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    // ==================== Message Options ====================
    
    private fun showMessageOptionsBottomSheet(message: Message) {
        // Long-press sheet with reactions, reply, copy, pin or unpin, and buttons leading to the
        // delete and more dialogs. The themed wrapper gives the inflated layout the app theme's
        // attributes.
        val contextThemeWrapper = ContextThemeWrapper(this, R.style.Theme_CalneTor)
        val bottomSheetDialog = BottomSheetDialog(contextThemeWrapper, R.style.BottomSheetDialogTheme)
        
        // Inflate the options layout
        val sheetView = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.bottom_sheet_message_options, null)
        
        // Remove default background
        sheetView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        sheetView.setBackgroundResource(R.drawable.bg_bottom_sheet)
        
        // Returns before showing anything when nobody is signed in.
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId ?: return
        // Passed on to the delete and more dialogs, where it decides which options they show.
        val isSentByMe = message.senderId == currentUserId
        
        // Setup emoji reactions
        val emojiMap = mapOf(
            R.id.emojiHeart to "❤️",
            R.id.emojiLaugh to "😆",
            R.id.emojiWow to "😮",
            R.id.emojiCry to "😢",
            R.id.emojiAngry to "😠",
            R.id.emojiThumbsUp to "👍"
        )
        
        emojiMap.forEach { (id, emoji) ->
            sheetView.findViewById<TextView>(id)?.setOnClickListener {
                addReaction(message, emoji)
                bottomSheetDialog.dismiss()
            }
        }
        
        sheetView.findViewById<android.widget.ImageView>(R.id.btnMoreEmojis)?.setOnClickListener {
            bottomSheetDialog.dismiss()
            showAllReactionsPicker(message)
        }


        
        // Setup Main Actions
        sheetView.findViewById<android.widget.LinearLayout>(R.id.btnReply)?.setOnClickListener {
            showReplyPreview(message)
            bottomSheetDialog.dismiss()
        }
        
        sheetView.findViewById<android.widget.LinearLayout>(R.id.btnCopy)?.setOnClickListener {
            if (message.type == com.calnetor.models.MessageType.TEXT && message.message.isNotEmpty()) {
                copyMessage(message)
                bottomSheetDialog.dismiss()
            } else {
                android.widget.Toast.makeText(this, "Cannot copy this message", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
        
        // Pin Logic
        val btnPin = sheetView.findViewById<android.widget.LinearLayout>(R.id.btnPin)
        // The label change relies on the pin row's second child being its TextView.
        val isPinned = currentPinnedMessageId == message.messageId
        if (isPinned) {
            (btnPin?.getChildAt(1) as? android.widget.TextView)?.text = "Unpin"
        }
        // Run pin/unpin only after the sheet has been dismissed
        var pendingAction: (() -> Unit)? = null

        // The pin choice is stored and run from the dismiss listener, so the unpin confirmation
        // opens only after the sheet has closed. Dismissing the sheet any other way leaves
        // pendingAction null and does nothing.
        btnPin?.setOnClickListener {
            val isCurrentlyPinned = currentPinnedMessageId == message.messageId
            pendingAction = if (isCurrentlyPinned) {
                { unpinMessage() }
            } else {
                { pinMessage(message) }
            }
            bottomSheetDialog.dismiss()
        }
        
        bottomSheetDialog.setOnDismissListener {
            pendingAction?.invoke()
        }


        
        // Setup Advanced Actions
        sheetView.findViewById<android.widget.LinearLayout>(R.id.btnDelete)?.setOnClickListener {
            bottomSheetDialog.dismiss()
            showDeleteOptionsDialog(message, isSentByMe)
        }
        
        sheetView.findViewById<android.widget.LinearLayout>(R.id.btnMore)?.setOnClickListener {
            bottomSheetDialog.dismiss()
            showMoreOptionsDialog(message, isSentByMe)
        }

        
        // The window and the inner design_bottom_sheet view are made transparent so only
        // bg_bottom_sheet's shape shows.
        bottomSheetDialog.setContentView(sheetView)
        
        // Make background transparent to show our custom rounded corners
        bottomSheetDialog.window?.let { window ->
            window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
        
        // Ensure the inner sheet itself is transparent
        bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
        
        bottomSheetDialog.show()
    }

    
    /**
     * Delete for Everyone is offered only to the sender, and each choice opens its own
     * confirmation dialog.
     */
    private fun showDeleteOptionsDialog(message: Message, isSentByMe: Boolean) {
        val options = if (isSentByMe) {
            arrayOf("Delete for Me", "Delete for Everyone", "Cancel")
        } else {
            arrayOf("Delete for Me", "Cancel")
        }
        
        AlertDialog.Builder(this)
            .setTitle("Delete Message")
            .setItems(options) { dialog, which ->
                when (options[which]) {
                    "Delete for Me" -> deleteForMe(message)
                    "Delete for Everyone" -> deleteForEveryone(message)
                    "Cancel" -> dialog.dismiss()
                }
            }
            .show()
    }
    
    /**
     * Edit appears only for own text messages under 15 minutes old, the same rule as
     * showDeleteDialog. Star shows Unstar when the current user has already starred the message.
     * Select starts selection mode with this message.
     */
    private fun showMoreOptionsDialog(message: Message, isSentByMe: Boolean) {
        val sheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_more_options, null)
        
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId ?: return
        
        // Show/hide options based on message type and permissions
        val canEdit = isSentByMe && message.type == com.calnetor.models.MessageType.TEXT && 
                      (System.currentTimeMillis() - message.timestampDate.time) < 15 * 60 * 1000
        
        // Edit - only for own messages within 15 mins
        sheetView.findViewById<android.widget.TextView?>(R.id.optionEdit)?.apply {
            if (canEdit) {
                visibility = View.VISIBLE
                setOnClickListener {
                    sheetDialog.dismiss()
                    showEditMessageDialog(message)
                }
            } else {
                visibility = View.GONE
            }
        }
        
        // Forward - always available
        sheetView.findViewById<android.widget.TextView?>(R.id.optionForward)?.setOnClickListener {
            sheetDialog.dismiss()
            showForwardDialog(message)
        }
        
        // Star
        val isStarred = message.isStarredBy(currentUserId)
        sheetView.findViewById<android.widget.TextView?>(R.id.optionStar)?.apply {
            text = if (isStarred) "Unstar" else "Star"
            setOnClickListener {
                sheetDialog.dismiss()
                toggleStarMessage(message)
            }
        }
        
        // Select - starts selection mode; taps then add and remove messages
        sheetView.findViewById<android.widget.TextView?>(R.id.optionSelect)?.setOnClickListener {
            sheetDialog.dismiss()
            toggleMessageSelection(message.messageId)
        }
        
        sheetDialog.setContentView(sheetView)
        sheetDialog.show()
    }
    
    /**
     * Flips the current user's star by writing the whole starredBy list, built from the local
     * copy. The toast is shown before the write completes; only a failure gets a second message.
     */
    private fun toggleStarMessage(message: Message) {
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId ?: return
        val isStarred = message.isStarredBy(currentUserId)
        
        val newStarredBy = message.starredBy.toMutableList()
        if (isStarred) {
            newStarredBy.remove(currentUserId)
            Toast.makeText(this, "⭐ Message unstarred", Toast.LENGTH_SHORT).show()
        } else {
            newStarredBy.add(currentUserId)
            Toast.makeText(this, "⭐ Message starred", Toast.LENGTH_SHORT).show()
        }
        
        com.calnetor.utils.FirebaseUtils.firestore.collection("chats")
            .document(chatId)
            .collection("messages")
            .document(message.messageId)
            .update("starredBy", newStarredBy)
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update star", Toast.LENGTH_SHORT).show()
            }
    }
    
    /**
     * Builds a plain-text summary. The edited, starred and reaction lines appear only when they
     * apply, and their counts are the sizes of the list and the map.
     */
    private fun showMessageInfo(message: Message) {
        val info = StringBuilder()
        info.append("Message ID: ${message.messageId}\n")
        info.append("Type: ${message.type}\n")
        // The pattern gives the short month name, the day, the year and a 12-hour time with AM or
        // PM.
        info.append("Sent: ${DateFormat.format("MMM dd, yyyy hh:mm a", message.timestampDate)}\n")
        info.append("Status: ${message.status}\n")
        if (message.isEdited) {
            info.append("Edited: Yes\n")
        }
        if (message.starredBy.isNotEmpty()) {
            info.append("Starred by: ${message.starredBy.size} user(s)\n")
        }
        if (message.reactions.isNotEmpty()) {
            info.append("Reactions: ${message.reactions.size}\n")
        }
        
        AlertDialog.Builder(this)
            .setTitle("Message Info")
            .setMessage(info.toString())
            .setPositiveButton("OK", null)
            .show()
    }
    
    // ==================== Block Functionality ====================
    
    private fun updateBlockUI() {
        // The first matching case wins: official account, then a block made by the current user,
        // then a block made by the receiver, then the normal input. Example: when both users have
        // blocked each other, the tap-to-unblock banner is shown. Only the normal branch shows the
        // status line again.
        when {
            receiverId == "smart_chating_official" -> {
                // Official account - no input, show info
                binding.messageInputLayout.visibility = View.GONE
                binding.tvBlockedMessage.visibility = View.VISIBLE
                binding.tvBlockedMessage.text = "This is an official account. You can only receive messages from here."
                binding.tvBlockedMessage.setOnClickListener(null)
                binding.tvReceiverStatus.visibility = View.GONE
            }
            isBlockedByMe -> {
                // I blocked them - show unblock option
                binding.messageInputLayout.visibility = View.GONE
                binding.tvBlockedMessage.visibility = View.VISIBLE
                binding.tvBlockedMessage.text = "You blocked this contact. Tap to unblock."
                binding.tvBlockedMessage.setOnClickListener {
                    val intent = Intent(this, ViewUserProfileActivity::class.java)
                    intent.putExtra("userId", receiverId)
                    startActivity(intent)
                }
            }
            hasBlockedMe -> {
                // They blocked me - show can't send message
                binding.messageInputLayout.visibility = View.GONE
                binding.tvBlockedMessage.visibility = View.VISIBLE
                binding.tvBlockedMessage.text = "You cannot send messages to this user"
                binding.tvBlockedMessage.setOnClickListener(null)
                binding.tvReceiverStatus.visibility = View.GONE
            }
            else -> {
                // Normal - show input
                binding.messageInputLayout.visibility = View.VISIBLE
                binding.tvBlockedMessage.visibility = View.GONE
                binding.tvReceiverStatus.visibility = View.VISIBLE
            }
        }
    }
    
    // ==================== Edit Message ====================
    
    private fun showEditMessageDialog(message: Message) {
        // Puts the screen into edit mode: editingMessage makes the send button call editMessage,
        // any reply is dropped, and the decrypted text fills both the preview and the input with
        // the cursor at the end.
        editingMessage = message
        
        // Show edit preview and populate with current message
        cancelReply() // Clear any active reply
        
        binding.layoutEditPreview.visibility = View.VISIBLE
        
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId
        val isOwnMessage = message.senderId == currentUserId
        val decryptedText = com.calnetor.utils.E2EEUtils.decryptFormatted(message.message, isOwnMessage)
        
        binding.tvEditMessagePreview.text = decryptedText
        binding.etMessage.setText(decryptedText)
        binding.etMessage.setSelection(decryptedText.length)
        binding.etMessage.requestFocus()
        
        // Show keyboard
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(binding.etMessage, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Leaves edit mode and empties the input; the send handler calls this after saving.
     */
    private fun cancelEdit() {
        editingMessage = null
        binding.layoutEditPreview.visibility = View.GONE
        binding.etMessage.text?.clear()
    }

    /**
     * Overwrites the message text with newText as given and marks it edited with the current time.
     * The listener in loadMessages brings the change into the list.
     */
    private fun editMessage(message: Message, newText: String) {
        val updates = hashMapOf<String, Any>(
            "message" to newText,
            "isEdited" to true,
            "editedAt" to java.util.Date()
        )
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

    /**
     * Wallpaper sheet with three choices: gallery, prebuilt, or remove.
     */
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

    /**
     * The result comes back in onActivityResult under PICK_WALLPAPER_REQUEST.
     */
    private fun pickWallpaperFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_WALLPAPER_REQUEST)
    }

    /**
     * WallpaperSelectionActivity returns a drawable id under PICK_THEME_REQUEST.
     */
    private fun showPrebuiltWallpapers() {
        val intent = Intent(this, WallpaperSelectionActivity::class.java)
        startActivityForResult(intent, PICK_THEME_REQUEST)
    }

    /**
     * Saves a drawable resource as this chat's wallpaper and removes the colour and URI keys, so
     * only one per-chat choice stays stored.
     */
    private fun setWallpaperDrawable(drawableResId: Int) {
        val sharedPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
        sharedPrefs.edit {
            putInt("wallpaper_drawable_$chatId", drawableResId)
            remove("wallpaper_$chatId")
            remove("wallpaper_uri_$chatId")
        }
        binding.ivChatBackground.visibility = View.VISIBLE
        binding.ivChatBackground.setImageResource(drawableResId)
        binding.root.setBackgroundColor(resources.getColor(R.color.background, theme))
    }

    /**
     * Saves a colour string for this chat and removes the other two keys. A string that parseColor
     * rejects is still stored; only the display step fails.
     */
    private fun setWallpaperColor(color: String) {
        val sharedPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
        sharedPrefs.edit {
            putString("wallpaper_$chatId", color)
            remove("wallpaper_uri_$chatId")
            remove("wallpaper_drawable_$chatId")
        }
        try {
            binding.ivChatBackground.visibility = View.GONE
            binding.root.setBackgroundColor(android.graphics.Color.parseColor(color))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears all three per-chat keys, so applyWallpaper falls back to the global wallpaper or the
     * doodle.
     */
    private fun removeWallpaper() {
        val sharedPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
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

    /**
     * Asks before deleting, since the deletion cannot be undone.
     */
    private fun showClearChatDialog() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Clear Chat")
            .setMessage("Delete all messages in this chat? This action cannot be undone.")
            .setPositiveButton("Clear") { _, _ -> clearAllMessages() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Reads every message document and deletes them all in one batch, and the progress dialog
     * closes on any outcome. Delete-for-me markers and the chat document itself stay in place.
     */
    private fun clearAllMessages() {
        val progressDialog = android.app.ProgressDialog(this).apply {
            setMessage("Clearing chat...")
            setCancelable(false)
            show()
        }

        FirebaseUtils.firestore.collection("chats").document(chatId)
            .collection("messages")
            .get()
            .addOnSuccessListener { messages ->
                val batch = FirebaseUtils.firestore.batch()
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

    /**
     * Durations are in seconds and run parallel to the labels: 86,400 is 24 hours, 604,800 is 7
     * days and 7,776,000 is 90 days. The current value preselects its entry, and any value not in
     * the list preselects Off.
     */
    private fun showDisappearingMessagesDialog() {
        val options = arrayOf("Off", "24 Hours", "7 Days", "90 Days")
        val durations = longArrayOf(0L, 86400L, 604800L, 7776000L)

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

    /**
     * Writes the new duration to the chat document; listenForChatUpdates then applies it to later
     * sends, while existing messages keep their expiry. After a successful write, a notice is
     * added to the chat as a TEXT message.
     */
    private fun updateDisappearingDuration(duration: Long) {
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .update("disappearingDuration", duration)
            .addOnSuccessListener {
                android.widget.Toast.makeText(this, "🕒 Disappearing messages updated", android.widget.Toast.LENGTH_SHORT).show()

                // Stops here when nobody is signed in; the notice itself is stored with senderId
                // "system", not the user's id.
                FirebaseUtils.currentUserId ?: return@addOnSuccessListener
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
                FirebaseUtils.firestore.collection("chats").document(chatId)
                    .collection("messages").document(systemMsg.messageId).set(systemMsg)
            }
    }

    /**
     * Clears the active chat marker and removes every listener registered here, including the
     * Realtime Database presence listener, which needs its path to be removed. It also stops the
     * recording timer and releases any recorder still held.
     */
    override fun onDestroy() {
        super.onDestroy()
        InAppNotificationManager.activeChatId = null
        messagesListener?.remove()
        statusListener?.remove()
        blockListener1?.remove()
        blockListener2?.remove()
        chatListener?.remove()
        incomingCallListener?.remove()
        typingListener?.remove()
        // Remove the realtime database status listener if it exists
        rtdbStatusListener?.let {
            FirebaseUtils.database.getReference("status").child(receiverId).removeEventListener(it)
        }
        recordingTimer?.cancel()
        mediaRecorder?.release()
        if (::messagesAdapter.isInitialized) messagesAdapter.release()
    }

    /**
     * Swaps the title for "Connecting..." while offline and restores receiverName when the network
     * is back.
     */
    override fun onNetworkStatusChanged(isAvailable: Boolean) {
        super.onNetworkStatusChanged(isAvailable)
        if (!isAvailable) {
            binding.tvReceiverName.text = "Connecting..."
        } else {
            binding.tvReceiverName.text = receiverName
        }
    }

    /**
     * Opens a status from a message preview only if its document exists, parses and has not passed
     * expiresAt, compared in milliseconds with the current time. Each failure shows its own toast.
     */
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


    /**
     * Link preview fields for a text message that holds a URL, with empty strings when nothing was
     * found. sendMessage copies them into the message's link fields.
     */
    data class LinkMetadata(
        val title: String = "",
        val description: String = "",
        val imageUrl: String = ""
    )
}
