/*
 * Shows contacts as checkable rows and keeps the chosen uids in a set owned by the adapter. Rows
 * read that set when they are bound. Both the row and its checkbox write to the set before
 * reporting the change to onContactSelected, so getSelectedIds reflects every toggle made so far.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ItemSelectContactBinding
import com.calnetor.models.User

class SelectContactsAdapter(
    private val contacts: List<User>,
    initialSelectedIds: List<String> = emptyList(),
    private val onContactSelected: (User, Boolean) -> Unit
) : RecyclerView.Adapter<SelectContactsAdapter.ContactViewHolder>() {

    /**
     * Duplicate initial ids collapse, so [a, a, b] becomes {a, b}, and the set keeps
     * first-insertion order.
     */
    private val selectedContacts = initialSelectedIds.toMutableSet() // Store selected UIDs

    fun getSelectedIds(): List<String> {
        // Returns a copy, so callers cannot change the adapter's selection through it.
        return selectedContacts.toList()
    }

    inner class ContactViewHolder(private val binding: ItemSelectContactBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(user: User) {
            binding.tvUserName.text = user.displayName.ifEmpty { user.phoneNumber }
            binding.tvUserPhone.text = user.phoneNumber
            
            if (user.profileImageUrl.isNotEmpty()) {
                Glide.with(binding.root.context)
                    .load(user.profileImageUrl)
                    .circleCrop()
                    .placeholder(R.drawable.ic_person)
                    .into(binding.ivProfile)
            } else {
                binding.ivProfile.setImageResource(R.drawable.ic_person)
            }
            
            // Restores the check state from the set, since a recycled row may still show the state
            // of another contact.
            binding.checkbox.isChecked = selectedContacts.contains(user.uid)

            binding.root.setOnClickListener {
                // A row tap does not toggle the checkbox by itself, so the new state is computed
                // and applied here.
                val isSelected = !binding.checkbox.isChecked
                binding.checkbox.isChecked = isSelected
                if (isSelected) {
                    selectedContacts.add(user.uid)
                } else {
                    selectedContacts.remove(user.uid)
                }
                onContactSelected(user, isSelected)
            }
            
            binding.checkbox.setOnClickListener {
                // The checkbox has already toggled itself before this listener runs, so isChecked
                // is the new state.
                val isSelected = binding.checkbox.isChecked
                if (isSelected) {
                    selectedContacts.add(user.uid)
                } else {
                    selectedContacts.remove(user.uid)
                }
                onContactSelected(user, isSelected)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val binding = ItemSelectContactBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ContactViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    override fun getItemCount(): Int = contacts.size
}
