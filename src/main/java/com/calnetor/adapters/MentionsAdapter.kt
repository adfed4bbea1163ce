/*
 * Shows users as tappable rows, each with display name, @username and a round avatar, and reports
 * a tap on a row through onUserClick. updateUsers swaps the whole list held in a mutable field,
 * and onBindViewHolder passes the user at each position to MentionViewHolder.bind.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemMentionBinding
import com.calnetor.models.User

class MentionsAdapter(
    private var users: List<User>,
    private val onUserClick: (User) -> Unit
) : RecyclerView.Adapter<MentionsAdapter.MentionViewHolder>() {

    inner class MentionViewHolder(
        private val binding: ItemMentionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(user: User) {
            binding.tvUserName.text = user.displayName
            // An empty username shows the fixed text "No username" instead of a bare "@", while
            // "abc" shows as "@abc".
            binding.tvUserUsername.text = if (user.username.isNotEmpty()) "@${user.username}" else "No username"

            // Load profile image
            Glide.with(itemView.context)
                .load(user.profileImageUrl)
                .placeholder(R.drawable.ic_person)
                .circleCrop()
                .into(binding.ivUserAvatar)

            // Set click listener
            itemView.setOnClickListener {
                // The listener is set again on every bind, so a recycled row reports the user it
                // was last bound to.
                onUserClick(user)
            }
        }
    }

    fun updateUsers(newUsers: List<User>) {
        users = newUsers
        // Changing the reference alone would not redraw anything; this call makes RecyclerView
        // query getItemCount again and rebind every row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionViewHolder {
        val binding = ItemMentionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MentionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount(): Int = users.size
}
