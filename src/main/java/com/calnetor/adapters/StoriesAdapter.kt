/*
 * Renders story circles for the current user and for friends, including the ring, note bubble and
 * click targets. A friend circle also subscribes to that friend's "status" node in the Firebase
 * Realtime Database to show or hide an online dot. Each holder keeps at most one reference and
 * listener pair. bind drops the old pair before creating a new one, and the holder's attach-state
 * callback removes the listener when the row leaves the window and re-adds it when the row
 * returns. updateItems swaps the whole list, which rebinds every visible row and so re-creates
 * their listeners.
 */
package com.calnetor.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calnetor.R
import com.calnetor.databinding.ItemStoryCircleBinding
import com.calnetor.models.StoryCircleItem

class StoriesAdapter(
    private var items: List<StoryCircleItem>,
    private val onMyStoryClick: () -> Unit,
    private val onPostNoteClick: () -> Unit,
    private val onFriendStoryClick: (StoryCircleItem.FriendStory) -> Unit,
    private val onFriendNoteClick: (StoryCircleItem.FriendStory) -> Unit
) : RecyclerView.Adapter<StoriesAdapter.StoryViewHolder>() {

    /**
     * notifyDataSetChanged rebinds all visible rows, so each friend row drops and re-registers its
     * database listener.
     */
    fun updateItems(newItems: List<StoryCircleItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val binding = ItemStoryCircleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class StoryViewHolder(private val binding: ItemStoryCircleBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * statusRef and statusListener are set and cleared together, and both are non-null only
         * while the holder is bound to a FriendStory.
         */
        private var statusRef: com.google.firebase.database.DatabaseReference? = null
        private var statusListener: ValueEventListener? = null

        /**
         * The callback is registered once per holder. On detach it removes the listener so
         * off-screen rows stop receiving updates, and on attach it re-adds it. With both fields
         * null, as after a MyStory bind, it does nothing.
         */
        init {
            binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) { statusListener?.let { statusRef?.addValueEventListener(it) } }
                override fun onViewDetachedFromWindow(v: View) { statusListener?.let { statusRef?.removeEventListener(it) } }
            })
        }

        fun bind(item: StoryCircleItem) {
            // Clean up previous listener
            if (statusRef != null && statusListener != null) {
                statusRef?.removeEventListener(statusListener!!)
                statusRef = null
                statusListener = null
            }

            if (item is StoryCircleItem.MyStory) {
                binding.tvUserName.text = "Create story"
                binding.viewOnlineIndicator.visibility = View.GONE
                binding.ivAddStory.visibility = View.VISIBLE
                
                // The note card stays visible for the user's own circle either way. A missing or
                // empty note shows "+" as the entry point for onPostNoteClick.
                if (item.note != null && item.note.text.isNotEmpty()) {
                    binding.cardNote.visibility = View.VISIBLE
                    binding.tvNote.text = item.note.text
                } else {
                    binding.cardNote.visibility = View.VISIBLE
                    binding.tvNote.text = "+"
                }


                Glide.with(binding.root.context).load(item.userImage).circleCrop().placeholder(R.drawable.ic_person).into(binding.ivUserImage)
                // A 6-pixel white ring marks an active story of the user's own, and a width of 0
                // hides it.
                binding.ivUserImage.strokeWidth = if (item.hasActiveStory) 6f else 0f
                binding.ivUserImage.strokeColor = android.content.res.ColorStateList.valueOf(Color.WHITE)
                
                binding.root.setOnClickListener { onMyStoryClick() }
                binding.cardNote.setOnClickListener { onPostNoteClick() }
            } else if (item is StoryCircleItem.FriendStory) {
                // Only the first space-separated word is shown, so "Ana Maria Lopez" becomes
                // "Ana".
                binding.tvUserName.text = item.userName.split(" ").firstOrNull() ?: item.userName
                
                // Online Status Listener
                statusRef = com.calnetor.utils.FirebaseUtils.database.getReference("status").child(item.userId)
                statusListener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // A missing isOnline child yields null, which is treated as offline.
                        val isOnline = snapshot.child("isOnline").getValue(Boolean::class.java) ?: false
                        if (isOnline) {
                            binding.viewOnlineIndicator.visibility = View.VISIBLE
                        } else {
                            binding.viewOnlineIndicator.visibility = View.GONE
                        }
                    }
                    // A cancelled read is ignored, so the dot keeps whatever state it last had.
                    override fun onCancelled(error: DatabaseError) {}
                }
                // Stays attached while this row is in the window, until this holder is bound again.
                if (binding.root.isAttachedToWindow) statusRef?.addValueEventListener(statusListener!!)

                binding.ivAddStory.visibility = View.GONE
                
                // Show text note if there is one
                if (item.note != null && item.note.text.isNotEmpty()) {
                    binding.cardNote.visibility = View.VISIBLE
                    binding.tvNote.text = item.note.text
                } else {
                    binding.cardNote.visibility = View.GONE
                }
                
                Glide.with(binding.root.context).load(item.userImage).circleCrop().placeholder(R.drawable.ic_person).into(binding.ivUserImage)
                
                // Any status IDs give a ring, white while something is unviewed and translucent
                // once everything has been seen. No IDs removes the ring.
                if (item.statusIds.isNotEmpty()) {
                    // Always show ring if they have stories
                    binding.ivUserImage.strokeWidth = 6f
                    
                    if (item.hasUnviewedStatus) {
                        // White ring for unviewed status
                        binding.ivUserImage.strokeColor = android.content.res.ColorStateList.valueOf(Color.WHITE)
                    } else {
                        // Faded ring for fully-viewed status
                        binding.ivUserImage.strokeColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#80FFFFFF"))
                    }
                } else {
                    binding.ivUserImage.strokeWidth = 0f
                }

                // The whole circle and the note card lead to separate callbacks, both receiving
                // the bound item.
                binding.root.setOnClickListener { onFriendStoryClick(item) }
                binding.cardNote.setOnClickListener { onFriendNoteClick(item) }
            }
        }
    }
}
