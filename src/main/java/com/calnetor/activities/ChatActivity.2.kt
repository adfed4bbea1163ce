package com.calnetor.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FieldValue
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityChatBinding
import com.calnetor.models.Message
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.E2EEUtils
import com.calnetor.utils.FirebaseUtils

class ChatActivity : BaseActivity() {

    private lateinit var binding: ActivityChatBinding

    private var chatId = ""

    private val messagesList = mutableListOf<Message>()
    private lateinit var messagesAdapter: MessagesAdapter

    private var isSelectionMode = false
    private val selectedMessages = mutableSetOf<String>()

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
            // mutableSetOf keeps insertion order, so this is the earliest selected message still
            // in the set.
            if (firstMessageId != null) {
                val message = messagesList.firstOrNull { it.messageId == firstMessageId }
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

    private fun enterSelectionMode() {
        isSelectionMode = true
        binding.toolbar.visibility = View.GONE
        binding.toolbarSelection.visibility = View.VISIBLE
        updateSelectionCount()
    }

    private fun exitSelectionMode() {
        isSelectionMode = false
        selectedMessages.clear()
        binding.toolbar.visibility = View.VISIBLE
        binding.toolbarSelection.visibility = View.GONE
        // Full redraw so no message still shows as selected.
        messagesAdapter.notifyDataSetChanged()
    }

    private fun updateSelectionCount() {
        binding.tvSelectionCount.text = selectedMessages.size.toString()
    }

    fun toggleMessageSelection(messageId: String) {
        if (selectedMessages.contains(messageId)) {
            selectedMessages.remove(messageId)
            // Deselecting the last message leaves selection mode, which also clears the set and
            // redraws the list.
            if (selectedMessages.isEmpty()) {
                exitSelectionMode()
            } else {
                updateSelectionCount()
            }
        } else {
            selectedMessages.add(messageId)
            // The first selection switches the toolbars; later ones only update the count.
            if (!isSelectionMode) {
                enterSelectionMode()
            }
            updateSelectionCount()
        }
        messagesAdapter.notifyDataSetChanged()
    }

    fun isMessageSelected(messageId: String): Boolean {
        return selectedMessages.contains(messageId)
    }

    private fun deleteSelectedMessages() {
        // Count is taken before the dialog opens, so the title reflects the selection at that
        // moment.
        val count = selectedMessages.size
        AlertDialog.Builder(this)
            .setTitle("Delete $count message(s)?")
            .setMessage("Are you sure you want to delete these messages for you?")
            .setPositiveButton("Delete") { _, _ ->
                // Delete each selected message (for me only)
                selectedMessages.forEach { messageId ->
                    val message = messagesList.find { it.messageId == messageId }
                    // An id with no matching message in messagesList is skipped.
                    message?.let { deleteForMe(it) }
                }
                
                // Called after the loop because it clears selectedMessages; clearing first would
                // delete nothing.
                exitSelectionMode()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun starSelectedMessages() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        if (chatId.isEmpty()) return
        
        val messagesToStar = messagesList.filter { selectedMessages.contains(it.messageId) }
        // One action for the whole selection: star all if any selected message lacks the current
        // user's star, otherwise unstar all. For example, 2 starred and 1 unstarred stars all 3.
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
                    // Only messages not yet starred get an update, so a star is never re-added,
                    // and a mixed selection ends fully starred.
                    batch.update(messageRef, "starredBy", FieldValue.arrayUnion(currentUserId))
                }
            } else {
                // Unstar all selected messages
                batch.update(messageRef, "starredBy", FieldValue.arrayRemove(currentUserId))
            }
        }
        
        // The batch applies every update together or none, and selection mode ends only on success
        // so the user can retry after a failure.
        batch.commit()
            .addOnSuccessListener {
                val action = if (shouldStar) "Starred" else "Unstarred"
                // The count is every selected message, including ones already in the target state.
                Toast.makeText(this, "$action ${messagesToStar.size} message(s)", Toast.LENGTH_SHORT).show()
                exitSelectionMode()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update star status", Toast.LENGTH_SHORT).show()
            }
    }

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
                                // contacts and contactNames are only appended here, together, so
                                // the index `which` from the dialog points at the same user in
                                // both lists.
                                contacts.add(user)
                                val displayName = user.displayName
                                // Name shown in the dialog: the contact's custom name, else the
                                // user's display name, else the phone number.
                                val name = when {
                                    customName.isNotEmpty() -> customName
                                    displayName.isNotEmpty() -> displayName
                                    else -> user.phoneNumber
                                }
                                contactNames.add(name)
                            }
                            
                            // Success and failure both increment this counter, so the dialog opens
                            // only after the last user fetch returns, in whatever order the
                            // fetches finish.
                            loadedCount++
                            if (loadedCount == totalContacts) {
                                // All contacts loaded, show dialog
                                if (contacts.isEmpty()) {
                                    Toast.makeText(this, "No contacts found", Toast.LENGTH_SHORT).show()
                                    return@addOnSuccessListener
                                }
                                
                                val selectedContacts = mutableListOf<User>()
                                // All contacts start unchecked, matching the empty
                                // selectedContacts list.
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
                            // A failed fetch still counts toward the total so the counter can
                            // reach it; that contact is just left out.
                            loadedCount++
                            if (loadedCount == totalContacts && contacts.isEmpty()) {
                                // Nothing to show
                            }
                        }
                }
            }
    }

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
                        // "Pin" is offered only when exactly one message is selected, so first()
                        // is that message.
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

    private fun copySelectedMessages() {
        // Only TEXT messages are copied; other selected types are silently skipped. Copy order
        // follows messagesList, not selection order.
        val messagesToCopy = messagesList.filter { selectedMessages.contains(it.messageId) && it.type == MessageType.TEXT }
        if (messagesToCopy.isEmpty()) {
            Toast.makeText(this, "No text messages selected", Toast.LENGTH_SHORT).show()
            return
        }
        
        val currentUserId = FirebaseUtils.getCurrentUserId()
        // Messages are separated by a blank line.
        val clipboardText = messagesToCopy.joinToString("\n\n") {
            // The second argument tells decryption whether the current user sent the message.
            E2EEUtils.decryptFormatted(it.message, it.senderId == currentUserId)
        }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("messages", clipboardText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
        exitSelectionMode()
    }

}
