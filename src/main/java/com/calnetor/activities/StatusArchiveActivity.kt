/*
 * Lists every status the signed-in user has posted, newest first, and lets them open or delete
 * one. The adapter shares archivedStatuses and takes two callbacks: a tap opens
 * ViewStatusActivity, and the other asks for confirmation before deleting. Loading replaces the
 * list contents and shows or hides the empty layout. Deleting removes the Firestore document first
 * and drops the item from the screen only once that succeeds.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.adapters.StatusArchiveAdapter
import com.calnetor.databinding.ActivityStatusArchiveBinding
import com.calnetor.models.Status
import com.calnetor.utils.FirebaseUtils

class StatusArchiveActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatusArchiveBinding
    private lateinit var archiveAdapter: StatusArchiveAdapter
    private val archivedStatuses = mutableListOf<Status>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatusArchiveBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        loadArchivedStatuses()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupRecyclerView() {
        archiveAdapter = StatusArchiveAdapter(
            archivedStatuses,
            { status ->
                // Open the status in the status viewer
                val intent = Intent(this, ViewStatusActivity::class.java)
                // The viewer takes a list of ids; a one-element list shows just this status.
                intent.putStringArrayListExtra("statusIds", arrayListOf(status.statusId))
                startActivity(intent)
            },
            { status ->
                showDeleteConfirmation(status)
            }
        )
        binding.rvArchive.layoutManager = LinearLayoutManager(this)
        binding.rvArchive.adapter = archiveAdapter
    }

    private fun loadArchivedStatuses() {
        // With no signed-in user nothing is queried, and neither the progress bar nor the empty
        // layout changes.
        val userId = FirebaseUtils.currentUserId ?: return
        binding.progressBar.visibility = View.VISIBLE

        FirebaseUtils.firestore.collection("statuses")
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener { snapshots ->
                binding.progressBar.visibility = View.GONE
                // Clearing first makes a repeated load replace the list rather than append
                // duplicates.
                archivedStatuses.clear()
                // timestampDate.time is in milliseconds, so a status at 2000 sorts before one at
                // 1000.
                val statuses = snapshots.toObjects(Status::class.java)
                // Sort by newest first
                archivedStatuses.addAll(statuses.sortedByDescending { it.timestampDate.time })

                if (archivedStatuses.isEmpty()) {
                    binding.layoutEmpty.visibility = View.VISIBLE
                } else {
                    binding.layoutEmpty.visibility = View.GONE
                }
                // The adapter holds this same list object, so it has to be told after the in-place
                // change.
                archiveAdapter.notifyDataSetChanged()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to load archive", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showDeleteConfirmation(status: Status) {
        AlertDialog.Builder(this)
            .setTitle("Delete Status")
            .setMessage("Are you sure you want to permanently delete this status from your archive?")
            .setPositiveButton("Delete") { _, _ ->
                deleteStatus(status)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun deleteStatus(status: Status) {
        FirebaseUtils.firestore.collection("statuses").document(status.statusId)
            .delete()
            .addOnSuccessListener {
                // The list changes only after the server confirms the delete, so a failed delete
                // leaves the item on screen.
                archivedStatuses.remove(status)
                archiveAdapter.notifyDataSetChanged()
                // The empty layout is only ever shown here, because a delete can only shrink the
                // list.
                if (archivedStatuses.isEmpty()) {
                    binding.layoutEmpty.visibility = View.VISIBLE
                }
                Toast.makeText(this, "Status deleted", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to delete status", Toast.LENGTH_SHORT).show()
            }
    }
}
