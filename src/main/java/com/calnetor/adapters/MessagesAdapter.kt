/*
 * Renders a chat conversation in a RecyclerView, choosing one of four row layouts from whether a
 * message is a poll and whether the current user sent it. Each view holder's bind takes a message
 * through fixed stages: deleted or normal content, the reply preview, the body for its
 * MessageType, link preview and ticks, then edited, starred, time, reactions, selection and touch
 * handling. Gestures go to callback properties that the host assigns. Text bodies pass through
 * decryptMessage and then processMessageText, which layers link, search, mention, invite and
 * status spans. Voice notes share one MediaPlayer, its URL and a main-thread progress runnable
 * across all rows, so starting or stopping playback rebinds the whole list, and the host calls
 * release when done with the adapter.
 */
package com.calnetor.adapters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.ViewStatusActivity
import com.calnetor.activities.VideoCallActivity
import com.calnetor.activities.VoiceCallActivity
import com.calnetor.databinding.ItemMessagePollReceivedBinding
import com.calnetor.databinding.ItemMessagePollSentBinding
import com.calnetor.databinding.ItemMessageReceivedBinding
import com.calnetor.databinding.ItemMessageSentBinding
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.DateUtils
import com.calnetor.utils.E2EEUtils
import com.calnetor.utils.FirebaseUtils
import com.calnetor.views.VoiceVisualizerView
import java.util.Locale
import java.util.regex.Pattern

/**
 * The messages list is swapped only through updateMessages. currentUserId decides which side each
 * row is drawn on and whose votes and stars count. isGroupChat and isStarredView switch the avatar
 * and sender name on for received rows, and isStarredView also turns single taps into navigation
 * to the original chat. currentUser is mutable and is read only for mention highlighting. context
 * supplies font preferences and starts ChatActivity from navigateToChat.
 */
class MessagesAdapter(
    private var messages: List<Message>,
    private val currentUserId: String,
    private val isGroupChat: Boolean = false,
    var currentUser: User?,
    private val context: Context,
    private val isStarredView: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty query means no highlight. A non-empty one is applied only to TEXT bodies, inside
     * processMessageText, on the next bind.
     */
    private var searchQuery: String = ""

    /**
     * Reads the shared preference on every bind, so a font change shows up as soon as rows are
     * rebound. A missing, null or unknown value falls back to 18f, the same as "Medium".
     * TextView.setTextSize(float) treats the value as scaled pixels.
     */
    private fun getMessageTextSize(): Float {
        val fontSize =
            context.getSharedPreferences("CalneTorPrefs", Context.MODE_PRIVATE)
                .getString("font_size", "Medium") ?: "Medium"
        return when (fontSize) {
            "Small" -> 14f
            "Medium" -> 18f
            "Large" -> 22f
            else -> 18f
        }
    }

    /**
     * The deleted-message placeholder is always one step smaller than the normal size for the same
     * preference, for example "Large" gives 18f here against 22f for normal text; unknown values
     * give 14f.
     */
    private fun getDeletedMessageTextSize(): Float {
        val fontSize =
            context.getSharedPreferences("CalneTorPrefs", Context.MODE_PRIVATE)
                .getString("font_size", "Medium") ?: "Medium"
        return when (fontSize) {
            "Small" -> 12f
            "Medium" -> 14f
            "Large" -> 18f
            else -> 14f
        }
    }


    /**
     * Any row may gain or lose its highlight, so the whole list is rebound rather than a single
     * item.
     */
    fun setSearchQuery(query: String) {
        searchQuery = query
        notifyDataSetChanged()
    }

    /**
     * The list reference is replaced without diffing and every row is rebound. Positions passed to
     * getMessageAt afterwards refer to the new list.
     */
    fun updateMessages(newMessages: List<Message>) {
        messages = newMessages
        notifyDataSetChanged()
    }


    /**
     * Indexes the current list directly, so a position outside 0 until getItemCount() throws
     * IndexOutOfBoundsException.
     */
    fun getMessageAt(position: Int): Message = messages[position]


    // Cache for user data to avoid repeated Firestore calls
    private val userCache = mutableMapOf<String, User>()


    // Click listeners
    var onMessageClick: ((Message) -> Unit)? = null
    /**
     * Receives the message, an adapter position and the row view. Text and media rows pass
     * bindingAdapterPosition, while poll rows pass -1 from setupClickListeners.
     */
    var onMessageLongClick: ((Message, Int, View) -> Unit)? = null
    /**
     * Fired only from the gesture detector of text and media rows; poll rows have no double-tap
     * handling.
     */
    var onMessageDoubleTap: ((Message, View) -> Unit)? = null
    /**
     * Receives the sender id when the avatar or sender name of a received text row is tapped,
     * which is possible only while those views are shown.
     */
    var onAvatarClick: ((String) -> Unit)? = null
    /**
     * Host-supplied predicate keyed by messageId. When it is null, every row is drawn as
     * unselected.
     */
    var getIsSelected: ((String) -> Boolean)? = null
    /**
     * Fired when a poll option row is tapped. The adapter does not change voterIds itself, so the
     * new counts appear only after the host supplies updated messages.
     */
    var onPollVote: ((Message, com.calnetor.models.PollOption) -> Unit)? = null
    /**
     * Receives replyStatusId when a status-reply preview card is tapped.
     */
    var onStatusPreviewClick: ((String) -> Unit)? = null

    /**
     * Set only once a player has finished preparing and cleared by stopOldAudio.
     * handleAudioMessage compares it with each message's audioUrl to decide which rows show the
     * pause icon, so every message sharing that URL looks active.
     */
    private var currentlyPlayingUrl: String? = null
    /**
     * The single player shared by every audio row. Starting a new clip always releases the
     * previous one first.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var currentlyPlayingViewHolder: RecyclerView.ViewHolder? = null
    /**
     * Bound to the main looper so the progress runnable can touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so a pending progress tick can be cancelled before a new one is scheduled or the player
     * is released.
     */
    private var progressRunnable: Runnable? = null

    /**
     * Empties the profile cache used by loadSenderInfo, so poll rows fetch sender profiles again
     * on their next bind.
     */
    fun clearCache() {
        userCache.clear()
    }

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder throws for any other value.
     */
    companion object {
        private const val VIEW_TYPE_SENT = 1
        private const val VIEW_TYPE_RECEIVED = 2
        private const val VIEW_TYPE_POLL_SENT = 3
        private const val VIEW_TYPE_POLL_RECEIVED = 4
    }

    /**
     * Only POLL messages get the poll layouts; every other type shares the plain sent and received
     * layouts. For example, a POLL from currentUserId gives 3, and an IMAGE from anyone else gives
     * 2.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return when (message.type) {
            MessageType.POLL -> {
                if (message.senderId == currentUserId) VIEW_TYPE_POLL_SENT else VIEW_TYPE_POLL_RECEIVED
            }
            else -> {
                if (message.senderId == currentUserId) VIEW_TYPE_SENT else VIEW_TYPE_RECEIVED
            }
        }
    }

    /**
     * Each binding is inflated with attachToParent set to false because RecyclerView attaches item
     * views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SENT -> {
                val binding = ItemMessageSentBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SentMessageViewHolder(binding)
            }
            VIEW_TYPE_POLL_SENT -> {
                val binding = ItemMessagePollSentBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                PollSentViewHolder(binding)
            }
            VIEW_TYPE_POLL_RECEIVED -> {
                val binding = ItemMessagePollReceivedBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                PollReceivedViewHolder(binding)
            }
            VIEW_TYPE_RECEIVED -> {
                val binding = ItemMessageReceivedBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ReceivedMessageViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid View Type")
        }
    }

    /**
     * Dispatches by holder class. Holders are recycled across messages of the same view type, so
     * each bind sets the visibility of every part it manages instead of assuming a fresh layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SentMessageViewHolder -> holder.bind(messages[position])
            is ReceivedMessageViewHolder -> holder.bind(messages[position])
            is PollSentViewHolder -> holder.bind(messages[position])
            is PollReceivedViewHolder -> holder.bind(messages[position])
        }
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Row for messages sent by the current user; adds receiver labelling in the starred view and
     * delivery ticks.
     */
    inner class SentMessageViewHolder(val binding: ItemMessageSentBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        /**
         * Visibility is set on each branch because the holder may last have shown a different
         * message type, a deleted message or a reply.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bind(message: Message) {
            // Handle receiver name for starred messages
            if (isStarredView) {
                // Two chained Firestore reads: the receiver's profile gives a base name, then the
                // signed-in user's contacts entry for that receiver, if any, replaces it.
                binding.tvReceiverName.visibility = View.VISIBLE
                // Fetch receiver's name from receiverId
                FirebaseUtils.firestore.collection("users")
                    .document(message.receiverId)
                    .get()
                    .addOnSuccessListener { document ->
                        val user = document.toObject(User::class.java)
                        // A missing profile document leaves user null, so the label falls back to
                        // "Unknown".
                        val baseName = user?.displayName ?: "Unknown"
                        // Shadows the adapter property inside this callback with the id currently
                        // signed in through FirebaseUtils, which is what the contacts query
                        // filters on.
                        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""

                        // Resolve contact name
                        FirebaseUtils.firestore.collection("contacts")
                            .whereEqualTo("addedByUserId", currentUserId)
                            .whereEqualTo("userId", message.receiverId)
                            .get()
                            .addOnSuccessListener { contactDocs ->
                                val finalName = if (!contactDocs.isEmpty) {
                                    // Only the first matching contact document is read. Without a
                                    // userName field it falls back to the profile name.
                                    contactDocs.documents[0].getString("userName") ?: baseName
                                } else {
                                    baseName
                                }
                                // Prefixed with "To: " so the starred list shows who the message
                                // went to.
                                binding.tvReceiverName.text = "To: $finalName"
                            }
                            .addOnFailureListener {
                                // If the contacts query fails, the profile name is still shown.
                                binding.tvReceiverName.text = "To: $baseName"
                            }
                    }
            } else {
                binding.tvReceiverName.visibility = View.GONE
            }

            // Show Forwarded label for forwarded messages
            if (message.isForwarded) {
                // Set before the deleted check, which hides the label again for deleted messages.
                binding.layoutForwarded.visibility = View.VISIBLE
            } else {
                binding.layoutForwarded.visibility = View.GONE
            }

            // Handle deleted messages
            if (message.deletedForEveryone) {
                // Show deleted placeholder
                binding.tvMessage.visibility = View.VISIBLE
                // Every content area is hidden, so that image, audio, call, link or status parts
                // left over from the last message bound to this holder cannot show through the
                // placeholder.
                binding.ivMessage.visibility = View.GONE
                binding.cardIvMessage.visibility = View.GONE
                binding.layoutAudio.visibility = View.GONE
                binding.layoutMissedCall.visibility = View.GONE
                binding.layoutCallLog.visibility = View.GONE
                binding.layoutLinkPreview.visibility = View.GONE
                binding.layoutStatusPreview.visibility = View.GONE
                // The bubble background is reset because a recycled holder may still carry the
                // missed-call card background.
                binding.messageBubble.setBackgroundResource(R.drawable.bg_sent_bubble)
                binding.tvMessage.text = "\uD83D\uDEAB You deleted this message"
                binding.tvMessage.alpha = 0.6f // Grey out
                binding.tvMessage.setTextSize(getDeletedMessageTextSize())

                // Hide status and reply preview for deleted messages
                binding.tvStatus.visibility = View.GONE
                // Reply and status previews are hidden together with the ticks, so only the
                // placeholder, time and the footer elements below remain.
                binding.replyPreview.visibility = View.GONE
                // Overrides the forwarded visibility set just above: deletion always wins over the
                // forwarded label.
                binding.layoutForwarded.visibility = View.GONE
            } else {
                // Reset styling for normal messages
                binding.tvMessage.alpha = 1f
                // Alpha and size are restored here because a deleted message bound earlier to this
                // holder lowers both.
                binding.tvMessage.setTextSize(getMessageTextSize())
                // Ticks must be reshown since the deleted branch hides them.
                binding.tvStatus.visibility = View.VISIBLE

                // Handle Reply Preview
                if (message.replyStatusId.isNotEmpty()) {
                    // Show Status Preview, Hide Text Reply
                    binding.layoutStatusPreview.visibility = View.VISIBLE
                    // Only one preview kind shows, in priority order: a status reply, then a note
                    // reply, then a quoted message. The first non-empty field wins.
                    binding.replyPreview.visibility = View.GONE
                    // Falls back to "User" when the status owner's name was not stored with the
                    // message.
                    val statusOwner = if (message.replyStatusUserName.isNotEmpty()) message.replyStatusUserName else "User"
                    binding.tvStatusUserStatus.text = "\u21A9 Your response to $statusOwner's Status"
                    // An image status shows the type icon and loads the image with Glide's
                    // centerCrop; the caption is the status text, or a fixed photo label when the
                    // status had no text.
                    if (message.replyStatusImageUrl.isNotEmpty()) {
                        binding.ivStatusTypeIcon.visibility = View.VISIBLE
                        binding.ivStatusTypeIcon.setImageResource(R.drawable.ic_image)
                        if (message.replyStatusText.isNotEmpty()) {
                            binding.tvStatusPreview.text = message.replyStatusText
                        } else {
                            binding.tvStatusPreview.text = "\uD83D\uDCF7 Photo Status"
                        }
                        binding.ivStatusPreview.visibility = View.VISIBLE
                        Glide.with(binding.root.context)
                            .load(message.replyStatusImageUrl)
                            .centerCrop()
                            .into(binding.ivStatusPreview)
                    } else {
                        // A text-only status has no image, so the preview square is filled with
                        // its background colour instead.
                        binding.ivStatusTypeIcon.visibility = View.GONE
                        val content = if (message.replyStatusText.isNotEmpty()) message.replyStatusText else "\uD83D\uDCF7 Photo Status"
                        binding.tvStatusPreview.text = content
                        binding.ivStatusPreview.visibility = View.VISIBLE
                        
                        // Color.parseColor throws IllegalArgumentException for a malformed string
                        // such as "blue!", which lands in the catch and uses the app's primary
                        // colour. An empty colour field gives gray.
                        if (message.replyStatusColor.isNotEmpty()) {
                             try {
                                 val color = android.graphics.Color.parseColor(message.replyStatusColor)
                                 binding.ivStatusPreview.setImageDrawable(android.graphics.drawable.ColorDrawable(color))
                             } catch (e: Exception) {
                                 binding.ivStatusPreview.setImageDrawable(android.graphics.drawable.ColorDrawable(binding.root.context.getColor(R.color.primary)))
                             }
                        } else {
                             binding.ivStatusPreview.setImageDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.GRAY))
                        }
                    }
                } else if (message.replyNoteText.isNotEmpty()) {
                    // Note Reply
                    binding.layoutStatusPreview.visibility = View.VISIBLE
                    binding.replyPreview.visibility = View.GONE
                    // The divider is hidden for notes; the status-reply block further down is the
                    // only place that shows it again, which matters when the holder last showed a
                    // status reply.
                    binding.vStatusDivider.visibility = View.GONE
                    val userName = if (message.replyNoteUserName.isNotEmpty()) message.replyNoteUserName else "their"
                    binding.tvStatusUserStatus.text = "\u21A9 You replied to $userName's note"
                    // Text colour, bold typeface and card colour are set here for notes; status
                    // replies receive the same colours in the block after this chain.
                    binding.tvStatusUserStatus.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_primary))
                    binding.tvStatusUserStatus.setTypeface(null, android.graphics.Typeface.BOLD)
                    binding.ivStatusTypeIcon.visibility = View.GONE
                    binding.tvStatusPreview.text = message.replyNoteText
                    binding.tvStatusPreview.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_secondary))
                    // Notes may span up to ten lines in the preview.
                    binding.tvStatusPreview.maxLines = 10
                    binding.ivStatusPreview.visibility = View.GONE
                    binding.layoutStatusPreview.setCardBackgroundColor(binding.root.context.getColor(R.color.reply_preview_bg))
                } else if (message.replyToMessageText.isNotEmpty()) {
                    // Show Text Reply, Hide Status Preview
                    binding.layoutStatusPreview.visibility = View.GONE
                    // The quoted text is shown as stored, without decryption.
                    binding.replyPreview.visibility = View.VISIBLE
                    binding.tvReplyText.text = message.replyToMessageText
                } else {
                    // No Reply
                    binding.layoutStatusPreview.visibility = View.GONE
                    binding.replyPreview.visibility = View.GONE
                }
                
                // Runs after the whole reply chain so status replies get the divider, the shared
                // colours and a tap handler that passes the status id to onStatusPreviewClick.
                if (message.replyStatusId.isNotEmpty()) {
                    binding.vStatusDivider.visibility = View.VISIBLE
                    binding.tvStatusUserStatus.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_primary))
                    binding.tvStatusPreview.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_secondary))
                    binding.layoutStatusPreview.setCardBackgroundColor(binding.root.context.getColor(R.color.reply_preview_bg))
                    binding.layoutStatusPreview.setOnClickListener {
                        onStatusPreviewClick?.invoke(message.replyStatusId)
                    }
                }

                // TEXT and CALL share the text area and split three ways: missed call card, call
                // log row or plain text.
                if (message.type == MessageType.TEXT || message.type == MessageType.CALL) {
                    binding.ivMessage.visibility = View.GONE
                    binding.cardIvMessage.visibility = View.GONE
                    binding.layoutAudio.visibility = View.GONE
                    
                    // Check for Missed Call
                    val isMissedCall = message.type == MessageType.CALL && 
                        (message.callStatus == "MISSED" || message.message.contains("Missed", ignoreCase = true))
                        
                    // A call counts as missed when callStatus is "MISSED" or the raw, undecrypted
                    // body contains "Missed" in any case. For example, callStatus "ENDED" with
                    // body "Missed voice call" still takes this branch.
                    if (isMissedCall) {
                        binding.tvMessage.visibility = View.GONE
                        binding.layoutMissedCall.visibility = View.VISIBLE
                        binding.layoutCallLog.visibility = View.GONE
                        binding.messageBubble.setBackgroundResource(R.drawable.bg_missed_call_card)
                        
                        // Video is detected from callType "VIDEO" or the word "video" anywhere in
                        // the raw body, ignoring case.
                        val isVideo = message.callType == "VIDEO" || message.message.contains("video", true)
                        binding.tvMissedCallText.text = if (isVideo) "Missed video call" else "Missed voice call"
                        
                        // In a sent row the other party is the receiver, so call back dials
                        // receiverId. is_incoming false asks the call screen to place an outgoing
                        // call.
                        binding.layoutCallBack.setOnClickListener {
                            val intent = if (isVideo) {
                                Intent(binding.root.context, VideoCallActivity::class.java).apply {
                                    putExtra("receiver_id", message.receiverId)
                                    putExtra("is_incoming", false)
                                }
                            } else {
                                Intent(binding.root.context, VoiceCallActivity::class.java).apply {
                                    putExtra("receiver_id", message.receiverId)
                                    putExtra("is_incoming", false)
                                }
                            }
                            binding.root.context.startActivity(intent)
                        }
                    } else if (message.type == MessageType.CALL) {
                        binding.tvMessage.visibility = View.GONE
                        binding.layoutMissedCall.visibility = View.GONE
                        binding.layoutCallLog.visibility = View.VISIBLE
                        binding.messageBubble.setBackgroundResource(R.drawable.bg_sent_bubble)
                        
                        // The call log body is decrypted first, so an encrypted body shows the
                        // fixed encrypted notice as its title.
                        val text = decryptMessage(message)
                        
                        // Parse text format: "title • duration"
                        var title = text
                        var duration = ""
                        
                        // Only the first separator splits the text. "Voice call • 2:15" gives
                        // title "Voice call" and duration "2:15"; text without a separator becomes
                        // the whole title with an empty duration.
                        if (text.contains("\u2022")) {
                             title = text.substringBefore("\u2022").trim()
                             duration = text.substringAfter("\u2022").trim()
                        }
                        
                        // Two specific escaped characters are removed from the title wherever they
                        // appear, and the result is trimmed.
                        binding.tvCallLogTitle.text = title.replace("\uD83D\uDCDE", "").replace("\uD83D\uDCF9", "").trim()
                        binding.tvCallLogDuration.text = duration
                        
                        // Unlike the missed-call branch, the icon choice looks only at the
                        // decrypted text and not at callType.
                        val isVideo = text.contains("video", true)
                        binding.ivCallLogIcon.setImageResource(if (isVideo) R.drawable.ic_videocam else R.drawable.ic_call)
                    } else {
                        binding.tvMessage.visibility = View.VISIBLE
                        binding.layoutMissedCall.visibility = View.GONE
                        binding.layoutCallLog.visibility = View.GONE
                        binding.messageBubble.setBackgroundResource(R.drawable.bg_sent_bubble)
                        
                        // Decrypt and process message text
                        val displayText = decryptMessage(message)
                        // Plain text bodies go through processMessageText, which adds link,
                        // search, mention, invite and status spans to the decrypted text.
                        binding.tvMessage.text = if (message.type == MessageType.TEXT) {
                            processMessageText(displayText, searchQuery)
                        } else {
                            displayText
                        }
                        
                        // Make links clickable only when touched
                        binding.tvMessage.movementMethod = LinkMovementMethod.getInstance()
                    }
                    
                } else if (message.type == MessageType.IMAGE) {
                    // Image rows show only the picture card; Glide loads imageUrl into it.
                    binding.messageBubble.setBackgroundResource(R.drawable.bg_sent_bubble)
                    binding.layoutMissedCall.visibility = View.GONE
                    binding.layoutCallLog.visibility = View.GONE
                    binding.tvMessage.visibility = View.GONE
                    binding.cardIvMessage.visibility = View.VISIBLE
                    binding.ivMessage.visibility = View.VISIBLE
                    binding.layoutAudio.visibility = View.GONE

                    Glide.with(binding.root.context)
                        .load(message.imageUrl)
                        .into(binding.ivMessage)

                } else if (message.type == MessageType.AUDIO) {
                    binding.messageBubble.setBackgroundResource(R.drawable.bg_sent_bubble)
                    binding.layoutMissedCall.visibility = View.GONE
                    binding.layoutCallLog.visibility = View.GONE
                    binding.tvMessage.visibility = View.GONE
                    binding.cardIvMessage.visibility = View.GONE
                    binding.ivMessage.visibility = View.GONE
                    binding.layoutAudio.visibility = View.VISIBLE

                    // Playback state and the play button are handled by the shared audio routine;
                    // true marks a sent row.
                    handleAudioMessage(
                        message,
                        binding.btnPlayPause,
                        binding.audioVisualizer,
                        binding.tvAudioDuration,
                        true
                    )
                } else if (message.type == MessageType.IMAGE_TEXT) {
                    binding.messageBubble.setBackgroundResource(R.drawable.bg_sent_bubble)
                    binding.layoutMissedCall.visibility = View.GONE
                    binding.layoutCallLog.visibility = View.GONE
                    binding.tvMessage.visibility = View.VISIBLE
                    binding.cardIvMessage.visibility = View.VISIBLE
                    binding.ivMessage.visibility = View.VISIBLE
                    binding.layoutAudio.visibility = View.GONE

                    // The caption is decrypted but set as plain text, so it gets no links, search
                    // highlight or mention styling.
                    binding.tvMessage.text = decryptMessage(message)
                    Glide.with(binding.root.context)
                        .load(message.imageUrl)
                        .into(binding.ivMessage)
                }
                
                // Link Previews
                if (message.linkUrl.isNotEmpty() && (message.linkTitle.isNotEmpty() || message.linkDescription.isNotEmpty() || message.linkImageUrl.isNotEmpty())) {
                     // A preview needs a URL plus at least one of title, description or image. For
                     // example, a URL with only an image URL still shows the card, with empty
                     // title and description text.
                     binding.layoutLinkPreview.visibility = View.VISIBLE
                     binding.tvLinkTitle.text = message.linkTitle
                     binding.tvLinkDescription.text = message.linkDescription
                     
                     if (message.linkImageUrl.isNotEmpty()) {
                         binding.ivLinkImage.visibility = View.VISIBLE
                         // The gradient drawable stands in while the image loads and when it
                         // fails; the received row sets neither.
                         Glide.with(binding.root.context)
                             .load(message.linkImageUrl)
                             .placeholder(R.drawable.gradient_background)
                             .error(R.drawable.gradient_background)
                             .centerCrop()
                             .into(binding.ivLinkImage)
                     } else {
                         binding.ivLinkImage.visibility = View.GONE
                     }
                     
                     binding.layoutLinkPreview.setOnClickListener {
                         // Opens the link with an implicit ACTION_VIEW intent, so the system picks
                         // a handling app.
                         val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(message.linkUrl))
                         binding.root.context.startActivity(intent)
                     }
                } else {
                    binding.layoutLinkPreview.visibility = View.GONE
                }

                // Status icon - blue ticks for read
                if (message.isPending) {
                    // Show Clock icon for pending messages
                    binding.tvStatus.text = "\uD83D\uDD52"
                    // A pending message shows the clock mark in gray and ignores status until the
                    // flag clears.
                    binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.darker_gray))
                } else {
                    // The when covers all three MessageStatus values. READ shares DELIVERED's
                    // double mark and differs only in the blue colour.
                    when (message.status) {
                        MessageStatus.SENT -> {
                            binding.tvStatus.text = "\u2713"
                            binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.darker_gray))
                        }
                        MessageStatus.DELIVERED -> {
                            binding.tvStatus.text = "\u2713\u2713"
                            binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.darker_gray))
                        }
                        MessageStatus.READ -> {
                            binding.tvStatus.text = "\u2713\u2713"
                            binding.tvStatus.setTextColor(binding.root.context.getColor(R.color.read_receipt_blue))
                        }
                    }
                }
            }

            // Runs for deleted messages too, so a message edited before deletion still shows the
            // edited label.
            if (message.isEdited) {
                binding.tvEdited.visibility = View.VISIBLE
            } else {
                binding.tvEdited.visibility = View.GONE
            }

            // Uses the adapter's currentUserId, so only the viewer's own star is shown.
            if (message.isStarredBy(currentUserId)) {
                binding.ivStar.visibility = View.VISIBLE
            } else {
                binding.ivStar.visibility = View.GONE
            }

            // The time is shown for deleted and normal messages alike.
            binding.tvTime.text = DateUtils.formatTime(message.timestamp)

            // Show reactions exactly like received messages
            if (message.reactions.isNotEmpty()) {
                // Group reactions by emoji and count
                val reactionCounts = message.reactions.values.groupingBy { it }.eachCount()

                // Sort by count (highest first)
                val topReactions = reactionCounts.entries
                    .sortedByDescending { it.value }
                    .map { entry ->
                        if (entry.value > 1) {
                            "${entry.key}"
                        } else {
                            entry.key
                        }
                    }
                    .joinToString(" ")

                // reactions maps a user id to one emoji. Counting by emoji and sorting by count
                // gives distinct emojis, most used first, with ties kept in first-seen order. For
                // example, {u1: A, u2: A, u3: B} becomes "A B".
                binding.tvReactionText.text = topReactions

                // Show total count if more than 1 reaction
                val totalReactions = message.reactions.size
                // The count is the number of reacting users, so the example above shows 3 while
                // one reaction shows no count.
                if (totalReactions > 1) {
                    binding.tvReactionCount.text = totalReactions.toString()
                    binding.tvReactionCount.visibility = View.VISIBLE
                } else {
                    binding.tvReactionCount.visibility = View.GONE
                }

                binding.tvReaction.visibility = View.VISIBLE

                // Make reaction clickable to show details
                binding.tvReaction.setOnClickListener {
                    // Tapping the reaction chip opens the bottom sheet that lists reactors per
                    // emoji.
                    showReactionViewersBottomSheet(message, binding.root.context)
                }
            } else {
                binding.tvReaction.visibility = View.GONE
            }

            // Highlight selected message
            val isSelected = getIsSelected?.invoke(message.messageId) ?: false
            // Both the alpha and the background are set in each case, so a recycled holder never
            // keeps another row's selection look.
            binding.root.alpha = if (isSelected) 0.7f else 1.0f
            binding.root.setBackgroundColor(
                if (isSelected) binding.root.context.getColor(android.R.color.holo_blue_light)
                else Color.TRANSPARENT
            )

            // Setup gesture detector for double tap and long press
            val gestureDetector = GestureDetector(
                binding.root.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true from onDown lets the detector keep receiving the gesture,
                    // without which taps, double taps and long presses are never reported.
                    override fun onDown(e: MotionEvent): Boolean = true

                    // onSingleTapConfirmed fires only once the double-tap timeout has passed
                    // without a second tap, so a single tap never triggers together with
                    // onDoubleTap.
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        if (isStarredView) {
                            // In the starred list a tap opens the original conversation instead of
                            // calling the host's click callback.
                            navigateToChat(message)
                        } else {
                            onMessageClick?.invoke(message)
                        }
                        return true
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        onMessageDoubleTap?.invoke(message, binding.root)
                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item
                        // left the adapter while the press was in progress.
                        onMessageLongClick?.invoke(message, bindingAdapterPosition, binding.root)
                    }
                }
            )

            // The listener calls performClick for accessibility and returns the detector's result.
            // Because onDown returns true, every touch on the row is consumed here.
            binding.root.setOnTouchListener { view, event ->
                view.performClick()
                gestureDetector.onTouchEvent(event)
            }
        }
    }

    /**
     * Row for messages from other users; adds mention highlighting and, in group chats or the
     * starred view, the sender's avatar and resolved name.
     */
    inner class ReceivedMessageViewHolder(val binding: ItemMessageReceivedBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Same staged flow as the sent row, but with no receiver label or ticks, call back goes to
         * the sender, and missing call durations read "0:00".
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bind(message: Message) {
            // Show Forwarded label
            if (message.isForwarded) {
                binding.layoutForwarded.visibility = View.VISIBLE
            } else {
                binding.layoutForwarded.visibility = View.GONE
            }

            // The placeholder wording differs from the sent row, and the received bubble
            // background is restored.
            if (message.deletedForEveryone) {
                binding.tvMessage.visibility = View.VISIBLE
                binding.ivMessage.visibility = View.GONE
                binding.cardIvMessage.visibility = View.GONE
                binding.layoutAudio.visibility = View.GONE
                binding.layoutMissedCall.visibility = View.GONE
                binding.layoutCallLog.visibility = View.GONE
                binding.layoutLinkPreview.visibility = View.GONE
                binding.layoutStatusPreview.visibility = View.GONE
                binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                binding.tvMessage.text = "\uD83D\uDEAB This message was deleted"
                binding.tvMessage.alpha = 0.6f
                binding.tvMessage.setTextSize(getDeletedMessageTextSize())
                binding.replyPreview.visibility = View.GONE
                // Deletion hides the forwarded label even when it was just shown.
                binding.layoutForwarded.visibility = View.GONE
            } else {
                // Reset styling
                binding.tvMessage.alpha = 1f
                // There are no delivery ticks in received rows, so nothing beyond alpha and size
                // needs restoring here.
                binding.tvMessage.setTextSize(getMessageTextSize())

                // Handle Reply Preview
                if (message.replyStatusId.isNotEmpty()) {
                    // Show Status Preview, Hide Text Reply
                    binding.layoutStatusPreview.visibility = View.VISIBLE
                    binding.replyPreview.visibility = View.GONE

                    val ownerName = if (message.replyStatusUserName.isNotEmpty()) message.replyStatusUserName else "User"
                    // The header says "Replied to", against the sent row's "Your response to".
                    binding.tvStatusUserStatus.text = "\u21A9 Replied to $ownerName's Status"
                    
                    // Unlike the sent row, the caption is chosen before the image check and the
                    // type icon is not touched.
                    binding.tvStatusPreview.text = if (message.replyStatusText.isNotEmpty()) message.replyStatusText else "\uD83D\uDCF7 Photo Status"
                    if (message.replyStatusImageUrl.isNotEmpty()) {
                        binding.ivStatusPreview.visibility = View.VISIBLE
                        Glide.with(binding.root.context)
                            .load(message.replyStatusImageUrl)
                            .centerCrop()
                            .into(binding.ivStatusPreview)
                    } else {
                        // A text-only status becomes a solid colour square. A malformed colour
                        // falls back to the primary colour, and an empty one to gray.
                        binding.ivStatusPreview.visibility = View.VISIBLE
                        if (message.replyStatusColor.isNotEmpty()) {
                             try {
                                 val color = android.graphics.Color.parseColor(message.replyStatusColor)
                                 binding.ivStatusPreview.setImageDrawable(android.graphics.drawable.ColorDrawable(color))
                             } catch (e: Exception) {
                                 binding.ivStatusPreview.setImageDrawable(android.graphics.drawable.ColorDrawable(binding.root.context.getColor(R.color.primary)))
                             }
                        } else {
                             binding.ivStatusPreview.setImageDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.GRAY))
                        }
                    }
                } else if (message.replyNoteText.isNotEmpty()) {
                    // Note Reply
                    binding.layoutStatusPreview.visibility = View.VISIBLE
                    binding.replyPreview.visibility = View.GONE
                    // The divider is hidden here; only the status-reply block below shows it
                    // again.
                    binding.vStatusDivider.visibility = View.GONE
                    // Received note replies use fixed wording because the note belongs to the
                    // viewer.
                    binding.tvStatusUserStatus.text = "\u21A9 Replied to your note"
                    binding.tvStatusUserStatus.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_primary))
                    binding.tvStatusUserStatus.setTypeface(null, android.graphics.Typeface.BOLD)
                    binding.ivStatusTypeIcon.visibility = View.GONE
                    binding.tvStatusPreview.text = message.replyNoteText
                    binding.tvStatusPreview.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_secondary))
                    binding.tvStatusPreview.maxLines = 10
                    binding.ivStatusPreview.visibility = View.GONE
                    binding.layoutStatusPreview.setCardBackgroundColor(binding.root.context.getColor(R.color.reply_preview_bg))
                } else if (message.replyToMessageText.isNotEmpty()) {
                    // Show Text Reply
                    binding.layoutStatusPreview.visibility = View.GONE
                    binding.replyPreview.visibility = View.VISIBLE
                    binding.tvReplyText.text = message.replyToMessageText
                } else {
                    // No Reply
                    binding.layoutStatusPreview.visibility = View.GONE
                    binding.replyPreview.visibility = View.GONE
                }

                // As in the sent row, status replies get the divider, shared colours and the
                // status tap handler after the reply chain.
                if (message.replyStatusId.isNotEmpty()) {
                    binding.vStatusDivider.visibility = View.VISIBLE
                    binding.tvStatusUserStatus.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_primary))
                    binding.tvStatusPreview.setTextColor(binding.root.context.getColor(R.color.reply_preview_text_secondary))
                    binding.layoutStatusPreview.setCardBackgroundColor(binding.root.context.getColor(R.color.reply_preview_bg))
                    binding.layoutStatusPreview.setOnClickListener {
                        onStatusPreviewClick?.invoke(message.replyStatusId)
                    }
                }

                // TEXT and CALL share the text area, split into missed call, call log and plain
                // text as in the sent row.
                if (message.type == MessageType.TEXT || message.type == MessageType.CALL) {
                    binding.ivMessage.visibility = View.GONE
                    binding.layoutAudio.visibility = View.GONE
                    binding.cardIvMessage.visibility = View.GONE
                    
                     // Check for Missed Call
                    val isMissedCall = message.type == MessageType.CALL && 
                        (message.callStatus == "MISSED" || message.message.contains("Missed", ignoreCase = true))
                        
                    // Same missed-call test as the sent row: callStatus "MISSED" or "Missed" in
                    // the raw body.
                    if (isMissedCall) {
                        binding.tvMessage.visibility = View.GONE
                        binding.layoutMissedCall.visibility = View.VISIBLE
                        binding.layoutCallLog.visibility = View.GONE
                        binding.messageBubble.setBackgroundResource(R.drawable.bg_missed_call_card)
                        
                        val isVideo = message.callType == "VIDEO" || message.message.contains("video", true)
                        binding.tvMissedCallText.text = if (isVideo) "Missed video call" else "Missed voice call"
                        
                        binding.layoutCallBack.setOnClickListener {
                            val intent = if (isVideo) {
                                Intent(binding.root.context, VideoCallActivity::class.java).apply {
                                    // In a received row the other party is the sender, so call
                                    // back dials senderId.
                                    putExtra("receiver_id", message.senderId)
                                    putExtra("is_incoming", false)
                                }
                            } else {
                                Intent(binding.root.context, VoiceCallActivity::class.java).apply {
                                    putExtra("receiver_id", message.senderId)
                                    putExtra("is_incoming", false)
                                }
                            }
                            binding.root.context.startActivity(intent)
                        }
                    } else if (message.type == MessageType.CALL) {
                        binding.tvMessage.visibility = View.GONE
                        binding.layoutMissedCall.visibility = View.GONE
                        binding.layoutCallLog.visibility = View.VISIBLE
                        binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                        
                        // Decrypted before splitting; the same first-separator rule as the sent
                        // row applies.
                        val text = decryptMessage(message)
                        // Parse text format: "title • duration"
                        var title = text
                        var duration = ""
                        
                        if (text.contains("\u2022")) {
                             title = text.substringBefore("\u2022").trim()
                             duration = text.substringAfter("\u2022").trim()
                        }
                        
                        binding.tvCallLogTitle.text = title.replace("\uD83D\uDCDE", "").replace("\uD83D\uDCF9", "").trim()
                        // The duration shows only when it is non-empty and differs from the
                        // cleaned title; otherwise "0:00". For example, "Voice call" with no
                        // separator yields an empty duration, so "0:00" is shown.
                        binding.tvCallLogDuration.text = if (duration.isNotEmpty() && duration != title.replace("\uD83D\uDCDE", "").replace("\uD83D\uDCF9", "").trim()) duration else "0:00" 
                        
                        val isVideo = text.contains("video", true)
                        binding.ivCallLogIcon.setImageResource(if (isVideo) R.drawable.ic_videocam else R.drawable.ic_call)
                    } else {
                        binding.tvMessage.visibility = View.VISIBLE
                        binding.layoutMissedCall.visibility = View.GONE
                        binding.layoutCallLog.visibility = View.GONE
                        
                        // Decrypt and process message text
                        val displayText = decryptMessage(message)
                        // Plain text bodies get the same span processing and search highlight as
                        // sent ones.
                        binding.tvMessage.text = if (message.type == MessageType.TEXT) {
                            processMessageText(displayText, searchQuery)
                        } else {
                            displayText
                        }
                        
                        // Make links clickable only when touched
                        binding.tvMessage.movementMethod = LinkMovementMethod.getInstance()
    
                        // Only TEXT bodies can highlight the bubble for a mention of the viewer;
                        // every other case uses the plain received bubble.
                        if (message.type == MessageType.TEXT) {
                            // With no currentUser the test is false. Both forms are lowercased
                            // before comparing: "@" plus the username, or "@" plus the display
                            // name with spaces turned into underscores, so "First Last" is looked
                            // for as "@first_last".
                            val isMentionedMe = currentUser?.let { user ->
                                val mentionName = "@${user.username.lowercase()}"
                                val mentionSpaced = "@${user.displayName.replace(" ", "_").lowercase()}"
                                // The body is decrypted again and lowercased, and a plain contains
                                // test is applied. The username form counts only when the username
                                // is non-empty.
                                val text = decryptMessage(message).lowercase()
                                (user.username.isNotEmpty() && text.contains(mentionName)) || text.contains(
                                    mentionSpaced
                                )
                            } ?: false
    
                            if (isMentionedMe) {
                                // A mention swaps in the highlighted bubble background instead of
                                // the plain one.
                                binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble_highlight)
                            } else {
                                binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                            }
                        } else {
                             binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                        }
                    }

                } else if (message.type == MessageType.IMAGE) {
                    // Image rows show only the picture card, loaded with Glide.
                    binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                    binding.layoutMissedCall.visibility = View.GONE
                    binding.layoutCallLog.visibility = View.GONE
                    binding.tvMessage.visibility = View.GONE
                    binding.cardIvMessage.visibility = View.VISIBLE
                    binding.ivMessage.visibility = View.VISIBLE
                    binding.layoutAudio.visibility = View.GONE

                    Glide.with(binding.root.context)
                        .load(message.imageUrl)
                        .into(binding.ivMessage)

                } else if (message.type == MessageType.AUDIO) {
                    binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                    binding.layoutMissedCall.visibility = View.GONE
                    binding.layoutCallLog.visibility = View.GONE
                    binding.tvMessage.visibility = View.GONE
                    binding.cardIvMessage.visibility = View.GONE
                    binding.ivMessage.visibility = View.GONE
                    binding.layoutAudio.visibility = View.VISIBLE

                    // Received audio uses the same shared playback routine; false marks a received
                    // row.
                    handleAudioMessage(
                        message,
                        binding.btnPlayPause,
                        binding.audioVisualizer,
                        binding.tvAudioDuration,
                        false
                    )
                } else if (message.type == MessageType.IMAGE_TEXT) {
                    binding.messageBubble.setBackgroundResource(R.drawable.bg_received_bubble)
                    binding.layoutMissedCall.visibility = View.GONE
                    binding.layoutCallLog.visibility = View.GONE
                    binding.tvMessage.visibility = View.VISIBLE
                    binding.cardIvMessage.visibility = View.VISIBLE
                    binding.ivMessage.visibility = View.VISIBLE
                    binding.layoutAudio.visibility = View.GONE

                    // The caption is decrypted but gets no span processing.
                    binding.tvMessage.text = decryptMessage(message)
                    Glide.with(binding.root.context)
                        .load(message.imageUrl)
                        .into(binding.ivMessage)
                }
                
                // Link Preview for Received Message
                if (message.linkUrl.isNotEmpty() && (message.linkTitle.isNotEmpty() || message.linkDescription.isNotEmpty() || message.linkImageUrl.isNotEmpty())) {
                      // Same preview rule as the sent row: a URL plus at least one of title,
                      // description or image.
                      binding.layoutLinkPreview.visibility = View.VISIBLE
                      binding.tvLinkTitle.text = message.linkTitle
                      binding.tvLinkDescription.text = message.linkDescription
                      
                      if (message.linkImageUrl.isNotEmpty()) {
                         binding.ivLinkImage.visibility = View.VISIBLE
                         // Loaded without the placeholder and error drawables used in the sent
                         // row.
                         Glide.with(binding.root.context)
                             .load(message.linkImageUrl)
                             .into(binding.ivLinkImage)
                      } else {
                         binding.ivLinkImage.visibility = View.GONE
                      }
                      
                      binding.layoutLinkPreview.setOnClickListener {
                         val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(message.linkUrl))
                         binding.root.context.startActivity(intent)
                      }
                } else {
                    binding.layoutLinkPreview.visibility = View.GONE
                }
            }

            // Only show Avatar and Name in Group Chats or the starred view
            if (!isGroupChat && !isStarredView) {
                // In one-to-one chats outside the starred view, avatar and name stay hidden and no
                // profile reads are made.
                binding.ivAvatar.visibility = View.GONE
                binding.tvSenderName.visibility = View.GONE
            } else {
                binding.ivAvatar.visibility = View.VISIBLE
                binding.tvSenderName.visibility = View.VISIBLE
                // Name and avatar are reset before the asynchronous reads so a recycled holder
                // never shows the previous sender while loading.
                binding.tvSenderName.text = ""
                binding.ivAvatar.setImageResource(R.drawable.ic_person)
                // The tag records which message this holder is bound to. Each callback below
                // compares it and returns early if the holder has since been rebound to another
                // message.
                binding.tvSenderName.tag = message.messageId

                FirebaseUtils.firestore.collection("users")
                    .document(message.senderId)
                    .get()
                    .addOnSuccessListener { document ->
                        if (binding.tvSenderName.tag != message.messageId) return@addOnSuccessListener
                        // A missing profile document leaves the reset name and placeholder avatar
                        // in place.
                        val user = document.toObject(User::class.java)
                        if (user != null) {
                            // Resolve name from Contacts
                            val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
                            // The name comes from the viewer's own contact entry for the sender,
                            // not from the sender's profile alone.
                            FirebaseUtils.firestore.collection("contacts")
                                .whereEqualTo("addedByUserId", currentUserId)
                                .whereEqualTo("userId", message.senderId)
                                .get()
                                .addOnSuccessListener { contactDocs ->
                                    if (binding.tvSenderName.tag != message.messageId) return@addOnSuccessListener
                                    // Name rules: the contact's userName, else the profile
                                    // displayName. Nickname rules: the contact's nickname, else
                                    // the profile nickname. For example, contact userName "Boss"
                                    // with an empty contact nickname and profile nickname "Ace"
                                    // shows "Boss (Ace)".
                                    var finalName = user.displayName
                                    var nickname: String? = null
                                    
                                    if (!contactDocs.isEmpty) {
                                        // Only the first matching contact document is used.
                                        val contactDoc = contactDocs.documents[0]
                                        finalName = contactDoc.getString("userName") ?: user.displayName
                                        val savedNickname = contactDoc.getString("nickname") ?: ""
                                        if (savedNickname.isNotEmpty()) {
                                            nickname = savedNickname
                                        } else if (user.nickname.isNotEmpty()) {
                                            nickname = user.nickname
                                        }
                                    } else if (user.nickname.isNotEmpty()) {
                                        nickname = user.nickname
                                    }
                                    
                                    // The nickname goes in parentheses only when one was found.
                                    binding.tvSenderName.text = if (nickname != null) "$finalName ($nickname)" else finalName
                                }

                            // The avatar follows the sender's privacyProfilePhoto and runs
                            // alongside the contacts name lookup. "Nobody" always gives the
                            // placeholder, "My contacts" needs a reverse lookup, and any other
                            // value shows the photo when a URL exists.
                            when (user.privacyProfilePhoto) {
                                "Nobody" -> binding.ivAvatar.setImageResource(R.drawable.ic_person)
                                "My contacts" -> {
                                    // The photo is visible only if the sender has us in their contacts
                                    FirebaseUtils.firestore.collection("contacts")
                                        .whereEqualTo("addedByUserId", message.senderId)
                                        .whereEqualTo("userId", currentUserId)
                                        .get()
                                        .addOnSuccessListener { amIInTheirContacts ->
                                            if (binding.tvSenderName.tag != message.messageId) return@addOnSuccessListener
                                            // The photo shows only when the sender has added the
                                            // viewer as a contact and has a profile image URL;
                                            // otherwise the placeholder is shown.
                                            if (!amIInTheirContacts.isEmpty && user.profileImageUrl.isNotEmpty()) {
                                                // They have me in their contacts, so their photo is visible
                                                Glide.with(binding.root.context)
                                                    .load(user.profileImageUrl)
                                                    .placeholder(R.drawable.ic_person)
                                                    .into(binding.ivAvatar)
                                            } else {
                                                binding.ivAvatar.setImageResource(R.drawable.ic_person)
                                            }
                                        }
                                }
                                else -> { // Any other privacy setting
                                    // An empty profile URL keeps the placeholder.
                                    if (user.profileImageUrl.isNotEmpty()) {
                                        Glide.with(binding.root.context)
                                            .load(user.profileImageUrl)
                                            .placeholder(R.drawable.ic_person)
                                            .into(binding.ivAvatar)
                                    } else {
                                        binding.ivAvatar.setImageResource(R.drawable.ic_person)
                                    }
                                }
                            }
                        }
                    }

                // Avatar or Name clicks for Group Members
                binding.ivAvatar.setOnClickListener { onAvatarClick?.invoke(message.senderId) }
                // Both avatar and name report the sender id through onAvatarClick.
                binding.tvSenderName.setOnClickListener { onAvatarClick?.invoke(message.senderId) }
            }

            // From here on, received rows share the sent row's footer logic: edited label, star,
            // time, reactions, selection and gestures.
            if (message.isEdited) {
                binding.tvEdited.visibility = View.VISIBLE
            } else {
                binding.tvEdited.visibility = View.GONE
            }

            if (message.isStarredBy(currentUserId)) {
                binding.ivStar.visibility = View.VISIBLE
            } else {
                binding.ivStar.visibility = View.GONE
            }

            // The time is set for deleted and normal messages alike.
            binding.tvTime.text = DateUtils.formatTime(message.timestamp)

            // Show reactions
            if (message.reactions.isNotEmpty()) {
                // Group reactions by emoji and count
                val reactionCounts = message.reactions.values.groupingBy { it }.eachCount()

                // Sort by count (highest first)
                val topReactions = reactionCounts.entries
                    .sortedByDescending { it.value }
                    .map { entry ->
                        if (entry.value > 1) {
                            "${entry.key}"
                        } else {
                            entry.key
                        }
                    }
                    .joinToString(" ")

                // Distinct emojis, most used first, joined by spaces, built the same way as in the
                // sent row.
                binding.tvReactionText.text = topReactions

                // Show total count if more than 1 reaction
                val totalReactions = message.reactions.size
                // The count is the number of users who reacted, shown only above one.
                if (totalReactions > 1) {
                    binding.tvReactionCount.text = totalReactions.toString()
                    binding.tvReactionCount.visibility = View.VISIBLE
                } else {
                    binding.tvReactionCount.visibility = View.GONE
                }

                binding.tvReaction.visibility = View.VISIBLE

                // Make reaction clickable to show details
                binding.tvReaction.setOnClickListener {
                    // Tapping opens the same reactor bottom sheet as sent rows.
                    showReactionViewersBottomSheet(message, binding.root.context)
                }
            } else {
                binding.tvReaction.visibility = View.GONE
            }

            // Highlight selected message
            val isSelected = getIsSelected?.invoke(message.messageId) ?: false
            // Both alpha and background are set in each case so recycled holders drop old
            // selection styling.
            binding.root.alpha = if (isSelected) 0.7f else 1.0f
            binding.root.setBackgroundColor(
                if (isSelected) binding.root.context.getColor(android.R.color.holo_blue_light)
                else Color.TRANSPARENT
            )

            // Setup gesture detector for double tap and long press
            val gestureDetector = GestureDetector(
                binding.root.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true from onDown keeps the gesture stream coming to the detector.
                    override fun onDown(e: MotionEvent): Boolean = true

                    // Confirmed single taps wait out the double-tap window, so they never coincide
                    // with onDoubleTap.
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        if (isStarredView) {
                            // The starred view opens the original chat on tap.
                            navigateToChat(message)
                        } else {
                            onMessageClick?.invoke(message)
                        }
                        return true
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        onMessageDoubleTap?.invoke(message, binding.root)
                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        // The position may be NO_POSITION (-1) if the item was removed while the
                        // press was in progress.
                        onMessageLongClick?.invoke(message, bindingAdapterPosition, binding.root)
                    }
                }
            )

            // Consumes every touch on the row and feeds it to the detector; performClick is called
            // for accessibility.
            binding.root.setOnTouchListener { view, event ->
                view.performClick()
                gestureDetector.onTouchEvent(event)
            }
        }
    }

    /**
     * Span layers are applied in a fixed order: Linkify links, the search highlight, mention
     * styling, invite links, then status links. Later spans sit on top of earlier ones over the
     * same characters. Returns a new SpannableString and leaves the input unchanged.
     */
    private fun processMessageText(text: String, query: String): SpannableString {
        val spannable = SpannableString(text)
        // The lowercased copy is used only to find the search match; all spans are placed on the
        // original text.
        val lowerCaseText = text.lowercase(Locale.getDefault())

        // 1. Auto-link URLs, e-mails, phone numbers and addresses
        Linkify.addLinks(spannable, Linkify.ALL)

        // 2. Highlight the first match of the search query
        if (query.isNotEmpty()) {
            val lowerCaseQuery = query.lowercase(Locale.getDefault())
            // indexOf finds only the first occurrence.
            val index = lowerCaseText.indexOf(lowerCaseQuery)
            if (index != -1) {
                val start = index
                // For example, text "Hello World" with query "world" gives index 6 and end 11, so
                // characters 6 to 10 are highlighted.
                val end = index + query.length

                // setSpan throws when the range falls outside the text, and the empty catch then
                // leaves the text without a highlight instead of failing the bind.
                try {
                    spannable.setSpan(
                        BackgroundColorSpan(Color.YELLOW),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        ForegroundColorSpan(Color.BLACK),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                }
            }
        }

        // 3. Highlight Mentions (@username or @Name_With_Underscores)
        val mentionPattern = Pattern.compile("@[a-zA-Z0-9_.]+")
        // The pattern matches "@" followed by letters, digits, underscores or dots. In "hi
        // @sam.k!" the span covers "@sam.k". Every match is styled, not just the viewer's own
        // name.
        val matcher = mentionPattern.matcher(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // Bold and a blue foreground mark each mention; mentions get no click handler.
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#2196F3")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 4. Highlight Smart Invite Links (calnetor://invite/UID)
        val invitePattern = Pattern.compile("calnetor://invite/[a-zA-Z0-9]+")
        val inviteMatcher = invitePattern.matcher(text)
        while (inviteMatcher.find()) {
            val start = inviteMatcher.start()
            val end = inviteMatcher.end()
            // The URL is captured per match so each span's click handler opens its own invite.
            val url = text.substring(start, end)
            
            // Custom span to handle click
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: android.view.View) {
                    try {
                        // Everything after the last slash is taken as the user id, for example
                        // "abc123" above.
                        val targetUserId = url.substringAfterLast("/")
                        val intent = android.content.Intent(
                            widget.context,
                            com.calnetor.activities.QRCodeActivity::class.java
                        ).apply {
                            putExtra(com.calnetor.activities.QRCodeActivity.EXTRA_SCANNED_USER_ID, targetUserId)
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the widget's
                            // context is not an Activity.
                            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        widget.context.startActivity(intent)
                    } catch (e: Exception) {
                        // A failed start is only logged; the message still renders.
                        Log.e("MessagesAdapter", "Error handling invite click: ${e.message}")
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            
            // The same blue as mentions, plus an underline, makes the invite read as a link.
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#2196F3")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.UnderlineSpan(),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        val statusPattern = Pattern.compile("(Tap to view)[:\\s\\n]+(calnetor://status/[a-zA-Z0-9\\-]+)")
        val statusMatcher = statusPattern.matcher(text)

        while (statusMatcher.find()) {
            val fullMatchStart = statusMatcher.start()
            val fullMatchEnd = statusMatcher.end()

            // Only the label range receives the click handler and styling; the URL range is shrunk
            // out of sight below.
            val textStart = statusMatcher.start(1)
            val textEnd = statusMatcher.end(1)

            val urlStart = statusMatcher.start(2)
            val urlEnd = statusMatcher.end(2)

            val url = text.substring(urlStart, urlEnd)
            // Everything after the scheme and path prefix is the status id passed to
            // ViewStatusActivity.
            val statusId = url.substringAfter("calnetor://status/")

            // Make "Tap to view" clickable
            spannable.setSpan(object : ClickableSpan() {
                // The span passes statusId under the "statusId" extra to ViewStatusActivity.
                override fun onClick(view: android.view.View) {
                    try {
                        val intent = android.content.Intent(
                            view.context,
                            ViewStatusActivity::class.java
                        ).apply {
                            putExtra("statusId", statusId)
                        }
                        view.context.startActivity(intent)
                    } catch (e: Exception) {
                        Log.e("MessagesAdapter", "Error opening status: ${e.message}")
                        // If starting the activity throws, the user sees a short "Status
                        // unavailable" toast and the error is logged.
                        Toast.makeText(view.context, "Status unavailable", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }, textStart, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Style "Tap to view" text
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#E91E63")),
                textStart,
                textEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The label is drawn in its own colour and bold, so it reads as the only visible part
            // of the link.
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                textStart,
                textEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Hide the raw status URL
            spannable.setSpan(
                AbsoluteSizeSpan(0),
                textEnd,
                urlEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The separator characters between the label and the URL are also given zero size, so
            // only "Tap to view" remains visible.
            val gapStart = textEnd
            val gapEnd = urlStart
            if (gapEnd > gapStart) {
                spannable.setSpan(
                    AbsoluteSizeSpan(0),
                    gapStart,
                    gapEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // LinkMovementMethod on the TextView is what makes these ClickableSpans respond to taps.
        return spannable
    }

    /**
     * The duration label starts from audioDuration in whole seconds, so 75 shows "1:15". The play
     * button's click handler decides whether to toggle the shared player or start a new clip.
     */
    private fun handleAudioMessage(
        message: Message,
        btnPlayPause: ImageButton,
        visualizer: VoiceVisualizerView,
        txtDuration: TextView,
        isSent: Boolean
    ) {
        txtDuration.text = formatDuration(message.audioDuration)

        // Reset UI if not playing
        if (currentlyPlayingUrl != message.audioUrl) {
            btnPlayPause.setImageResource(R.drawable.ic_play)
            visualizer.clear()
            // Add some static bars in visualizer when not playing
            for (i in 1..20) {
                visualizer.addAmplitude((i % 5) * 1000f + 2000f)
            }
        } else {
            // Keep current state if it's the same URL
            btnPlayPause.setImageResource(R.drawable.ic_pause)
        }

        btnPlayPause.setOnClickListener {
            // A tap on the active clip toggles between pausing and resuming the shared player, and
            // resuming restarts the progress ticks. A tap on any other clip starts that one
            // instead.
            if (currentlyPlayingUrl == message.audioUrl) {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                    btnPlayPause.setImageResource(R.drawable.ic_play)
                } else {
                    mediaPlayer?.start()
                    btnPlayPause.setImageResource(R.drawable.ic_pause)
                    startProgressUpdate(visualizer, txtDuration)
                }
            } else {
                // Play new audio
                playNewAudio(message.audioUrl, btnPlayPause, visualizer, txtDuration)
            }
        }
    }

    /**
     * Starting a clip always begins with stopOldAudio, which releases the previous player and
     * rebinds every row so their icons return to play. The new player prepares asynchronously from
     * the URL.
     */
    private fun playNewAudio(
        url: String,
        btnPlayPause: ImageButton,
        visualizer: VoiceVisualizerView,
        txtDuration: TextView
    ) {
        stopOldAudio()
        visualizer.clear()

        mediaPlayer = MediaPlayer().apply {
            setDataSource(url)
            prepareAsync()
            setOnPreparedListener {
                // The URL becomes current only once preparation completes, so a second tap before
                // then starts over with a fresh player.
                currentlyPlayingUrl = url
                start()
                btnPlayPause.setImageResource(R.drawable.ic_pause)
                // Playback, the pause icon and progress ticks all begin together once the player
                // is ready.
                startProgressUpdate(visualizer, txtDuration)
            }
            // On completion the player is released and the waveform of the captured row is reset
            // to the same static bars used for idle rows.
            setOnCompletionListener {
                stopOldAudio()
                btnPlayPause.setImageResource(R.drawable.ic_play)
                visualizer.clear()
                for (i in 1..20) {
                    visualizer.addAmplitude((i % 5) * 1000f + 2000f)
                }
            }
        }
    }

    /**
     * Pending progress ticks are cancelled before the player is released, so no scheduled tick
     * runs after the release. currentlyPlayingUrl is then cleared so every rebound row shows the
     * play icon.
     */
    private fun stopOldAudio() {
        progressRunnable?.let { handler.removeCallbacks(it) }
        mediaPlayer?.release()
        mediaPlayer = null
        currentlyPlayingUrl = null
        notifyDataSetChanged() // Simple way to reset others
    }

    private fun startProgressUpdate(visualizer: VoiceVisualizerView, txtDuration: TextView) {
        // Any earlier runnable is removed first so only one update loop runs at a time.
        progressRunnable?.let { handler.removeCallbacks(it) }

        progressRunnable = object : Runnable {
            override fun run() {
                // Each tick reschedules itself after 100 ms only while the player is playing. A
                // pause, release or null player ends the loop, and a resume starts a new one.
                mediaPlayer?.let { player ->
                    if (player.isPlaying) {
                        // currentPosition is in milliseconds; integer division gives whole
                        // seconds, so 83500 becomes 83 and shows "1:23".
                        val currentSeconds = player.currentPosition / 1000
                        txtDuration.text = formatDuration(currentSeconds)
                        // Add a random spike to show it's active
                        visualizer.addAmplitude((10000..25000).random().toFloat())
                        // The waveform grows by one random amplitude between 10000 and 25000 per
                        // tick, taller than the idle bars.
                        handler.postDelayed(this, 100)
                    }
                }
            }
        }
        // The first tick is posted at once so the label updates without waiting 100 ms.
        progressRunnable?.let { handler.post(it) }
    }

    /**
     * Integer division and remainder split whole seconds; 605 gives 10 and 5, formatted as "10:05"
     * with the seconds padded to two digits.
     */
    private fun formatDuration(seconds: Int): String {
        val min = seconds / 60
        val sec = seconds % 60
        return String.format(Locale.getDefault(), "%d:%02d", min, sec)
    }


    /**
     * The only public way to free the shared player; it also cancels progress ticks and rebinds
     * all rows.
     */
    fun release() {
        stopOldAudio()
    }


    /**
     * Resolves a name for each reactor and opens the dialog once every lookup has finished. The
     * viewer's own entry is added at once as "You". Firestore listeners run on the main thread, so
     * the counter is not updated concurrently.
     */
    private fun showReactionDetails(message: Message, context: Context) {
        if (message.reactions.isEmpty()) return

        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        val reactionDetails = mutableListOf<String>()
        var completedCount = 0
        val totalReactions = message.reactions.size

        // Build reaction details
        message.reactions.forEach { (userId, emoji) ->
            if (userId == currentUserId) {
                reactionDetails.add("$emoji You")
                // If the viewer is the last reactor left to count, the dialog opens from this
                // branch without waiting for a network call.
                completedCount++

                if (completedCount == totalReactions) {
                    showReactionDialog(context, reactionDetails)
                }
            } else {
                FirebaseUtils.firestore.collection("users")
                    .document(userId)
                    .get()
                    .addOnSuccessListener { document ->
                        val user = document.toObject(User::class.java)
                        // Fall back to the phone number when the display name is empty
                        val userName = user?.displayName?.ifEmpty { user.phoneNumber } ?: "Unknown"
                        // Entries arrive in callback order, which is why showReactionDialog sorts
                        // them.
                        reactionDetails.add("$emoji $userName")

                        completedCount++
                        if (completedCount == totalReactions) {
                            showReactionDialog(context, reactionDetails)
                        }
                    }
                    .addOnFailureListener {
                        // A failed lookup still counts toward the total as "Unknown", so the
                        // dialog opens even when some reads fail.
                        reactionDetails.add("$emoji Unknown")

                        completedCount++
                        if (completedCount == totalReactions) {
                            showReactionDialog(context, reactionDetails)
                        }
                    }
            }
        }
    }

    private fun showReactionDialog(context: Context, reactions: List<String>) {
        // Plain string sort, so lines group by their leading emoji text.
        val reactionText = reactions.sorted().joinToString("\n")

        AlertDialog.Builder(context)
            .setTitle("Reactions")
            .setMessage(reactionText)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * The sheet shows a total, an "All" tab plus one tab per distinct emoji, and a list of
     * reactors that each tab filters.
     */
    private fun showReactionViewersBottomSheet(message: Message, context: Context) {
        if (message.reactions.isEmpty()) return

        val bottomSheetDialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_reaction_viewers, null)
        bottomSheetDialog.setContentView(view)

        val tvTotalCount = view.findViewById<TextView>(R.id.tvTotalCount)
        val emojiTabsContainer = view.findViewById<LinearLayout>(R.id.emojiTabsContainer)
        val rvReactors = view.findViewById<RecyclerView>(R.id.rvReactors)

        tvTotalCount.text = "${message.reactions.size} reactions"

        // Group reactors by emoji
        val reactionGroups = message.reactions.entries.groupBy { it.value }

        // Pairs of user id and emoji, in the map's iteration order.
        val allReactors = mutableListOf<Pair<String, String>>()
        message.reactions.forEach { (userId, emoji) ->
            allReactors.add(userId to emoji)
        }

        // "All" tab
        val allTab = createEmojiTab(context, "All ${message.reactions.size}", true) {
            // The "All" tab is child 0, so emoji tabs are selected at index + 1 to match the order
            // in which they are added.
            updateReactorsList(rvReactors, context, allReactors)
            updateTabSelection(emojiTabsContainer, 0)
        }
        emojiTabsContainer.addView(allTab)

        // One tab per emoji
        reactionGroups.entries.forEachIndexed { index, (emoji, users) ->
            val tab = createEmojiTab(context, "$emoji ${users.size}", false) {
                // Each tab keeps its own group's entries and turns them into the same pairs used
                // by the "All" list.
                val filteredReactors = users.map { it.key to emoji }
                updateReactorsList(rvReactors, context, filteredReactors)
                updateTabSelection(emojiTabsContainer, index + 1)
            }
            emojiTabsContainer.addView(tab)
        }

        // The layout manager is attached before the first list is set.
        rvReactors.layoutManager = LinearLayoutManager(context)
        updateReactorsList(rvReactors, context, allReactors)

        bottomSheetDialog.show()
    }

    /**
     * Builds one pill-shaped tab. Padding and margin are raw pixel values, not density-scaled.
     * Only a tab created as selected is made bold.
     */
    private fun createEmojiTab(
        context: Context,
        text: String,
        isSelected: Boolean,
        onClick: () -> Unit
    ): TextView {
        val tab = TextView(context)
        tab.text = text
        tab.textSize = 16f
        tab.setPadding(32, 16, 32, 16)
        tab.setBackgroundResource(
            if (isSelected) R.drawable.reaction_tab_selected else R.drawable.reaction_tab_unselected
        )
        tab.setTextColor(Color.BLACK)
        if (isSelected) {
            tab.setTypeface(null, Typeface.BOLD)
        }
        tab.setOnClickListener { onClick() }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.marginEnd = 8
        tab.layoutParams = params
        return tab
    }

    private fun updateTabSelection(container: LinearLayout, selectedIndex: Int) {
        // Every child is cast to TextView, so the container must hold only the tabs created above,
        // in order.
        for (i in 0 until container.childCount) {
            val tab = container.getChildAt(i) as TextView
            val isSelected = i == selectedIndex
            tab.setBackgroundResource(
                if (isSelected) R.drawable.reaction_tab_selected else R.drawable.reaction_tab_unselected
            )
            tab.setTextColor(Color.BLACK)
            // The typeface is reset to normal on the others, which createEmojiTab never does
            // itself.
            tab.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * A new adapter is attached each time a tab is chosen, replacing the previous one.
     */
    private fun updateReactorsList(
        recyclerView: RecyclerView,
        context: Context,
        reactors: List<Pair<String, String>>
    ) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""

        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val row = TextView(context)
                row.textSize = 16f
                row.setPadding(32, 24, 32, 24)
                return object : RecyclerView.ViewHolder(row) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val (userId, emoji) = reactors[position]
                // The viewer appears as "You"; other reactors are listed by their user id.
                val name = if (userId == currentUserId) "You" else userId
                (holder.itemView as TextView).text = "$emoji $name"
            }

            override fun getItemCount(): Int = reactors.size
        }
        recyclerView.adapter = adapter
    }

    // ========== POLL VIEW HOLDERS ==========

    inner class PollSentViewHolder(private val binding: ItemMessagePollSentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Poll rows have no pending clock, deleted, reply or reaction handling; only question,
         * time, ticks, options and clicks are bound.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bind(message: Message) {
            binding.tvPollQuestion.text = message.pollQuestion
            binding.tvTime.text = DateUtils.formatTime(message.timestamp)

            // Status with blue ticks if read
            binding.tvStatus.text = when (message.status) {
                MessageStatus.SENT -> "\u2713"
                MessageStatus.DELIVERED -> "\u2713\u2713"
                MessageStatus.READ -> "\u2713\u2713"
            }

            // Turn ticks blue if read
            if (message.status == MessageStatus.READ) {
                // Read polls use holo blue, unlike text rows, which use the app's read-receipt
                // colour.
                binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.holo_blue_light))
            } else {
                binding.tvStatus.setTextColor(binding.root.context.getColor(R.color.text_on_sent))
            }

            // Ensure alpha is high enough for visibility
            binding.tvStatus.alpha = 0.8f

            // Bind poll options
            bindPollOptions(
                message,
                binding.layoutPollOptions,
                binding.tvPollVotes,
                isSent = true
            )

            // Poll rows use plain click listeners, so there is no double-tap callback.
            setupClickListeners(message, binding.root)
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    inner class PollReceivedViewHolder(private val binding: ItemMessagePollReceivedBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The avatar shows only in group chats, unlike text rows, which also show it in the
         * starred view.
         */
        fun bind(message: Message) {
            // Only show Avatar and Name in Group Chats
            if (isGroupChat) {
                binding.ivAvatar.visibility = View.VISIBLE
                binding.tvSenderName.visibility = View.VISIBLE
                // Sender info here goes through the profile cache and shows only displayName,
                // without contacts or privacy lookups.
                loadSenderInfo(message.senderId, binding.tvSenderName, binding.ivAvatar)
            } else {
                binding.ivAvatar.visibility = View.GONE
                binding.tvSenderName.visibility = View.GONE
            }

            binding.tvPollQuestion.text = message.pollQuestion
            binding.tvTime.text = DateUtils.formatTime(message.timestamp)

            // Bind poll options
            bindPollOptions(
                message,
                binding.layoutPollOptions,
                binding.tvPollVotes,
                isSent = false
            )

            setupClickListeners(message, binding.root)
        }
    }

    /**
     * Option views are rebuilt on every bind because the container may hold options from the poll
     * bound before.
     */
    private fun bindPollOptions(
        message: Message,
        container: LinearLayout,
        txtTotalVotes: TextView,
        isSent: Boolean
    ) {
        container.removeAllViews()
        val context = container.context
        val inflater = LayoutInflater.from(context)

        // Calculate total votes
        val totalVotes = message.pollOptions.sumOf { it.voterIds.size }
        // Votes are summed across options, so a user listed on two options counts twice. For
        // example, 3, 1 and 0 voters give 4.
        txtTotalVotes.text = "$totalVotes votes"

        // Set text color to match poll text
        txtTotalVotes.setTextColor(
            context.getColor(
                if (isSent) R.color.text_on_sent
                else R.color.text_on_received
            )
        )

        message.pollOptions.forEach { option ->
            val optionView = inflater.inflate(R.layout.item_poll_option, container, false)
            val cbSelect = optionView.findViewById<CheckBox>(R.id.cbSelect)
            val tvOptionText = optionView.findViewById<TextView>(R.id.tvOption)
            val tvCount = optionView.findViewById<TextView>(R.id.tvCount)
            val viewProgress = optionView.findViewById<View>(R.id.viewProgress)

            tvOptionText.text = option.text
            tvCount.text = option.voterIds.size.toString()

            // Check if current user voted
            val isVoted = option.voterIds.contains(currentUserId)
            // The checkbox is checked when currentUserId is among the option's voters.
            cbSelect.isChecked = isVoted

            // Progress bar width follows the option's share of all votes
            if (totalVotes > 0) {
                // With 4 total votes, an option with 3 voters gets 75 percent and one with 0 gets
                // 0, which hides its bar.
                val percent = (option.voterIds.size.toFloat() / totalVotes) * 100
                if (percent > 0) {
                    viewProgress.visibility = View.VISIBLE
                    // viewProgress sits inside a FrameLayout
                    val params = viewProgress.layoutParams as FrameLayout.LayoutParams
                    
                    // Post this to ensure parent width is measured
                    optionView.post {
                        // The option's width is known only after layout, hence the post; 400 px at
                        // 75 percent sets the bar to 300 px.
                        val parentWidth = optionView.width
                        if (parentWidth > 0) {
                            // Set fixed width based on percentage
                            viewProgress.layoutParams.width = (parentWidth * (percent / 100)).toInt()
                            // A non-positive width leaves the bar at its layout width.
                            viewProgress.requestLayout()
                        }
                    }
                } else {
                     // Options with no votes hide the bar so a recycled width is not shown.
                     viewProgress.visibility = View.GONE
                }
            } else {
                viewProgress.visibility = View.GONE
            }

            // Click to vote
            optionView.setOnClickListener {
                // Voting is delegated entirely to the host through onPollVote.
                onPollVote?.invoke(message, option)
            }

            // Options are added in pollOptions order.
            container.addView(optionView)
        }
    }

    /**
     * Long clicks report position -1 and return true, so the long press is consumed and no click
     * follows.
     */
    private fun setupClickListeners(message: Message, view: android.view.View) {
        view.setOnClickListener {
            onMessageClick?.invoke(message)
        }

        view.setOnLongClickListener {
            onMessageLongClick?.invoke(message, -1, view)
            true
        }
    }

    /**
     * A cache hit binds at once. A miss reads the profile from Firestore, caches it under senderId
     * and then binds. A missing document leaves the views unchanged.
     */
    private fun loadSenderInfo(senderId: String, txtSenderName: TextView, imgAvatar: ImageView) {
        // Check cache first
        val cachedUser = userCache[senderId]
        if (cachedUser != null) {
            bindUserInfo(cachedUser, txtSenderName, imgAvatar)
            return
        }

        // Load from Firestore
        FirebaseUtils.firestore.collection("users")
            .document(senderId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                if (user != null) {
                    userCache[senderId] = user
                    bindUserInfo(user, txtSenderName, imgAvatar)
                }
            }
    }

    /**
     * Only the display name and, when a URL exists, the photo are set; an empty URL leaves the
     * avatar as it was.
     */
    private fun bindUserInfo(user: User, txtSenderName: TextView, imgAvatar: ImageView) {
        txtSenderName.text = user.displayName
        if (user.profileImageUrl.isNotEmpty()) {
            Glide.with(txtSenderName.context)
                .load(user.profileImageUrl)
                .placeholder(R.drawable.ic_person)
                .into(imgAvatar)
        }
    }

    /**
     * Bodies without the "E2EE:::" prefix are returned unchanged. Prefixed bodies are passed to
     * E2EEUtils with whether the viewer sent them.
     */
    private fun decryptMessage(message: Message): String {
        if (!message.message.startsWith("E2EE:::")) {
            return message.message
        }

        val isSentByMe = message.senderId == currentUserId
        val decrypted = E2EEUtils.decryptFormatted(message.message, isSentByMe)

        // A result beginning with the same escaped marker character is replaced with a fixed
        // encrypted notice instead of being shown.
        return if (decrypted.startsWith("\uD83D\uDD12")) {
            "\uD83D\uDD12 This message is encrypted"
        } else {
            decrypted
        }
    }

    /**
     * Returns silently when no user is signed in. The partner is whichever of sender and receiver
     * is not the viewer.
     */
    private fun navigateToChat(message: Message) {
        val currentUid = FirebaseUtils.getCurrentUserId() ?: return
        // Determine the other user's ID in the chat
        val partnerId = if (message.senderId == currentUid) message.receiverId else message.senderId

        // Fetch user to get details
        FirebaseUtils.firestore.collection("users")
            .document(partnerId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                // A missing profile document opens nothing.
                if (user != null) {
                    val intent = Intent(context, ChatActivity::class.java).apply {
                        putExtra("userId", user.uid)
                        putExtra("userName", user.displayName)
                        putExtra("userImage", user.profileImageUrl)
                        // scrollToMessageId lets ChatActivity jump to the starred message.
                        putExtra("scrollToMessageId", message.messageId)
                    }
                    context.startActivity(intent)
                }
            }
            .addOnFailureListener {
                // The toast covers only a failed profile read, not a missing document.
                Toast.makeText(context, "Could not open chat", Toast.LENGTH_SHORT).show()
            }
    }

}
