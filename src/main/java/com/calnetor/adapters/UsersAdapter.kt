/*
 * Lists users in a RecyclerView with one ItemUserBinding row each, showing a name, status,
 * verified badge, admin label and a round profile image loaded by Glide. Taps and long presses
 * pass the row's user to the two caller callbacks. setAdminIds feeds the admin label, which
 * changes on screen only after the caller notifies the adapter.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemUserBinding
import com.calnetor.models.User

/**
 * Reads the caller's list on every bind, so the caller changes it in place and notifies. Users
 * whose uid is in the admin ids get the admin label.
 */
class UsersAdapter(
    private val users: List<User>,
    private val onUserClick: (User) -> Unit,
    private val onUserLongClick: (User) -> Unit
) : RecyclerView.Adapter<UsersAdapter.ViewHolder>() {

    /**
     * This is kept as a set so each bind checks membership directly, and duplicates in the given
     * list collapse. It is empty until setAdminIds runs, so no row shows the admin label before
     * then.
     */
    private var adminIds: Set<String> = emptySet()

    /**
     * Only stores the ids; the caller notifies when the rows should be redrawn.
     */
    fun setAdminIds(ids: List<String>) {
        adminIds = ids.toSet()
    }

    inner class ViewHolder(val binding: ItemUserBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(user: User) {
            // The name falls back from displayName to username and then to phoneNumber, each step
            // taken only when the earlier value is empty.
            binding.tvUserName.text = user.displayName.ifEmpty { user.username.ifEmpty { user.phoneNumber } }
            binding.tvUserStatus.text = user.status
            binding.ivVerifiedBadge.visibility = if (user.isVerified) View.VISIBLE else View.GONE
            binding.tvAdminLabel.visibility = if (user.uid in adminIds) View.VISIBLE else View.GONE

            Glide.with(binding.root.context)
                .load(user.profileImageUrl)
                .placeholder(R.drawable.ic_person)
                .circleCrop()
                .into(binding.ivUserImage)

            binding.root.setOnClickListener { onUserClick(user) }
            binding.root.setOnLongClickListener {
                onUserLongClick(user)
                // Returning true consumes the long press, so the normal click listener does not
                // also fire when the finger lifts.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount() = users.size
}
