/*
 * Binds user status groups into grid cards with a preview image, a profile avatar, a progress ring
 * and a count badge. A group whose userId is "ADD_STATUS" becomes a create-status card built from
 * the profile image only. Every other group is previewed by its most recent status. Comparing
 * against currentUserId decides both whether a group counts as the user's own and which statuses
 * count as viewed. Tapping a card calls onAddStatusClick when there is nothing to view, and
 * onGroupClick otherwise.
 */
package com.calnetor.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemStatusGridBinding
import com.calnetor.models.UserStatusGroup

/**
 * The list is read as given and there is no method to replace it, so a changed list needs a new
 * adapter.
 */
class StatusAdapter(
    private val statusGroups: List<UserStatusGroup>,
    private val currentUserId: String,
    private val onGroupClick: (UserStatusGroup) -> Unit,
    private val onAddStatusClick: () -> Unit
) : RecyclerView.Adapter<StatusAdapter.StatusGridViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusGridViewHolder {
        val binding = ItemStatusGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StatusGridViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StatusGridViewHolder, position: Int) {
        holder.bind(statusGroups[position])
    }

    override fun getItemCount(): Int = statusGroups.size

    inner class StatusGridViewHolder(private val binding: ItemStatusGridBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(group: UserStatusGroup) {
            // This sentinel group returns early, so none of the latest-status, ring-count or badge
            // logic below runs for it.
            if (group.userId == "ADD_STATUS") {
                binding.tvUserName.text = "Create Status"
                
                // For the add status card, the profile image is used as the preview background
                if (group.userImage.isNotEmpty()) {
                    Glide.with(binding.root.context).load(group.userImage).centerCrop().placeholder(R.drawable.bg_whatsapp_doodle).into(binding.ivStatusPreview)
                } else {
                    binding.ivStatusPreview.setImageResource(R.drawable.bg_whatsapp_doodle)
                }
                
                binding.ivAddStatus.visibility = View.VISIBLE
                
                // Just load profile image into the little profile placeholder
                if (group.userImage.isNotEmpty()) {
                    Glide.with(binding.root.context).load(group.userImage).circleCrop().placeholder(R.drawable.ic_person).into(binding.ivProfile)
                } else {
                    binding.ivProfile.setImageResource(R.drawable.ic_person)
                }
                
                // Zero total, zero viewed and false are passed so the ring carries no counts for
                // the create card.
                binding.statusCircle.setStatusInfo(0, 0, false)
                binding.tvStatusCount.visibility = View.GONE


                binding.root.setOnClickListener { onAddStatusClick() }
                return
            }

            val isMyStatus = group.userId == currentUserId
            // The latest status is the one with the largest timestamp, for example 300 out of 100,
            // 300 and 200. It is null when the group has no statuses, and that null drives both
            // the label and the click target below.
            val latestStatus = group.statuses.maxByOrNull { it.timestamp }
            // Own group with statuses shows "My Status", own group with none shows "Create
            // Status", and anyone else's shows their userName.
            binding.tvUserName.text = if (isMyStatus) (if (latestStatus != null) "My Status" else "Create Status") else group.userName

            if (latestStatus != null) {
                // A TEXT status has no image, so the drawable is cleared and the stored colour
                // string is painted as the background; any other type loads imageUrl through
                // Glide.
                if (latestStatus.statusType == "TEXT") {
                    binding.ivStatusPreview.setImageResource(0)
                    binding.ivStatusPreview.setBackgroundColor(Color.parseColor(latestStatus.backgroundColor))
                } else {
                    Glide.with(binding.root.context).load(latestStatus.imageUrl).placeholder(R.drawable.bg_whatsapp_doodle).into(binding.ivStatusPreview)
                }
                binding.ivAddStatus.visibility = View.GONE
            } else if (isMyStatus) {
                // If no status, use profile image as the full preview background
                if (group.userImage.isNotEmpty()) {
                    Glide.with(binding.root.context).load(group.userImage).centerCrop().placeholder(R.drawable.bg_whatsapp_doodle).into(binding.ivStatusPreview)
                } else {
                    binding.ivStatusPreview.setImageResource(R.drawable.bg_whatsapp_doodle)
                }
                binding.ivAddStatus.visibility = View.VISIBLE
            }

            if (group.userImage.isNotEmpty()) {
                Glide.with(binding.root.context).load(group.userImage).circleCrop().placeholder(R.drawable.ic_person).into(binding.ivProfile)
            } else {
                binding.ivProfile.setImageResource(R.drawable.ic_person)
            }

            val totalCount = group.statuses.size
            // A status counts as viewed when its viewedBy contains the current user, so 3 statuses
            // with 2 seen give setStatusInfo(3, 2, false) for a friend.
            val viewedCount = group.statuses.count { it.viewedBy.contains(currentUserId) }
            binding.statusCircle.setStatusInfo(totalCount, viewedCount, isMyStatus)

            // The badge appears only for other users with more than one status: 1 status hides it,
            // 3 shows "3", and own groups never show it.
            if (totalCount > 1 && !isMyStatus) {
                binding.tvStatusCount.visibility = View.VISIBLE
                binding.tvStatusCount.text = "$totalCount"
            } else {
                binding.tvStatusCount.visibility = View.GONE
            }


            // The listener is set again on every bind, so a recycled card calls back with its
            // current group.
            binding.root.setOnClickListener {
                // With no status of my own yet, a click starts creating one
                if (isMyStatus && latestStatus == null) {
                    onAddStatusClick()
                } else {
                    onGroupClick(group)
                }
            }
        }
    }
}
