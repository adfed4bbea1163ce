package com.calnetor.activities

import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SearchView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calnetor.R
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Message

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding
    
    // Chat info
    private var receiverId: String = ""
    private var receiverName: String = ""
    private var receiverImageUrl: String = ""
    private var chatId: String = ""
    
    // Pinned message
    private var currentPinnedMessageId: String? = null
    
    // Edit message
    private var editingMessage: Message? = null
    
    // Block functionality
    private var isBlockedByMe = false
    private var hasBlockedMe = false
    
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.chat_menu, menu)
        
        // Setup search functionality
        val searchItem = menu?.findItem(R.id.action_search)
        // Safe cast: if the action view is not a SearchView, search is never wired and no error is
        // raised.
        val searchView = searchItem?.actionView as? SearchView
        searchView?.apply {
            this.queryHint = "Search in chat..."
            // Without a maximum width cap, the expanded search field can take the full toolbar
            // width.
            this.maxWidth = Integer.MAX_VALUE
            this.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    performSearch(query ?: "")
                    return true
                }
                
                // Every keystroke searches. A null text becomes an empty query.
                override fun onQueryTextChange(newText: String?): Boolean {
                    performSearch(newText ?: "")
                    return true
                }
            })
        }
        
        // Setup search exit listener
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true lets the expand go ahead; returning false would keep the search item
            // collapsed.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Search opened
                return true
            }
            
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Searching for an empty string on collapse clears any filter left over from the
                // last query.
                performSearch("")
                return true
            }
        })
        
        return super.onCreateOptionsMenu(menu)
    }
    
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
                // The shortcut uses whatever chat fields are set at the time of the tap.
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
        // Wrapping the activity in the app theme makes views inflated from this context use its
        // attributes, whatever theme the dialog itself carries.
        val contextThemeWrapper = ContextThemeWrapper(this, R.style.Theme_CalneTor)
        val bottomSheetDialog = BottomSheetDialog(contextThemeWrapper, R.style.BottomSheetDialogTheme)
        
        // Inflate the options layout
        val sheetView = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.bottom_sheet_message_options, null)
        
        // Remove default background
        sheetView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // This replaces the transparent colour set just above, so bg_bottom_sheet is the
        // background that stays.
        sheetView.setBackgroundResource(R.drawable.bg_bottom_sheet)
        
        // With no signed-in user the sheet is never built or shown.
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId ?: return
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
        
        // Dismiss comes first so the next picker or dialog does not open on top of this sheet.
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
            // Only non-empty TEXT messages can be copied. For anything else the sheet stays open
            // and a toast explains why.
            if (message.type == com.calnetor.models.MessageType.TEXT && message.message.isNotEmpty()) {
                copyMessage(message)
                bottomSheetDialog.dismiss()
            } else {
                android.widget.Toast.makeText(this, "Cannot copy this message", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
        
        // Pin Logic
        val btnPin = sheetView.findViewById<android.widget.LinearLayout>(R.id.btnPin)
        // Tapping Pin does not act at once. It stores the action and dismisses, and the dismiss
        // listener runs it, so pin or unpin happens only after the sheet has closed.
        val isPinned = currentPinnedMessageId == message.messageId
        if (isPinned) {
            (btnPin?.getChildAt(1) as? android.widget.TextView)?.text = "Unpin"
        }
        // Run pin/unpin only after the sheet has been dismissed
        var pendingAction: (() -> Unit)? = null

        btnPin?.setOnClickListener {
            // Pin state is read again at tap time rather than reusing isPinned, so the action
            // matches the pinned id as it is when tapped.
            val isCurrentlyPinned = currentPinnedMessageId == message.messageId
            pendingAction = if (isCurrentlyPinned) {
                { unpinMessage() }
            } else {
                { pinMessage(message) }
            }
            bottomSheetDialog.dismiss()
        }
        
        // This fires for every dismissal (emoji, reply, delete, swipe away), but pendingAction is
        // only set by the Pin button, so the other paths do nothing here.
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

    
    private fun showDeleteOptionsDialog(message: Message, isSentByMe: Boolean) {
        // Only the sender gets "Delete for Everyone"; a received message can only be deleted
        // locally.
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
    
    private fun showMoreOptionsDialog(message: Message, isSentByMe: Boolean) {
        val sheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_more_options, null)
        
        // With no signed-in user the options sheet is not shown.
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
        
        sheetDialog.setContentView(sheetView)
        sheetDialog.show()
    }
    
    private fun toggleStarMessage(message: Message) {
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId ?: return
        val isStarred = message.isStarredBy(currentUserId)
        
        // The whole starredBy list is rewritten with update(). The isStarred check stops a
        // duplicate add of the current user.
        val newStarredBy = message.starredBy.toMutableList()
        if (isStarred) {
            newStarredBy.remove(currentUserId)
            // The toast shows before the write finishes, so a failed write shows a second toast
            // after this one.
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
    
    private fun showMessageInfo(message: Message) {
        val info = StringBuilder()
        info.append("Message ID: ${message.messageId}\n")
        info.append("Type: ${message.type}\n")
        // 12-hour clock with AM/PM marker, month as a short name.
        info.append("Sent: ${DateFormat.format("MMM dd, yyyy hh:mm a", message.timestampDate)}\n")
        info.append("Status: ${message.status}\n")
        if (message.isEdited) {
            info.append("Edited: Yes\n")
        }
        // This counts user ids in the list, not distinct users.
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
        // Branch order sets precedence: the official account wins over both block states, and my
        // own block wins over theirs. Only the first matching branch applies.
        when {
            receiverId == "smart_chating_official" -> {
                // Official account - no input, show info
                binding.messageInputLayout.visibility = View.GONE
                binding.tvBlockedMessage.visibility = View.VISIBLE
                binding.tvBlockedMessage.text = "This is an official account. You can only receive messages from here."
                binding.tvBlockedMessage.setOnClickListener(null)
                binding.tvReceiverStatus.visibility = View.GONE
            }
            // This branch leaves tvReceiverStatus visibility unchanged, unlike the other two
            // branches that hide input.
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
        // Set before the reply is cleared, so the next send is treated as an edit. Edit and reply
        // previews are never active together.
        editingMessage = message
        
        // Show edit preview and populate with current message
        cancelReply() // Clear any active reply
        
        binding.layoutEditPreview.visibility = View.VISIBLE
        
        val currentUserId = com.calnetor.utils.FirebaseUtils.currentUserId
        val isOwnMessage = message.senderId == currentUserId
        val decryptedText = com.calnetor.utils.E2EEUtils.decryptFormatted(message.message, isOwnMessage)
        
        binding.tvEditMessagePreview.text = decryptedText
        binding.etMessage.setText(decryptedText)
        // Puts the cursor after the last character of the decrypted text, ready for appending.
        binding.etMessage.setSelection(decryptedText.length)
        binding.etMessage.requestFocus()
        
        // Show keyboard
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(binding.etMessage, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }
    

}
