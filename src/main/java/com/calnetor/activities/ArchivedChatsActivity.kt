/*
 * Shows the chats and groups the signed-in user has archived, keeps them live from Firestore, and
 * lets the user search or unarchive them. Two snapshot listeners watch chats and groups whose
 * archivedBy array holds the user ID, and each rebuilds only its own kind of item inside
 * masterItemsList. Chat titles and images need a further users lookup per chat. Every change flows
 * through filterAndDisplay, which copies matching entries into filteredItemsList, the list given
 * to UnifiedChatAdapter. Unarchiving removes the user from archivedBy, after which the listeners
 * drop the item.
 */
package com.calnetor.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.R
import com.calnetor.adapters.UnifiedChatAdapter
import com.calnetor.databinding.ActivityMainBinding
import com.calnetor.models.Chat
import com.calnetor.models.ChatItem
import com.calnetor.models.Group
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils

class ArchivedChatsActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    private var chatsListener: ListenerRegistration? = null
    /**
     * Counts chat snapshots. Each user lookup remembers the value from its own snapshot, so
     * results that arrive after a newer snapshot are discarded.
     */
    private var chatsSnapshotGeneration = 0
    private var groupsListener: ListenerRegistration? = null

    private lateinit var unifiedAdapter: UnifiedChatAdapter
    /**
     * Holds every loaded item of both kinds, sorted by lastMessageTime; filteredItemsList is
     * rebuilt from it and is what the adapter shows.
     */
    private val masterItemsList = mutableListOf<ChatItem>()
    private val filteredItemsList = mutableListOf<ChatItem>()

    /**
     * Kept between updates so that listener-driven redraws reapply the current search instead of
     * showing every item.
     */
    private var currentSearchQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the main screen's binding for its toolbar, list and swipe-refresh layout.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Archived Chats"

        // Hide elements from MainActivity that don't make sense here
        binding.fabNewChat.hide()
        binding.bottomNavigation.visibility = android.view.View.GONE

        setupRecyclerView()
        setupSwipeRefresh()
        
        loadArchivedChatsAndGroups()
    }

    private fun setupSwipeRefresh() {
        // A pull re-registers both listeners rather than fetching once; the spinner is stopped by
        // the next filterAndDisplay call.
        binding.swipeRefreshMain.setOnRefreshListener {
            loadArchivedChatsAndGroups()
        }
    }

    private fun setupRecyclerView() {
        // Empty online and unviewed sets are passed, since this screen tracks neither. A long
        // press opens the unarchive dialog, and the archived-header callback does nothing.
        unifiedAdapter = UnifiedChatAdapter(
            items = filteredItemsList,
            onlineUsers = emptySet(),
            unviewedUsers = emptySet(),
            onChatClick = { itemData ->
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("userId", itemData.otherUserId)
                intent.putExtra("chatId", itemData.id)
                startActivity(intent)
            },
            onGroupClick = { groupData ->
                val intent = Intent(this, GroupChatActivity::class.java)
                intent.putExtra("groupId", groupData.id)
                intent.putExtra("groupName", groupData.title)
                startActivity(intent)
            },
            onProfileClick = { itemData ->
                if (itemData is ChatItem.ChatItemData) {
                    val intent = Intent(this, ViewUserProfileActivity::class.java)
                    intent.putExtra("userId", itemData.otherUserId)
                    startActivity(intent)
                } else if (itemData is ChatItem.GroupItemData) {
                    val intent = Intent(this, ViewGroupProfileActivity::class.java)
                    intent.putExtra("groupId", itemData.id)
                    startActivity(intent)
                }
            },
            onItemLongClick = { itemData -> showUnarchiveDialog(itemData) },
            onArchivedHeaderClick = { }
        )

        binding.recyclerViewMain.apply {
            layoutManager = LinearLayoutManager(this@ArchivedChatsActivity)
            adapter = unifiedAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.archived_menu, menu)
        val searchItem = menu?.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                currentSearchQuery = newText ?: ""
                filterAndDisplay()
                return true
            }
        })
        return true
    }

    private fun filterAndDisplay() {
        // Matching is a case-insensitive substring test on the title: a query of ann matches
        // Joanna, and an empty query keeps everything.
        val query = currentSearchQuery.lowercase()
        filteredItemsList.clear()
        if (query.isEmpty()) {
            filteredItemsList.addAll(masterItemsList)
        } else {
            val filtered = masterItemsList.filter {
                it.title.lowercase().contains(query)
            }
            filteredItemsList.addAll(filtered)
        }
        unifiedAdapter.notifyDataSetChanged()
        binding.swipeRefreshMain.isRefreshing = false
    }

    private fun loadArchivedChatsAndGroups() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // Remove existing listeners
        chatsListener?.remove()
        groupsListener?.remove()

        // Load archived chats
        chatsListener = FirebaseUtils.getFirestore().collection("chats")
            .whereArrayContains("archivedBy", currentUserId)
            .addSnapshotListener { snapshots, e ->
                masterItemsList.removeAll { it is ChatItem.ChatItemData }
                // Example: snapshot 1 sets generation 1 and starts lookups. If snapshot 2 arrives
                // first, it clears the chat items and sets 2. The lookups from snapshot 1 then
                // finish with 1 != 2 and are dropped instead of adding duplicates.
                val generation = ++chatsSnapshotGeneration
                // Redrawn before any lookup returns, so chat entries vanish until their users
                // documents arrive and are then added back one at a time.
                filterAndDisplay()
                snapshots?.documents?.forEach { doc ->
                    val chat = doc.toObject(Chat::class.java)
                    chat?.let {
                        // The other participant is the first ID not equal to the current user; a
                        // chat with no such ID is skipped.
                        val otherUserId = it.participants.find { p -> p != currentUserId }
                        if (otherUserId != null) {
                            FirebaseUtils.getFirestore().collection("users").document(otherUserId).get()
                                .addOnSuccessListener { userDoc ->
                                    val otherUser = userDoc.toObject(User::class.java)
                                    if (otherUser != null && generation == chatsSnapshotGeneration) {
                                        val item = ChatItem.ChatItemData(
                                            id = it.chatId,
                                            title = otherUser.displayName,
                                            lastMessage = it.lastMessage,
                                            lastMessageTime = it.lastMessageDate,
                                            imageUrl = otherUser.profileImageUrl,
                                            isArchived = true, // already filtered for true
                                            isPinned = false,
                                            chat = it,
                                            otherUserId = otherUserId
                                        )
                                        masterItemsList.add(item)
                                        // Each arrival re-sorts the whole master list and redraws,
                                        // since lookups finish in any order.
                                        sortAndNotify()
                                    }
                                }
                        }
                    }
                }
            }

        // Load archived groups
        groupsListener = FirebaseUtils.getFirestore().collection("groups")
            .whereArrayContains("archivedBy", currentUserId)
            .addSnapshotListener { snapshots, e ->
                masterItemsList.removeAll { it is ChatItem.GroupItemData }
                // Group items are built straight from each snapshot with no further reads, so this
                // listener needs no generation check.
                filterAndDisplay()
                snapshots?.documents?.forEach { doc ->
                    val group = doc.toObject(Group::class.java)
                    group?.let {
                        val item = ChatItem.GroupItemData(
                            id = it.groupId,
                            title = it.groupName,
                            lastMessage = it.lastMessage,
                            lastMessageTime = it.lastMessageDate,
                            imageUrl = it.groupImageUrl,
                            isArchived = true, // already filtered
                            isPinned = false,
                            group = it,
                            memberCount = it.memberCount
                        )
                        masterItemsList.add(item)
                        sortAndNotify()
                    }
                }
            }
    }

    private fun sortAndNotify() {
        // Sorted newest first by lastMessageTime before filtering, so the filtered view keeps the
        // same order.
        masterItemsList.sortByDescending { it.lastMessageTime }
        filterAndDisplay()
    }

    private fun showUnarchiveDialog(item: ChatItem) {
        val options = arrayOf<CharSequence>("Unarchive Chat")
        AlertDialog.Builder(this)
            .setItems(options) { _, _ ->
                unarchiveChat(item)
            }
            .show()
    }

    /**
     * The item type picks the collection: a ChatItemData lives in chats, and anything else in
     * groups. arrayRemove takes only this user out of archivedBy. The archived query then no
     * longer matches, and the next snapshot drops the item.
     */
    private fun unarchiveChat(item: ChatItem) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val collection = if (item is ChatItem.ChatItemData) "chats" else "groups"
        FirebaseUtils.getFirestore().collection(collection).document(item.id)
            .update("archivedBy", FieldValue.arrayRemove(currentUserId))
            .addOnSuccessListener {
                Toast.makeText(this, "Chat unarchived", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Both listeners are detached here so neither keeps updating this activity's lists after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        chatsListener?.remove()
        groupsListener?.remove()
    }
}
