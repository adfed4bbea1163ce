/*
 * Lists blocked users, each with name, status and a circular avatar, and forwards taps to two
 * callbacks: the unblock button to one, the rest of the row to the other. The whole list is
 * replaced through updateUsers, which redraws every row because no per-item changes are worked
 * out.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemBlockedUserBinding
import com.calnetor.models.User

class BlockedUsersAdapter(
    private var users: List<User>,
    private val onUnblockClick: (User) -> Unit,
    private val onUserClick: (User) -> Unit
) : RecyclerView.Adapter<BlockedUsersAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemBlockedUserBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * All views and listeners are set again on each bind, so a recycled row always acts on the
         * user it now shows.
         */
        fun bind(user: User) {
            binding.tvUserName.text = user.displayName
            binding.tvUserStatus.text = user.status

            Glide.with(binding.root.context)
                .load(user.profileImageUrl)
                .placeholder(R.drawable.ic_person)
                .circleCrop()
                .into(binding.ivUserAvatar)

            // The button handles its own tap, so unblocking does not also fire the row's user
            // click.
            binding.btnUnblock.setOnClickListener { onUnblockClick(user) }
            binding.root.setOnClickListener { onUserClick(user) }
        }
    }

    fun updateUsers(newUsers: List<User>) {
        this.users = newUsers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemBlockedUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount() = users.size
}
