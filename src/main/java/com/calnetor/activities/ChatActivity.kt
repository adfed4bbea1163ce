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

class ChatActivity : BaseActivity() {

    private var hasBlockedMe = false
    private var isBlockedByMe = false
    private var blockListener1: ListenerRegistration? = null
    private var blockListener2: ListenerRegistration? = null

    private lateinit var binding: ActivityChatBinding
    lateinit var messagesAdapter: MessagesAdapter
    internal val messagesList = mutableListOf<Message>()
    
    private var receiverId: String = ""
    private var receiverName: String = ""
    private var receiverImageUrl: String = ""
    private var chatId: String = ""
    private var receiverPublicKey: String? = null
    private var currentReceiverStatus = ""
    private var replyToMessage: Message? = null
    private var currentDisappearingDuration: Long = 0L
    private var currentPinnedMessageId: String? = null
    private var editingMessage: Message? = null
    private val selectedMessages = mutableSetOf<String>()
    private var isSelectionMode = false
    internal var currentSearchQuery: String = ""
    
    // Realtime Database Listener Reference for cleanup
    private var rtdbStatusListener: ValueEventListener? = null
    private var chatListener: ListenerRegistration? = null
    private var statusListener: ListenerRegistration? = null
    private var messagesListener: ListenerRegistration? = null
    private var incomingCallListener: ListenerRegistration? = null

    private fun listenForIncomingCalls() {
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        
        incomingCallListener = FirebaseUtils.getFirestore().collection("calls")
            .whereEqualTo("receiverId", uid)
            .whereEqualTo("callStatus", "CALLING")
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                snapshot?.documentChanges?.forEach { dc ->
                    if (dc.type == DocumentChange.Type.ADDED) {
                        // toObject may yield null, so the extras below can be null.
                        val call = dc.document.toObject(Call::class.java)
                        // A call screen that is already open is never stacked with another one.
                        // This incoming call is then not shown here.
                        if (!VoiceCallActivity.isActive() && !VideoCallActivity.isActive()) {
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

    private fun startVoiceCall() {
        // Self-calls and the official account are refused before any call screen opens.
        if (receiverId == FirebaseUtils.getCurrentUserId()) {
            Toast.makeText(this, "You cannot call yourself", Toast.LENGTH_SHORT).show()
            return
        }
        if (receiverId == "smart_chating_official") {
            Toast.makeText(this, "You cannot call an official account", Toast.LENGTH_SHORT).show()
            return
        }
        if (!VoiceCallActivity.isActive() && !VideoCallActivity.isActive()) {
            // Outgoing calls carry no call_id. Only incoming calls pass one.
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

    private var mediaRecorder: MediaRecorder? = null
    private var recordingStartTime: Long = 0
    private var recordingTimer: Timer? = null
    private var isRecording = false
    private var audioFile: File? = null

    companion object {
        /**
         * onActivityResult tells pickers apart only by these codes, so they must stay distinct.
         */
        private const val RECORD_AUDIO_PERMISSION = 200
        private const val PICK_IMAGE_REQUEST = 2
        private const val PICK_WALLPAPER_REQUEST = 3
        private const val PICK_THEME_REQUEST = 4
    }

    override fun onStart() {
        super.onStart()
        // This runs again in onResume, so the wallpaper is re-read each time the screen returns to
        // the front, for example after a picker.
        applyWallpaper()
    }

    override fun onResume() {
        super.onResume()
        applyWallpaper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        SoundManager.init(this)

        receiverId = intent.getStringExtra("userId") ?: ""
        receiverName = intent.getStringExtra("userName") ?: ""
        receiverImageUrl = intent.getStringExtra("userImage") ?: ""

        // Without a receiver there is nothing to show, so the activity closes before any listener
        // is registered or chatId is built.
        if (receiverId.isEmpty()) {
            finish()
            return
        }

        setupToolbar()
        setupRecyclerView()
        // chatId must exist before this point: the active-chat mark, the listeners and the
        // wallpaper keys read in onStart all use it.
        generateChatId()
        
        // Mark this chat as the active one in the notification manager
        InAppNotificationManager.setActiveChatId(chatId)
        
        listenForChatUpdates()
        loadMessages()
        setupClickListeners()
        setupSelectionToolbar()
        listenToReceiverStatus()
        listenToTypingStatus()
        checkBlockStatus()

        // The official account is receive-only. The input is hidden and the blocked-message view
        // is reused to explain why.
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
        val replyNoteText = intent.getStringExtra("replyNoteText")
        val replyNoteUserName = intent.getStringExtra("replyNoteUserName")
        if (!initialMsg.isNullOrEmpty()) {
            binding.etMessage.setText(initialMsg)
            binding.btnSend.visibility = View.VISIBLE
            // Store note reply info for when the message is sent
            if (!replyNoteText.isNullOrEmpty()) {
                pendingNoteReplyText = replyNoteText
                pendingNoteReplyUserName = replyNoteUserName ?: ""
            }
        }

        // Prefill text shared from other apps
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        // This runs after the initial message, so shared text replaces it when both are given.
        if (!sharedText.isNullOrEmpty()) {
            binding.etMessage.setText(sharedText)
            binding.btnSend.visibility = View.VISIBLE
        }

        // Publish a dynamic shortcut for this chat
        if (receiverId.isNotEmpty() && receiverId != "smart_chating_official") {
            ShortcutUtils.updateDynamicShortcuts(this, receiverId, receiverName, receiverImageUrl)
        }
    }
 
    private var pendingNoteReplyText: String = ""
    private var pendingNoteReplyUserName: String = ""

    /**
     * Order of precedence: chat drawable, then chat color, then chat image URI, then the global
     * wallpaper, then the doodle. The first one found wins and returns.
     */
    private fun applyWallpaper() {
        try {
            // Check chat-specific custom drawable wallpaper first
            val chatWallpaperPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
            val chatDrawableKey = "wallpaper_drawable_$chatId"
            val chatDrawableId = chatWallpaperPrefs.getInt(chatDrawableKey, 0)
            // Zero is the "not set" default here, and no valid resource ID is zero.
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
                // A malformed stored color throws from parseColor and drops into the catch, which
                // shows the doodle instead.
                binding.root.setBackgroundColor(Color.parseColor(chatColor))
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
                // The global value may be a file path or a URI string, so an existing file is
                // tried first and anything else is parsed as a URI.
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
                // No global wallpaper is stored, so the built-in doodle is the default.
                binding.ivChatBackground.setImageResource(com.calnetor.R.drawable.bg_whatsapp_doodle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback: set whatsapp doodle if anything goes wrong
            binding.ivChatBackground.setImageResource(com.calnetor.R.drawable.bg_whatsapp_doodle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_WALLPAPER_REQUEST && resultCode == RESULT_OK) {
            data?.data?.let { uri ->
                // Chat specific custom wallpaper (uses chatId)
                val chatPrefs = getSharedPreferences("chat_wallpapers", MODE_PRIVATE)
                with(chatPrefs.edit()) {
                    putString("wallpaper_uri_$chatId", uri.toString())
                    // The color key is checked before the URI in applyWallpaper, so it is removed
                    // or it would hide the new image.
                    remove("wallpaper_$chatId")
                    apply()
                }
                
                binding.root.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
                binding.ivChatBackground.visibility = View.VISIBLE
                com.bumptech.glide.Glide.with(this)
                    .load(uri)
                    .centerCrop()
                    .into(binding.ivChatBackground)
            }
        } else if (requestCode == PICK_THEME_REQUEST && resultCode == RESULT_OK) {
            // Zero means the picker returned no drawable, so the current wallpaper is kept.
            val drawableId = data?.getIntExtra("selected_drawable", 0) ?: 0
            if (drawableId != 0) {
                setWallpaperDrawable(drawableId)
            }
        }
    }


}
