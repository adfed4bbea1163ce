package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.calnetor.R
import com.calnetor.databinding.ItemArchivedHeaderBinding
import com.calnetor.databinding.ItemChatBinding
import com.calnetor.databinding.ItemGroupBinding
import com.calnetor.models.ChatItem
import com.calnetor.utils.E2EEUtils
import com.calnetor.utils.FirebaseUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UnifiedChatAdapter(
    private var items: List<ChatItem>,
    private val usersWithStatus: Set<String> = emptySet(),
    private val unviewedUsers: Set<String> = emptySet(),
    private val onlineUsers: Set<String> = emptySet(),
    private val onChatClick: (ChatItem.ChatItemData) -> Unit,
    private val onGroupClick: (ChatItem.GroupItemData) -> Unit,
    private val onProfileClick: (ChatItem) -> Unit,
    private val onItemLongClick: (ChatItem) -> Unit,
    private val onArchivedHeaderClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_CHAT = 0
        private const val VIEW_TYPE_GROUP = 1
        private const val VIEW_TYPE_ARCHIVED_HEADER = 2
    }

    fun updateItems(newItems: List<ChatItem>) {
        val diffCallback = ChatItemDiffCallback(items, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        items = newItems.toList()  // Keep a copy rather than the caller's list
        diffResult.dispatchUpdatesTo(this)
    }

    private class ChatItemDiffCallback(
        private val oldList: List<ChatItem>,
        private val newList: List<ChatItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ChatItem.ChatItemData -> VIEW_TYPE_CHAT
            is ChatItem.GroupItemData -> VIEW_TYPE_GROUP
            is ChatItem.ArchivedHeader -> VIEW_TYPE_ARCHIVED_HEADER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CHAT -> {
                val binding = ItemChatBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ChatViewHolder(binding)
            }
            VIEW_TYPE_GROUP -> {
                val binding = ItemGroupBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                GroupViewHolder(binding)
            }
            VIEW_TYPE_ARCHIVED_HEADER -> {
                val binding = ItemArchivedHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ArchivedHeaderViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ChatItem.ChatItemData -> (holder as ChatViewHolder).bind(item)
            is ChatItem.GroupItemData -> (holder as GroupViewHolder).bind(item)
            is ChatItem.ArchivedHeader -> (holder as ArchivedHeaderViewHolder).bind(item)
        }
    }

    override fun getItemCount() = items.size

    inner class ChatViewHolder(val binding: ItemChatBinding) : RecyclerView.ViewHolder(binding.root) {
        // Online status listener of the bound user, removed when the holder is bound again or
        // leaves the window, and added again when it comes back
        private var statusListener: ValueEventListener? = null
        private var statusRef: DatabaseReference? = null

        init {
            binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) { statusListener?.let { statusRef?.addValueEventListener(it) } }
                override fun onViewDetachedFromWindow(v: View) { statusListener?.let { statusRef?.removeEventListener(it) } }
            })
        }
        
        fun bind(chatItem: ChatItem.ChatItemData) {
            binding.tvUserName.text = chatItem.title
            binding.tvLastMessage.text = decryptSummary(chatItem.lastMessage, chatItem.chat.lastMessageSenderId)
            binding.tvTime.text = formatTime(chatItem.lastMessageTime)

            // Load profile image or show the app icon for the official account
            if (chatItem.otherUserId == "smart_chating_official") {
                Glide.with(binding.root.context)
                    .load(R.mipmap.ic_launcher)
                    .circleCrop()
                    .into(binding.ivUserImage)
            } else if (chatItem.imageUrl.isNotEmpty()) {
                Glide.with(binding.root.context)
                    .load(chatItem.imageUrl)
                    .circleCrop()
                    .placeholder(R.drawable.ic_person)
                    .into(binding.ivUserImage)
            } else {
                binding.ivUserImage.setImageResource(R.drawable.ic_person)
            }

            val isUnviewed = chatItem.hasUnviewedStatus || unviewedUsers.contains(chatItem.otherUserId)
            val hasAnyStatus = chatItem.hasStory || usersWithStatus.contains(chatItem.otherUserId)
            
            if (isUnviewed) {
                // Unviewed status ring
                binding.ivUserImage.setBorderColor(binding.root.context.resources.getColor(R.color.status_ring, null))
                binding.ivUserImage.setBorderWidth(6)
            } else if (hasAnyStatus) {
                // Viewed status ring
                binding.ivUserImage.setBorderColor(binding.root.context.resources.getColor(R.color.status_viewed, null))
                binding.ivUserImage.setBorderWidth(6)
            } else {
                // No Ring
                binding.ivUserImage.setBorderWidth(0)
            }

            // Remove old listener before adding new one
            statusRef?.let { ref ->
                statusListener?.let { listener ->
                    ref.removeEventListener(listener)
                    statusRef = null
                    statusListener = null
                }
            }
            
            // Online Status
            if (chatItem.otherUserId.isNotEmpty() && chatItem.otherUserId != "smart_chating_official") {
                val newStatusRef = FirebaseUtils.database.getReference("status").child(chatItem.otherUserId)
                statusRef = newStatusRef
                statusListener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val isOnline = snapshot.child("isOnline").getValue(Boolean::class.java) ?: false
                        if (isOnline) {
                            binding.viewOnlineIndicator.visibility = View.VISIBLE
                        } else {
                            binding.viewOnlineIndicator.visibility = View.GONE
                        }
                    }
                    override fun onCancelled(error: DatabaseError) {}
                }
                if (binding.root.isAttachedToWindow) newStatusRef.addValueEventListener(statusListener!!)
            } else {
                binding.viewOnlineIndicator.visibility = View.GONE
            }

            binding.ivUserImage.setOnClickListener {
                onProfileClick(chatItem)
            }

            binding.root.setOnClickListener {
                onChatClick(chatItem)
            }

            val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
            val totalUnread = chatItem.chat.unreadCount[currentUserId] ?: 0L
            val missedCalls = chatItem.chat.missedCallCount[currentUserId] ?: 0L
            
            // Displayed unread count excludes missed calls, never below zero
            val displayMessageCount = (totalUnread - missedCalls).coerceAtLeast(0L)

            if (displayMessageCount > 0) {
                binding.tvUnreadCount.text = displayMessageCount.toString()
                binding.tvUnreadCount.visibility = View.VISIBLE
                binding.tvTime.setTextColor(binding.root.context.getColor(R.color.primary))
                binding.tvUserName.setTypeface(null, android.graphics.Typeface.BOLD)
                binding.tvUserName.setTextColor(binding.root.context.getColor(R.color.text_primary))
                binding.tvLastMessage.setTypeface(null, android.graphics.Typeface.BOLD)
                binding.tvLastMessage.setTextColor(binding.root.context.getColor(R.color.text_primary))
            } else {
                binding.tvUnreadCount.visibility = View.GONE
                binding.tvTime.setTextColor(binding.root.context.getColor(R.color.text_secondary))
                binding.tvUserName.setTypeface(null, android.graphics.Typeface.BOLD)
                binding.tvUserName.setTextColor(binding.root.context.getColor(R.color.text_primary))
                binding.tvLastMessage.setTypeface(null, android.graphics.Typeface.NORMAL)
                binding.tvLastMessage.setTextColor(binding.root.context.getColor(R.color.text_secondary))
            }

            // Missed call counter
            if (missedCalls > 0) {
                binding.tvMissedCallCount.text = missedCalls.toString()
                binding.tvMissedCallCount.visibility = View.VISIBLE
            } else {
                binding.tvMissedCallCount.visibility = View.GONE
            }

            if (chatItem.otherUserId == "smart_chating_official") {
                binding.ivVerifiedBadge.visibility = View.VISIBLE
            } else {
                binding.ivVerifiedBadge.visibility = View.GONE
            }

            binding.ivPinIcon.visibility = if (chatItem.isPinned) View.VISIBLE else View.GONE

            binding.root.setOnLongClickListener {
                onItemLongClick(chatItem)
                true
            }
        }
    }

    private fun decryptSummary(text: String, senderId: String): String {
        if (!text.startsWith("E2EE:::")) return text
        val parts = text.split(":::")
        if (parts.size < 3) return text
        
        val receiverEnc = parts[1]
        val senderEnc = parts[2]
        
        val myId = FirebaseUtils.getCurrentUserId() ?: ""
        return if (senderId == myId) {
            if (senderEnc.isNotEmpty()) E2EEUtils.decrypt(senderEnc) ?: "🔒 Encrypted Message"
            else "🔒 Encrypted Message"
        } else {
            E2EEUtils.decrypt(receiverEnc) ?: "🔒 Encrypted Message"
        }
    }

    inner class GroupViewHolder(private val binding: ItemGroupBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(groupItem: ChatItem.GroupItemData) {
            binding.tvGroupName.text = groupItem.title
            binding.tvLastMessage.text = groupItem.lastMessage
            binding.tvMemberCount.text = "${groupItem.memberCount} members"
            binding.tvTime.text = formatTime(groupItem.lastMessageTime)

            // Load group image
            if (groupItem.imageUrl.isNotEmpty()) {
                Glide.with(binding.root.context)
                    .load(groupItem.imageUrl)
                    .circleCrop()
                    .placeholder(R.drawable.ic_person)
                    .into(binding.ivGroupImage)
            } else {
                binding.ivGroupImage.setImageResource(R.drawable.ic_person)
            }

            binding.ivPinIcon.visibility = if (groupItem.isPinned) View.VISIBLE else View.GONE

            binding.ivGroupImage.setOnClickListener {
                onProfileClick(groupItem)
            }

            // Click listener
            binding.root.setOnClickListener {
                onGroupClick(groupItem)
            }

            binding.root.setOnLongClickListener {
                onItemLongClick(groupItem)
                true
            }
        }
    }

    inner class ArchivedHeaderViewHolder(private val binding: ItemArchivedHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(header: ChatItem.ArchivedHeader) {
            binding.tvArchivedCount.text = header.count.toString()
            
            binding.root.setOnClickListener {
                onArchivedHeaderClick()
            }
        }
    }

    private fun formatTime(timestamp: Date): String {
        val now = System.currentTimeMillis()
        val time = timestamp.time

        val diff = now - time

        return when {
            diff < 60 * 1000 -> "Just now"
            diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}m ago"
            diff < 24 * 60 * 60 * 1000 -> {
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                sdf.format(timestamp)
            }
            else -> {
                val sdf = SimpleDateFormat("MMM dd", Locale.getDefault())
                sdf.format(timestamp)
            }
        }
    }
}
