/*
 * Shows the signed-in user's blocked contacts as a live list and lets them unblock someone or open
 * a picker to block more. A Firestore snapshot listener on the blocks collection yields the
 * blocked user ids. fetchUserDetails resolves those ids into User records in batches and publishes
 * them through the blockedUsers list it shares with the adapter. Unblocking deletes the matching
 * block documents, and the same listener then refreshes the list. The listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.adapters.BlockedUsersAdapter
import com.calnetor.databinding.ActivityBlockedUsersBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.ListenerRegistration

class BlockedUsersActivity : BaseActivity() {
    private lateinit var binding: ActivityBlockedUsersBinding
    private lateinit var adapter: BlockedUsersAdapter
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, then passed to
     * updateUsers.
     */
    private val blockedUsers = mutableListOf<User>()
    /**
     * Kept so the registration can be removed before re-registering and when the activity is
     * destroyed.
     */
    private var blocksListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlockedUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        loadBlockedUsers()

        binding.fabAddBlocked.setOnClickListener {
            val intent = Intent(this, UsersActivity::class.java)
            // The "mode" extra asks UsersActivity to pick someone to block; new blocks appear here
            // through the snapshot listener rather than an activity result.
            intent.putExtra("mode", "select_to_block")
            startActivity(intent)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Blocked contacts"
    }

    private fun setupRecyclerView() {
        adapter = BlockedUsersAdapter(blockedUsers,
            onUnblockClick = { user ->
                showUnblockDialog(user)
            },
            onUserClick = { user ->
                val intent = Intent(this, ViewUserProfileActivity::class.java)
                intent.putExtra("userId", user.uid)
                startActivity(intent)
            }
        )
        binding.rvBlockedUsers.layoutManager = LinearLayoutManager(this)
        binding.rvBlockedUsers.adapter = adapter
    }

    private fun loadBlockedUsers() {
        // With no signed-in user this returns before the progress bar is shown, so nothing loads.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        binding.progressBar.visibility = View.VISIBLE

        // Drops any earlier registration so a repeat call does not stack two listeners on the same
        // query.
        blocksListener?.remove()
        blocksListener = FirebaseUtils.getFirestore().collection("blocks")
            .whereEqualTo("blockedBy", currentUserId)
            .addSnapshotListener { snapshots, error ->
                binding.progressBar.visibility = View.GONE
                if (error != null) {
                    Toast.makeText(this, "Error loading blocked users", Toast.LENGTH_SHORT).show()
                    return@addSnapshotListener
                }

                if (snapshots != null && !snapshots.isEmpty) {
                    binding.layoutEmpty.visibility = View.GONE
                    // A block document without a blockedUser field maps to an empty id, so the
                    // subtitle counts block documents, not users actually found.
                    val blockedIds = snapshots.documents.map { it.getString("blockedUser") ?: "" }
                    supportActionBar?.subtitle = "${blockedIds.size} contacts"
                    fetchUserDetails(blockedIds)
                } else {
                    blockedUsers.clear()
                    adapter.updateUsers(blockedUsers)
                    binding.layoutEmpty.visibility = View.VISIBLE
                    supportActionBar?.subtitle = "0 contacts"
                }
            }
    }

    private fun fetchUserDetails(ids: List<String>) {
        if (ids.isEmpty()) {
            blockedUsers.clear()
            adapter.updateUsers(blockedUsers)
            return
        }
        
        // Users are queried in chunks of 10 ids per whereIn query
        val chunks = ids.chunked(10)
        val tempUsers = mutableListOf<User>()
        // Counts finished chunks, whether they succeeded or failed. The list is published only
        // when every chunk has answered, so a failed chunk just leaves its users out.
        var processedChunks = 0

        chunks.forEach { chunk ->
            FirebaseUtils.getFirestore().collection("users")
                .whereIn("uid", chunk)
                .get()
                .addOnSuccessListener {
                    tempUsers.addAll(it.toObjects(User::class.java))
                    processedChunks++
                    if (processedChunks == chunks.size) {
                        blockedUsers.clear()
                        // Chunk results arrive in any order and are appended as they come, so they
                        // are sorted by displayName before display.
                        blockedUsers.addAll(tempUsers.sortedBy { it.displayName })
                        adapter.updateUsers(blockedUsers)
                    }
                }
                .addOnFailureListener {
                    // A failure still advances the counter; otherwise the final publish would
                    // never run.
                    processedChunks++
                    if (processedChunks == chunks.size) {
                        blockedUsers.clear()
                        blockedUsers.addAll(tempUsers.sortedBy { it.displayName })
                        adapter.updateUsers(blockedUsers)
                    }
                }
        }
    }

    private fun showUnblockDialog(user: User) {
        AlertDialog.Builder(this)
            .setTitle("Unblock ${user.displayName}?")
            .setMessage("They will be able to see your status, call you and send you messages.")
            .setPositiveButton("Unblock") { _, _ ->
                unblockUser(user.uid)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun unblockUser(targetUserId: String) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("blocks")
            .whereEqualTo("blockedBy", currentUserId)
            .whereEqualTo("blockedUser", targetUserId)
            .get()
            .addOnSuccessListener {
                // Every matching document is deleted, which also covers several block documents
                // for the same pair.
                for (doc in it) {
                    doc.reference.delete()
                }
                Toast.makeText(this, "User unblocked", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onDestroy() {
        // Stops snapshot callbacks from touching views after the activity is gone.
        blocksListener?.remove()
        blocksListener = null
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like Back and finishes this screen.
        onBackPressed()
        return true
    }
}
