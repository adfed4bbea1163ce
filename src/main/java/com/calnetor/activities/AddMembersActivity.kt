/*
 * Adds chosen users to an existing group whose id arrives in the groupId extra, reusing the
 * create-group layout with its next button relabelled. Loading is chained: the group document is
 * fetched first, and only on success are all users fetched and filtered against its member list.
 * That is why loadContacts runs from inside that callback. Selection callbacks from the adapter
 * keep selectedContacts up to date, and the button writes the group's members field back with
 * those uids appended.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.FirebaseNetworkException
import com.calnetor.R
import com.calnetor.adapters.SelectContactsAdapter
import com.calnetor.databinding.ActivityCreateGroupBinding
import com.calnetor.models.Group
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils

class AddMembersActivity : BaseActivity() {

    private lateinit var binding: ActivityCreateGroupBinding
    private lateinit var contactsAdapter: SelectContactsAdapter
    
    private lateinit var groupId: String
    private var group: Group? = null
    private val allContacts = ArrayList<User>()
    private val selectedContacts = ArrayList<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateGroupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // A missing or empty groupId ends the activity at once, before any of the setup below
        // runs.
        groupId = intent.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            finish()
            return
        }

        setupWindowInsets()
        setupToolbar()
        setupRecyclerView()
        loadGroupAndContacts()
        setupClickListeners()
    }

    private fun setupWindowInsets() {
        window.statusBarColor = resources.getColor(R.color.primary, theme)
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Add Members"
        }
    }

    private fun setupRecyclerView() {
        // The adapter receives allContacts itself; loadContacts later refills this same list in
        // place and then notifies the adapter.
        contactsAdapter = SelectContactsAdapter(allContacts,
            onContactSelected = { user, isSelected ->
                if (isSelected) {
                    selectedContacts.add(user)
                } else {
                    // Each deselect removes one matching entry, undoing one earlier add of that
                    // user.
                    selectedContacts.remove(user)
                }
                updateButtonState()
            }
        )
        
        binding.rvContacts.apply {
            layoutManager = LinearLayoutManager(this@AddMembersActivity)
            adapter = contactsAdapter
        }
    }

    private fun loadGroupAndContacts() {
        binding.progressBar.visibility = View.VISIBLE
        
        FirebaseUtils.firestore.collection("groups")
            .document(groupId)
            .get()
            .addOnSuccessListener { groupDoc ->
                group = groupDoc.toObject(Group::class.java)
                // Contacts load only after group is assigned, because the filter in loadContacts
                // reads its members.
                loadContacts()
            }
            .addOnFailureListener { e ->
                binding.progressBar.visibility = View.GONE
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to load group. Please try again."
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
    }
    
    private fun loadContacts() {
        // Without a signed-in user, nothing is queried or listed.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // Reads every document in users and filters on the client.
        FirebaseUtils.firestore.collection("users")
            .get()
            .addOnSuccessListener { documents ->
                binding.progressBar.visibility = View.GONE
                allContacts.clear()
                
                for (doc in documents) {
                    val user = doc.toObject(User::class.java)
                    // Only users that are known not to be members of the loaded group
                    if (user.uid != currentUserId && group?.members?.contains(user.uid) == false) {
                        allContacts.add(user)
                    }
                }
                contactsAdapter.notifyDataSetChanged()
            }
            .addOnFailureListener { e ->
                binding.progressBar.visibility = View.GONE
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to load contacts. Please try again."
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
    }

    private fun setupClickListeners() {
        binding.btnNext.text = "Add Members"
        binding.btnNext.setOnClickListener {
            if (selectedContacts.isEmpty()) {
                Toast.makeText(this, "Please select at least one contact", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            addMembersToGroup()
        }
    }

    private fun addMembersToGroup() {
        // If the group document failed to load or map, group is null and the click does nothing.
        group?.let { currentGroup ->
            val updatedMembers = currentGroup.members.toMutableList()
            selectedContacts.forEach { updatedMembers.add(it.uid) }
            
            binding.progressBar.visibility = View.VISIBLE
            FirebaseUtils.firestore.collection("groups")
                .document(groupId)
                .update("members", updatedMembers)
                .addOnSuccessListener {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "✅ Members added!", Toast.LENGTH_SHORT).show()
                    // The activity closes only after Firestore confirms the update.
                    finish()
                }
                .addOnFailureListener { e ->
                    binding.progressBar.visibility = View.GONE
                    val errorMessage = when (e) {
                        is FirebaseNetworkException -> "Network error. Please check your internet connection."
                        else -> "Failed to add members. Please try again."
                    }
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                }
        }
    }
    
    private fun updateButtonState() {
        // With three users selected the button reads Add (3 members); with none it returns to Add
        // Members.
        binding.btnNext.text = if (selectedContacts.isNotEmpty()) {
            "Add (${selectedContacts.size} members)"
        } else {
            "Add Members"
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Unlike the finish() used in AddContactActivity, this goes through the normal back
        // handling.
        onBackPressed()
        return true
    }
}
