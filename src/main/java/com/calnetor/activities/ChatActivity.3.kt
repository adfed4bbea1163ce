package com.calnetor.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Message
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.AnimationUtils
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.MessageSwipeController

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding

    private var isSelectionMode = false

    private lateinit var messagesAdapter: MessagesAdapter
    private val messagesList = mutableListOf<Message>()
    private var receiverId: String = ""
    private var receiverName: String = ""
    private var receiverImageUrl: String = ""
    private var receiverPublicKey: String? = null

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        binding.tvReceiverName.text = receiverName

        // Official system account: show the verified badge and hide the call buttons
        if (receiverId == "smart_chating_official") {
            // Official-account settings here are applied before any Firestore data arrives.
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
                // If the user document is missing or cannot be mapped, the toolbar keeps the name
                // passed in and no photo or public key is loaded.
                if (user != null) {

                    // Name and nickname from the current user's contact entry
                    val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
                    FirebaseUtils.firestore.collection("contacts")
                        .whereEqualTo("addedByUserId", currentUserId)
                        .whereEqualTo("userId", receiverId)
                        .get()
                        .addOnSuccessListener { contactDocs ->
                            val originalName = if (!contactDocs.isEmpty) {
                                // Only the first matching contact entry is used if several exist
                                // for this pair.
                                val contactDoc = contactDocs.documents[0]
                                contactDoc.getString("userName") ?: user.displayName
                            } else {
                                user.displayName
                            }

                            // The ifEmpty applies to the whole if/else result, so a missing or
                            // blank nickname on the contact entry falls back to the user's own
                            // nickname.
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
                            // From here on receiverName holds the combined "name (nickname)" text,
                            // not the bare name.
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
                                val photoPrivacy = user.privacyProfilePhoto

                                // Privacy is matched on exact strings; any other value, including
                                // an empty one, falls through to the visible-to-everyone branch.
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
                                        this.receiverImageUrl = user.profileImageUrl
                                    }
                                }
                            }
                        }
            }
            }

            // Open the receiver's profile
         binding.layoutUserInfo.setOnClickListener {
            // This listener is set immediately, independent of the Firestore lookups above.
            val intent = Intent(this, ViewUserProfileActivity::class.java)
            intent.putExtra("userId", receiverId)
            startActivity(intent)
        }
    }

    private fun setupRecyclerView() {
        // Fetch current user ID to pass as senderId
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""

        // With no signed-in user the adapter receives an empty sender id.
        messagesAdapter = MessagesAdapter(messagesList, currentUserId, false, null, this)


        messagesAdapter.setOnAvatarClick { userId ->
            val intent = Intent(this, ViewUserProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        }

        messagesAdapter.setOnMessageLongClick { message, _, _ ->
            showMessageOptionsBottomSheet(message)
        }

        messagesAdapter.setOnMessageClick { message ->
            if (isSelectionMode) {
                toggleMessageSelection(message.messageId)
            }
        }



        messagesAdapter.setOnMessageDoubleTap { message, itemView ->
            addReaction(message, "\u2764\ufe0f")
            AnimationUtils.animateHeart(itemView)
        }

        messagesAdapter.setGetIsSelected { messageId ->
            isMessageSelected(messageId)
        }
        messagesAdapter.setOnStatusPreviewClick { statusId ->
            openStatusById(statusId)
        }
        binding.recyclerViewMessages.apply {
            layoutManager = LinearLayoutManager(this@ChatActivity).apply {
                // The list fills from the bottom, so the newest messages are visible first.
                stackFromEnd = true // Initial layout anchored at bottom
            }
            adapter = messagesAdapter

        }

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

    private fun showDeleteDialog(message: Message) {
        // Without a signed-in user the dialog is not shown at all.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val isSentByMe = message.senderId == currentUserId

        // Messages deleted for everyone get no options, only this notice.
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
        // Editing is allowed for 15 * 60 * 1000 = 900,000 ms; a text sent 14 minutes ago is
        // editable, one sent 16 minutes ago is not.
        val canEdit = isSentByMe && message.type == MessageType.TEXT && (System.currentTimeMillis() - timestampMs) < 15 * 60 * 1000

        // Build options list dynamically
        val options = mutableListOf("React")
        if (canEdit) options.add("Edit")
        if (canCopy) options.add("Copy")
        if (canForward) options.add("Forward")
        // Delete for Me is always offered; Delete for Everyone only for the sender.
        options.add("Delete for Me")
        if (isSentByMe) options.add("Delete for Everyone")
        options.add("Cancel")

        AlertDialog.Builder(this)
            .setTitle("Message Options")
            .setItems(options.toTypedArray()) { dialog, which ->
                val selectedOption = options[which]
                // The choice is matched by its label text, so each label here must stay identical
                // to the one added to the options list above.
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
                // A background drawable is set so outside touches dismiss the popup on platform
                // versions that require one for that.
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
                // The quick popup is closed before the full picker opens so both are never shown
                // together.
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
                // This check runs after the left clamp and wins, so a popup wider than the screen
                // minus 32 px can end up left of the padding.
                calculatedX = screenWidth - popupWidth - padding
            }

            // Calculate Y: Position just above the anchor
            var calculatedY = anchorY - popupHeight + 30 // 30px overlap with the anchor

            // If there is no space above (e.g. status bar), show below instead
            if (calculatedY < 100) { // 100px buffer for status bar/notch
                // Placed below the anchor, overlapping it by the same 30 px.
                calculatedY = anchorY + anchorView.height - 30
            }

            // 4. Show it
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, calculatedX, calculatedY)

        } catch (e: Exception) {
            // Any failure while building or showing the popup is logged and reported with a toast
            // instead of propagating.
            e.printStackTrace()
            Toast.makeText(this, "Error showing reactions", Toast.LENGTH_SHORT).show()
        }
    }

}
