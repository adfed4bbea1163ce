/*
 * Shows the messages the signed-in user has starred across every chat they take part in. onCreate
 * sets up the toolbar, then binds the list view to starredMessagesList, then starts loading. The
 * adapter must exist first, because results are added straight into that same list and the adapter
 * is then told to refresh. Loading fetches the chats whose participants include the user, then
 * queries each chat's messages starred by that user. It counts finished queries so finishLoading
 * runs once, after the last reply, whether that reply succeeded or failed.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.adapters.MessagesAdapter
import com.calnetor.databinding.ActivityStarredMessagesBinding
import com.calnetor.models.Message
import com.calnetor.utils.FirebaseUtils

class StarredMessagesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStarredMessagesBinding
    private val starredMessagesList = mutableListOf<Message>()
    private lateinit var messagesAdapter: MessagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStarredMessagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        loadStarredMessages()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Starred Messages"
    }

    private fun setupRecyclerView() {
        // A missing user id becomes an empty string here, but loadStarredMessages returns early in
        // that case, so the list stays empty and neither the progress bar nor the empty state is
        // shown.
        val currentUserId = FirebaseUtils.currentUserId ?: ""
        messagesAdapter = MessagesAdapter(
            starredMessagesList,
            currentUserId,
            false,
            null,
            this,
            true
        )
        binding.recyclerViewStarred.apply {
            layoutManager = LinearLayoutManager(this@StarredMessagesActivity)
            adapter = messagesAdapter
        }
    }

    private fun loadStarredMessages() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        binding.progressBar.visibility = View.VISIBLE
        binding.tvEmptyState.visibility = View.GONE

        // Load the user's chats, then the messages in each chat that the user starred
        FirebaseUtils.firestore.collection("chats")
            .whereArrayContains("participants", currentUserId)
            .get()
            .addOnSuccessListener { chats ->
                var processedChats = 0
                // totalChats fixes how many per-chat replies to wait for; with zero chats no inner
                // query would ever call finishLoading, hence the early empty state below.
                val totalChats = chats.size()

                if (totalChats == 0) {
                    showEmptyState()
                    return@addOnSuccessListener
                }

                for (chat in chats) {
                    val chatId = chat.id
                    FirebaseUtils.firestore.collection("chats").document(chatId)
                        .collection("messages")
                        .whereArrayContains("starredBy", currentUserId)
                        .get()
                        .addOnSuccessListener { messages ->
                            for (doc in messages) {
                                val msg = doc.toObject(Message::class.java)
                                // Skips a message whose messageId is already in the list, so a
                                // message seen twice is added once; each check scans the whole
                                // list.
                                if (starredMessagesList.none { it.messageId == msg.messageId }) {
                                    starredMessagesList.add(msg)
                                }
                            }
                            // Callbacks run one at a time, so this counter reaches totalChats
                            // exactly once, on whichever reply arrives last.
                            processedChats++
                            if (processedChats == totalChats) {
                                finishLoading()
                            }
                        }
                        .addOnFailureListener {
                            // A failed chat still counts as processed; otherwise one failure would
                            // leave the spinner up forever. With 3 chats and one failing, the
                            // count still reaches 3 and the other two chats' messages are shown.
                            processedChats++
                            if (processedChats == totalChats) {
                                finishLoading()
                            }
                        }
                }
            }
            .addOnFailureListener {
                // Failing to read the chat list shows the same text as having no starred messages.
                showEmptyState()
            }
    }

    private fun finishLoading() {
        binding.progressBar.visibility = View.GONE
        if (starredMessagesList.isEmpty()) {
            showEmptyState()
        } else {
            // Sorting waits until every chat has replied, since replies arrive in any order; the
            // newest timestampDate comes first.
            starredMessagesList.sortByDescending { it.timestampDate }
            messagesAdapter.notifyDataSetChanged()
        }
    }

    private fun showEmptyState() {
        binding.progressBar.visibility = View.GONE
        binding.tvEmptyState.visibility = View.VISIBLE
        binding.tvEmptyState.text = "No starred messages yet\n\nLong press on any message and tap\n⭐ Star to save it here"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
