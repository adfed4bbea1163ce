/*
 * Lets the user pick contacts for a status privacy list, then returns the chosen user IDs to the
 * caller. The caller supplies the privacy type, which only sets the toolbar title, and any
 * preselected IDs. Contacts load in two Firestore stages: first the "contacts" documents added by
 * the current user, then the matching "users" documents fetched in batches. Results are written
 * into the single contactsList that the adapter also holds. The Done button sends the adapter's
 * selection back with RESULT_OK.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.adapters.SelectContactsAdapter
import com.calnetor.databinding.ActivityStatusPrivacySelectionBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.QuerySnapshot

class StatusPrivacySelectionActivity : AppCompatActivity() {
    private lateinit var binding: ActivityStatusPrivacySelectionBinding
    private lateinit var adapter: SelectContactsAdapter
    private val contactsList = mutableListOf<User>()
    /**
     * Falls back to "ALL_EXCEPT" when the intent has no privacyType extra.
     */
    private var privacyType: String = "ALL_EXCEPT"
    private var initialSelectedIds: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatusPrivacySelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        privacyType = intent.getStringExtra("privacyType") ?: "ALL_EXCEPT"
        // Null when the extra is absent; setupRecyclerView substitutes an empty list.
        initialSelectedIds = intent.getStringArrayListExtra("selectedIds")

        setupToolbar()
        // The adapter is created here, before loadContacts, because the load callbacks call
        // adapter.notifyDataSetChanged and updateSubtitle.
        setupRecyclerView()
        loadContacts()

        binding.fabDone.setOnClickListener {
            val selectedIds = adapter.getSelectedIds()
            val resultIntent = Intent().apply {
                // putStringArrayListExtra requires an ArrayList, so the adapter's selection is
                // copied into one.
                putStringArrayListExtra("selectedIds", ArrayList(selectedIds))
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
        
        // Pull-to-refresh reruns both query stages and replaces the list contents.
        binding.swipeRefresh.setOnRefreshListener { loadContacts() }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = when (privacyType) {
            "ALL_EXCEPT" -> "Exclude Contacts"
            "ONLY_SHARE_WITH" -> "Share with..."
            else -> "Select Contacts"
        }
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupRecyclerView() {
        // The adapter receives the same contactsList instance that loadContacts later clears and
        // refills, so that list must be changed in place rather than reassigned. The callback
        // ignores both arguments and just recounts the selection.
        adapter = SelectContactsAdapter(contactsList, initialSelectedIds ?: emptyList()) { _, _ ->
            updateSubtitle()
        }
        binding.rvContacts.layoutManager = LinearLayoutManager(this)
        binding.rvContacts.adapter = adapter
    }

    private fun loadContacts() {
        // With no signed-in user the load stops here, before the spinner starts.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        binding.swipeRefresh.isRefreshing = true

        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { snapshots ->
                val contactIds = snapshots.documents.mapNotNull { it.getString("userId") }
                
                // With no IDs there is nothing to query, so the spinner stops and the user is
                // told.
                if (contactIds.isEmpty()) {
                    binding.swipeRefresh.isRefreshing = false
                    Toast.makeText(this, "No contacts found", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // Splits the IDs into whereIn queries of at most 10 values each; for example, 23
                // IDs give three queries of 10, 10 and 3.
                val userQueries = contactIds.chunked(10).map { chunk ->
                    FirebaseUtils.firestore.collection("users")
                        .whereIn("uid", chunk)
                        .get()
                }
                // whenAllSuccess fails if any single batch fails, so the list is updated with all
                // batches or not at all.
                Tasks.whenAllSuccess<QuerySnapshot>(userQueries)
                    .addOnSuccessListener { userSnapshots ->
                        val users = userSnapshots.flatMap { it.toObjects(User::class.java) }
                        contactsList.clear()
                        // Batches are merged and sorted by displayName; clearing first stops a
                        // refresh from adding duplicates.
                        contactsList.addAll(users.sortedBy { it.displayName })
                        adapter.notifyDataSetChanged()
                        updateSubtitle()
                        binding.swipeRefresh.isRefreshing = false
                    }
                    .addOnFailureListener {
                        binding.swipeRefresh.isRefreshing = false
                        Toast.makeText(this, "Failed to load users", Toast.LENGTH_SHORT).show()
                    }
            }
            .addOnFailureListener {
                binding.swipeRefresh.isRefreshing = false
                Toast.makeText(this, "Failed to load contacts", Toast.LENGTH_SHORT).show()
            }
    }

    private fun updateSubtitle() {
        val count = adapter.getSelectedIds().size
        // Shows, for example, "3 selected"; this runs after each load and on every selection
        // change.
        supportActionBar?.subtitle = "$count selected"
    }
}
