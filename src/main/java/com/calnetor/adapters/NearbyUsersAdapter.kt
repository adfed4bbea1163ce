/*
 * Renders nearby users as rows with name, bio, distance, last-seen text and avatar, plus a wave
 * button, and sends row taps and wave taps to two separate callbacks. The distance and last-seen
 * strings come from NearbyUser's own formatting methods. updateUsers replaces the whole list and
 * triggers a full rebind, and onBindViewHolder passes each position's user to
 * NearbyUserViewHolder.bind.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemNearbyUserBinding
import com.calnetor.models.NearbyUser

class NearbyUsersAdapter(
    private var users: List<NearbyUser>,
    private val onUserClick: (NearbyUser) -> Unit,
    private val onWaveClick: (NearbyUser) -> Unit
) : RecyclerView.Adapter<NearbyUsersAdapter.NearbyUserViewHolder>() {

    inner class NearbyUserViewHolder(
        private val binding: ItemNearbyUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(user: NearbyUser) {
            // Set user info
            binding.tvUserName.text = user.displayName.ifEmpty { user.username }
            // An empty bio falls back to a fixed greeting so the text is never blank, just as an
            // empty display name falls back to the username above.
            binding.tvBio.text = user.bio.ifEmpty { "Hey there! I'm using CalneTor" }
            binding.tvDistance.text = user.getFormattedDistance()
            binding.tvLastSeen.text = "Last seen ${user.getLastSeenText()}"
            
            // Load profile image
            if (user.profileImageUrl.isNotEmpty()) {
                // Glide fills the image asynchronously with a circular crop and shows
                // default_profile while it loads.
                Glide.with(binding.root.context)
                    .load(user.profileImageUrl)
                    .placeholder(R.drawable.default_profile)
                    .circleCrop()
                    .into(binding.ivProfileImage)
            } else {
                // With no URL the placeholder drawable is set directly instead of starting a load.
                binding.ivProfileImage.setImageResource(R.drawable.default_profile)
            }

            // Set click listeners
            binding.root.setOnClickListener { onUserClick(user) }
            // Both listeners capture the user of this bind, so rebinding a recycled row points
            // them at the new user.
            binding.btnWave.setOnClickListener { onWaveClick(user) }
        }
    }

    fun updateUsers(newUsers: List<NearbyUser>) {
        users = newUsers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearbyUserViewHolder {
        val binding = ItemNearbyUserBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NearbyUserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NearbyUserViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount(): Int = users.size
}
