/*
 * Lists saved accounts, each row showing a name, a fixed login hint and an avatar loaded with
 * Glide. Tapping a row reports the account to onAccountClick. A popup menu behind the more button
 * reports it to onRemoveClick. The caller replaces the whole list through updateList.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemSavedAccountBinding
import com.calnetor.models.ManagedAccount

class SavedAccountsAdapter(
    private var accounts: List<ManagedAccount>,
    private val onAccountClick: (ManagedAccount) -> Unit,
    private val onRemoveClick: (ManagedAccount) -> Unit
) : RecyclerView.Adapter<SavedAccountsAdapter.AccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val binding = ItemSavedAccountBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AccountViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = accounts[position]
        holder.bind(account)
    }

    override fun getItemCount(): Int = accounts.size

    fun updateList(newAccounts: List<ManagedAccount>) {
        accounts = newAccounts
        // Rebinds every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    inner class AccountViewHolder(private val binding: ItemSavedAccountBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(account: ManagedAccount) {
            // An empty display name shows as User.
            binding.tvUserName.text = account.displayName.ifEmpty { "User" }
            binding.tvNotificationStatus.text = "\u2022 Click to login"
            
            if (account.profileImageUrl.isNotEmpty()) {
                Glide.with(binding.root.context)
                    .load(account.profileImageUrl)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .into(binding.ivAvatar)
            } else {
                binding.ivAvatar.setImageResource(R.drawable.ic_person)
            }
            
            // Listeners are reattached on each bind so a recycled row reports the account it now
            // shows.
            binding.root.setOnClickListener { onAccountClick(account) }
            binding.btnMore.setOnClickListener { view ->
                showPopupMenu(view, account)
            }
        }

        private fun showPopupMenu(view: View, account: ManagedAccount) {
            val popup = PopupMenu(view.context, view)
            popup.menu.add("Remove account")
            popup.setOnMenuItemClickListener { item ->
                if (item.title == "Remove account") {
                    onRemoveClick(account)
                    true
                } else false
            }
            popup.show()
        }
    }
}
