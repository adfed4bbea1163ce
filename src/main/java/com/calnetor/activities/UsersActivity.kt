/*
 * Loads the signed-in user's contacts, then their blocks, then every user document from Firestore,
 * each read starting only after the previous one succeeds, and keeps the sorted result in
 * allUsers. applyFilter is the one place the visible list changes: tab switches, search edits and
 * finished loads all call it, and it rebuilds shownUsers from allUsers, the selected tab, the
 * search text and the mode. A tap either opens a profile or, in block mode, asks for confirmation,
 * writes a blocks record and closes the screen once that write succeeds.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.R
import com.calnetor.adapters.UsersAdapter
import com.calnetor.databinding.ActivityUsersBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.tabs.TabLayout

/**
 * Lists users, with a Contacts tab and an All tab, and a search in the toolbar. Started with
 * mode "select_to_block", a tap blocks the user picked and closes the screen; otherwise a tap
 * opens the user's profile.
 */
class UsersActivity : BaseActivity() {

    private lateinit var binding: ActivityUsersBinding
    private lateinit var adapter: UsersAdapter
    /**
     * The adapter was given this exact list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val shownUsers = mutableListOf<User>()
    /**
     * Every user except the signed-in one, sorted by lowercased display name; it is replaced as a
     * whole on each successful load.
     */
    private var allUsers: List<User> = emptyList()
    /**
     * Contact user ids, empty until the first load succeeds, so until then the Contacts tab shows
     * nobody.
     */
    private var contactIds: Set<String> = emptySet()
    /**
     * Ids this user has already blocked; they are read only in block mode.
     */
    private var blockedIds: Set<String> = emptySet()
    /**
     * Trimmed search text; an empty string matches every user.
     */
    private var searchQuery: String = ""
    private var mode: String? = null

    companion object {
        private const val MODE_SELECT_TO_BLOCK = "select_to_block"
        /**
         * Contacts is the first tab added in onCreate, so it sits at position 0 and All at
         * position 1.
         */
        private const val TAB_CONTACTS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mode = intent.getStringExtra("mode")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = if (mode == MODE_SELECT_TO_BLOCK) "Select contact to block" else "Users"

        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Contacts"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("All"))
        // Adding the first tab to an empty TabLayout selects it, so the screen opens on Contacts;
        // the listener is attached after that, so the initial selection does not run a filter
        // before any data exists.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) = applyFilter()
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Long clicks get an empty handler and do nothing on this screen.
        adapter = UsersAdapter(
            shownUsers,
            onUserClick = { user -> onUserPicked(user) },
            onUserLongClick = { }
        )
        binding.recyclerViewUsers.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewUsers.adapter = adapter

        // Pull-to-refresh reruns the whole chain of three reads.
        binding.swipeRefreshUsers.setOnRefreshListener { loadUsers() }
        loadUsers()
    }

    /**
     * Any failure stops the chain through onLoadFailed. contactIds and blockedIds are assigned as
     * soon as their own reads finish, so a failure later in the chain leaves them updated while
     * allUsers keeps the previous list.
     */
    private fun loadUsers() {
        val currentUserId = FirebaseUtils.getCurrentUserId()
        // With no signed-in user nothing is queried, and the spinner is turned off so a
        // pull-to-refresh does not keep spinning.
        if (currentUserId == null) {
            binding.swipeRefreshUsers.isRefreshing = false
            return
        }
        binding.swipeRefreshUsers.isRefreshing = true
        val firestore = FirebaseUtils.getFirestore()

        // Contacts and blocks are read first, so the lists below can be filtered by them.
        firestore.collection("contacts").whereEqualTo("addedByUserId", currentUserId).get()
            .addOnSuccessListener { contactDocs ->
                contactIds = contactDocs.documents.mapNotNull { it.getString("userId") }.toSet()
                firestore.collection("blocks").whereEqualTo("blockedBy", currentUserId).get()
                    .addOnSuccessListener { blockDocs ->
                        blockedIds = blockDocs.documents.mapNotNull { it.getString("blockedUser") }.toSet()
                        firestore.collection("users").get()
                            .addOnSuccessListener { userDocs ->
                                binding.swipeRefreshUsers.isRefreshing = false
                                // Documents that cannot be mapped are dropped, and a user with an
                                // empty uid takes the document id, so the self-filter and the
                                // contact and block lookups all compare ids. Sorting on lowercase
                                // puts "Alice" before "bob".
                                allUsers = userDocs.documents.mapNotNull { doc ->
                                    doc.toObject(User::class.java)?.also { if (it.uid.isEmpty()) it.uid = doc.id }
                                }.filter { it.uid != currentUserId }
                                    .sortedBy { it.displayName.lowercase() }
                                applyFilter()
                            }
                            .addOnFailureListener { onLoadFailed() }
                    }
                    .addOnFailureListener { onLoadFailed() }
            }
            .addOnFailureListener { onLoadFailed() }
    }

    private fun onLoadFailed() {
        binding.swipeRefreshUsers.isRefreshing = false
        Toast.makeText(this, "Failed to load users", Toast.LENGTH_SHORT).show()
    }

    /**
     * A user is kept only if every test passes: on the Contacts tab the id must be in contactIds;
     * in block mode it must not be in blockedIds; with a query, the display name or username must
     * contain it ignoring case, or the phone number must contain it exactly. For example, "ann"
     * matches "Joanna", and "555" matches "+1 555 0100".
     */
    private fun applyFilter() {
        val onlyContacts = binding.tabLayout.selectedTabPosition == TAB_CONTACTS
        val filtered = allUsers.filter { user ->
            (!onlyContacts || user.uid in contactIds) &&
                // Someone already blocked is not offered again.
                (mode != MODE_SELECT_TO_BLOCK || user.uid !in blockedIds) &&
                (searchQuery.isEmpty() ||
                    user.displayName.contains(searchQuery, ignoreCase = true) ||
                    user.username.contains(searchQuery, ignoreCase = true) ||
                    user.phoneNumber.contains(searchQuery))
        }
        // notifyDataSetChanged redraws every row, because the list is rebuilt as a whole rather
        // than changed item by item.
        shownUsers.clear()
        shownUsers.addAll(filtered)
        adapter.notifyDataSetChanged()
    }

    private fun onUserPicked(user: User) {
        if (mode == MODE_SELECT_TO_BLOCK) {
            AlertDialog.Builder(this)
                .setTitle("Block ${user.displayName}?")
                .setMessage("Blocked contacts will no longer be able to call you or send you messages.")
                .setPositiveButton("Block") { _, _ -> blockUser(user) }
                .setNegativeButton("Cancel", null)
                .show()
        } else {
            val intent = Intent(this, ViewUserProfileActivity::class.java)
            intent.putExtra("userId", user.uid)
            startActivity(intent)
        }
    }

    private fun blockUser(user: User) {
        // Without a signed-in user the confirmed block does nothing.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Same record the profile screen writes, which the blocked list and chats read.
        val blockData = hashMapOf(
            "blockedBy" to currentUserId,
            "blockedUser" to user.uid,
            "timestamp" to System.currentTimeMillis()
        )
        // The screen closes only after the write succeeds; on failure it stays open with the list
        // unchanged.
        FirebaseUtils.getFirestore().collection("blocks").add(blockData)
            .addOnSuccessListener {
                Toast.makeText(this, "User blocked", Toast.LENGTH_SHORT).show()
                finish()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to block user", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.users_menu, menu)
        // The as? cast gives null when the item or its action view is missing or is not a
        // SearchView, and then no search listener is set.
        val searchView = menu?.findItem(R.id.action_search)?.actionView as? SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already runs on every change of the text.
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                searchQuery = newText?.trim() ?: ""
                applyFilter()
                return true
            }
        })
        // The menu's other items belong to the new-chat screen.
        menu?.findItem(R.id.action_add_contact)?.isVisible = false
        listOf(R.id.action_create_group, R.id.action_status, R.id.action_my_groups, R.id.action_nearby).forEach { menu?.findItem(it)?.isVisible = false }
        return true
    }

    /**
     * Up closes this screen instead of navigating to a parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
