/*
 * Lets the user pick contacts and groups and writes a separate copy of one message into each
 * recipient's Firestore message collection. The content comes either from intent extras set by the
 * caller or from a text/plain ACTION_SEND share. onCreate builds the lists, then loadData fetches
 * contacts in batches and only afterwards loads groups. Both adapters hold the same selection
 * lists the activity edits, and every click goes through a callback that updates those lists and
 * rebuilds the chip row in updateSelectedUI. forwardMessage starts one write per recipient, and a
 * shared counter closes the screen once every write has reported back.
 */
package com.calnetor.activities

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseNetworkException
import com.calnetor.R
import com.calnetor.databinding.ActivityForwardMessageBinding
import com.calnetor.databinding.ItemForwardContactBinding
import com.calnetor.databinding.ItemSelectedContactChipBinding
import com.calnetor.models.Chat
import com.calnetor.models.Group
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.util.Date
import java.util.UUID

class ForwardMessageActivity : AppCompatActivity() {

    private lateinit var binding: ActivityForwardMessageBinding
    private lateinit var contactsAdapter: ForwardContactAdapter
    private lateinit var groupsAdapter: ForwardGroupAdapter

    private var messageToForward: Message? = null
    /**
     * The content fields are set once in onCreate and then copied into every forwarded Message. An
     * absent extra leaves an empty string or 0 in place.
     */
    private var messageText: String = ""
    /**
     * This must equal a MessageType constant name, because forwardMessage passes it to
     * MessageType.valueOf and getMessagePreview switches on the same string.
     */
    private var messageType: String = "TEXT"
    private var messageImageUrl: String = ""
    private var messageAudioUrl: String = ""
    private var messageAudioDuration: Int = 0

    /**
     * The adapters first receive these very list instances, so the in-place addAll plus
     * notifyDataSetChanged in the loaders shows new data directly. That holds until a search swaps
     * in filtered copies.
     */
    private val allContacts = mutableListOf<User>()
    private val allGroups = mutableListOf<Group>()
    /**
     * The adapters hold these same instances, so the selection overlays read them directly.
     * Membership and removal rely on the models' equals.
     */
    private val selectedContacts = mutableListOf<User>()
    private val selectedGroups = mutableListOf<Group>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForwardMessageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Handle External Share Intent
        if (intent.action == Intent.ACTION_SEND) {
            // A system share takes its content from the standard share extras. Any other launch
            // reads the named extras that the in-app caller supplies.
            handleExternalShareIntent()
        } else {
            messageText = intent.getStringExtra("messageText") ?: ""
            messageType = intent.getStringExtra("messageType") ?: "TEXT"
            messageImageUrl = intent.getStringExtra("messageImageUrl") ?: ""
            messageAudioUrl = intent.getStringExtra("messageAudioUrl") ?: ""
            messageAudioDuration = intent.getIntExtra("messageAudioDuration", 0)
        }

        // setupRecyclerViews must run before setupSearch and loadData, because the search watcher
        // and the load callbacks both use the lateinit adapters.
        setupToolbar()
        setupRecyclerViews()
        setupSearch()
        loadData()

        binding.fabForward.setOnClickListener {
            forwardMessage()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        // No up arrow is shown, but a navigation click still closes the screen without forwarding
        // anything.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupRecyclerViews() {
        // Contacts Adapter
        contactsAdapter = ForwardContactAdapter(allContacts, selectedContacts) { user, isSelected ->
            if (isSelected) selectedContacts.add(user) else selectedContacts.remove(user)
            // The view holder computes isSelected as the opposite of the current membership. The
            // list is changed first, then the chips, the button and the overlays are redrawn from
            // it.
            updateSelectedUI()
        }
        binding.rvContacts.layoutManager = LinearLayoutManager(this)
        binding.rvContacts.adapter = contactsAdapter

        // Groups Adapter
        groupsAdapter = ForwardGroupAdapter(allGroups, selectedGroups) { group, isSelected ->
            if (isSelected) selectedGroups.add(group) else selectedGroups.remove(group)
            updateSelectedUI()
        }
        binding.rvGroups.layoutManager = LinearLayoutManager(this)
        binding.rvGroups.adapter = groupsAdapter
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any error shown on the search field is cleared on each keystroke.
                binding.etSearch.error = null 
            }
            override fun afterTextChanged(s: Editable?) {
                filterResults(s.toString())
            }
        })
    }

    /**
     * An empty query restores the shared full lists. Otherwise, contacts match a case-insensitive
     * name substring or a case-sensitive phone substring, and groups match by name only. For
     * example, "ann" matches "Joanne" and "555" matches "+1555123". The filtered results are new
     * lists, so data loaded later appears only once the query changes.
     */
    private fun filterResults(query: String) {
        if (query.isEmpty()) {
            contactsAdapter.updateList(allContacts)
            groupsAdapter.updateList(allGroups)
        } else {
            val filteredContacts = allContacts.filter { 
                it.displayName.contains(query, ignoreCase = true) || it.phoneNumber.contains(query) 
            }
            val filteredGroups = allGroups.filter { 
                it.groupName.contains(query, ignoreCase = true) 
            }
            contactsAdapter.updateList(filteredContacts)
            groupsAdapter.updateList(filteredGroups)
        }
    }

    private fun loadData() {
        binding.progressBar.visibility = View.VISIBLE
        // Without a signed-in user, no contacts or groups are requested.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        // Load Contacts
        FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { snapshots ->
                val contactIds = snapshots.documents.mapNotNull { it.getString("userId") }
                // With no contact documents there are no users to look up, so loading goes
                // straight to groups.
                if (contactIds.isEmpty()) {
                    binding.progressBar.visibility = View.GONE
                    loadGroups(currentUserId)
                    return@addOnSuccessListener
                }

                // Batch load users
                val batches = contactIds.chunked(10)
                // This counts finished batch queries, whether they succeeded or failed. The
                // completion callbacks run one at a time on the main thread, so the increment and
                // the comparison stay consistent.
                var completedBatches = 0
                
                batches.forEach { batch ->
                    FirebaseUtils.getFirestore().collection("users")
                        .whereIn("uid", batch)
                        .get()
                        .addOnCompleteListener { task ->
                            val users = if (!task.isSuccessful) emptyList<User>() else task.result.toObjects(User::class.java)
                                .filter { it.uid != "smart_chating_official" }
                            allContacts.addAll(users)
                            completedBatches++
                            if (completedBatches == batches.size) {
                                // Sorting waits for the last batch because batches can finish in
                                // any order and append in that order.
                                if (allContacts.size > 1) allContacts.sortBy { it.displayName }
                                contactsAdapter.notifyDataSetChanged()
                                binding.progressBar.visibility = View.GONE
                                // Groups are requested only at this point, so the empty-state
                                // check in loadGroups sees the final contact count.
                                if (allContacts.isEmpty()) binding.tvContactsHeader.visibility = View.GONE
                                
                                // After contacts are loaded, load groups
                                loadGroups(currentUserId)
                            }
                        }
                }
            }
            .addOnFailureListener { e ->
                binding.progressBar.visibility = View.GONE
                // A network exception gets its own message, and every other failure gets a generic
                // retry message.
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to load contacts. Please try again."
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * This loads the groups whose members array contains the current user. It replaces allGroups
     * with them, sorted by name.
     */
    private fun loadGroups(currentUserId: String) {
        FirebaseUtils.getFirestore().collection("groups")
            .whereArrayContains("members", currentUserId)
            .get()
            .addOnSuccessListener { documents ->
                allGroups.clear()
                val groups = documents.mapNotNull { it.toObject(Group::class.java) }
                allGroups.addAll(groups.sortedBy { it.groupName })
                groupsAdapter.notifyDataSetChanged()
                
                if (allGroups.isEmpty()) {
                    binding.tvGroupsHeader.visibility = View.GONE
                }

                // The empty state appears only when both lists came back empty. This depends on
                // contacts having finished loading first.
                if (allContacts.isEmpty() && allGroups.isEmpty()) {
                    binding.emptyState.visibility = View.VISIBLE
                }
            }
    }

    /**
     * The forward button label and the chip row are rebuilt from scratch on every call. For
     * example, 2 contacts and 1 group give "Forward (3)" and three chips, with contact chips
     * first.
     */
    private fun updateSelectedUI() {
        val totalSelected = selectedContacts.size + selectedGroups.size
        
        if (totalSelected > 0) {
            binding.fabForward.visibility = View.VISIBLE
            binding.fabForward.text = "Forward ($totalSelected)"
        } else {
            binding.fabForward.visibility = View.GONE
        }
        
        // Clearing the row first keeps repeated calls from stacking duplicate chips.
        binding.layoutSelectedContacts.removeAllViews()
        if (totalSelected > 0) {
            binding.scrollSelectedContacts.visibility = View.VISIBLE
            selectedContacts.forEach { user ->
                val chipBinding = ItemSelectedContactChipBinding.inflate(layoutInflater)
                // When the display name is empty, the chip shows the phone number instead.
                chipBinding.tvName.text = if (user.displayName.isEmpty()) user.phoneNumber else user.displayName
                if (user.profileImageUrl.isNotEmpty()) {
                    Glide.with(this).load(user.profileImageUrl).placeholder(R.drawable.ic_person).into(chipBinding.ivAvatar)
                }
                // Removing a chip edits the selection directly and then re-enters this method,
                // which rebuilds the row without that chip.
                chipBinding.btnRemove.setOnClickListener {
                    selectedContacts.remove(user)
                    contactsAdapter.notifyDataSetChanged()
                    updateSelectedUI()
                }
                binding.layoutSelectedContacts.addView(chipBinding.root)
            }
            
            selectedGroups.forEach { group ->
                val chipBinding = ItemSelectedContactChipBinding.inflate(layoutInflater)
                chipBinding.tvName.text = group.groupName
                if (group.groupImageUrl.isNotEmpty()) {
                    Glide.with(this).load(group.groupImageUrl).placeholder(R.drawable.ic_group).into(chipBinding.ivAvatar)
                } else {
                    chipBinding.ivAvatar.setImageResource(R.drawable.ic_group)
                }
                chipBinding.btnRemove.setOnClickListener {
                    selectedGroups.remove(group)
                    groupsAdapter.notifyDataSetChanged()
                    updateSelectedUI()
                }
                binding.layoutSelectedContacts.addView(chipBinding.root)
            }
        } else {
            binding.scrollSelectedContacts.visibility = View.GONE
        }
        
        // Refresh lists to show selection state
        contactsAdapter.notifyDataSetChanged()
        groupsAdapter.notifyDataSetChanged()
    }

    private fun forwardMessage() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val totalRecipients = selectedContacts.size + selectedGroups.size
        
        if (totalRecipients == 0) {
            Toast.makeText(this, "Please select at least one recipient", Toast.LENGTH_SHORT).show()
            return
        }

        // The dialog cannot be cancelled, so the screen stays blocked until every recipient's
        // write has reported.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Forwarding message...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        // This counts finished writes of either outcome across contacts and groups. Each callback
        // compares it with totalRecipients to decide when to close the screen.
        var successCount = 0

        // 1. Forward to Contacts (1-on-1 Chats)
        selectedContacts.forEach { user ->
            val chatId = if (currentUserId < user.uid) {
                "${currentUserId}_${user.uid}"
            } else {
                "${user.uid}_${currentUserId}"
            }

            // The chat id built above puts the lexicographically smaller uid first, so both users
            // get the same id. For example, "abc" and "xyz" always give "abc_xyz". Each copy gets
            // a fresh UUID and the current time.
            val forwardedMessage = Message(
                messageId = UUID.randomUUID().toString(),
                senderId = currentUserId,
                receiverId = user.uid,
                message = messageText,
                imageUrl = messageImageUrl,
                audioUrl = messageAudioUrl,
                audioDuration = messageAudioDuration,
                timestamp = Date(),
                type = MessageType.valueOf(messageType),
                status = MessageStatus.SENT,
                isForwarded = true
            )

            // The message is stored at chats/{chatId}/messages/{messageId}, using its own id as
            // the document key.
            FirebaseUtils.getFirestore().collection("chats").document(chatId)
                .collection("messages").document(forwardedMessage.messageId)
                .set(forwardedMessage)
                .addOnSuccessListener {
                    successCount++
                    
                    val previewMessage = getMessagePreview()
                    // The chat summary is written with set, which replaces the whole chat
                    // document. That write is not awaited and does not affect the counter.
                    val chat = Chat(
                        chatId = chatId,
                        participants = listOf(currentUserId, user.uid),
                        lastMessage = previewMessage,
                        lastMessageTime = Date(),
                        lastMessageSenderId = currentUserId
                    )
                    FirebaseUtils.getFirestore().collection("chats").document(chatId).set(chat)
                    
                    // For example, with 2 contacts and 1 group, whichever callback arrives third
                    // dismisses the dialog and finishes.
                    if (successCount == totalRecipients) {
                        progressDialog.dismiss()
                        Toast.makeText(this, "✅ Forwarded to $totalRecipients recipient(s)", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
                .addOnFailureListener {
                    successCount++ // Still increment to avoid hanging
                    if (successCount == totalRecipients) {
                        progressDialog.dismiss()
                        Toast.makeText(this, "Some messages failed to forward", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
        }

        // 2. Forward to Groups
        selectedGroups.forEach { group ->
            val forwardedMessage = Message(
                messageId = UUID.randomUUID().toString(),
                senderId = currentUserId,
                receiverId = "",
                message = messageText,
                imageUrl = messageImageUrl,
                audioUrl = messageAudioUrl,
                audioDuration = messageAudioDuration,
                timestamp = Date(),
                type = MessageType.valueOf(messageType),
                status = MessageStatus.SENT,
                isForwarded = true
            )

            // A group copy goes to groups/{groupId}/messages with an empty receiverId. The group's
            // members are not enumerated.
            FirebaseUtils.getFirestore().collection("groups")
                .document(group.groupId)
                .collection("messages")
                .document(forwardedMessage.messageId)
                .set(forwardedMessage)
                .addOnSuccessListener {
                    // On success, only three summary fields of the group document are updated, so
                    // the group's other fields are kept, unlike the whole-document set used for
                    // one-to-one chats.
                    successCount++
                    
                    val previewMessage = getMessagePreview()
                    
                    // Update group last message
                    FirebaseUtils.getFirestore().collection("groups")
                        .document(group.groupId)
                        .update(
                            mapOf(
                                "lastMessage" to previewMessage,
                                "lastMessageTime" to Date(),
                                "lastMessageSenderId" to currentUserId
                            )
                        )
                    
                    // The same completion check as for contacts is used, so the last callback from
                    // either kind of recipient ends the screen.
                    if (successCount == totalRecipients) {
                        progressDialog.dismiss()
                        Toast.makeText(this, "✅ Forwarded to $totalRecipients recipient(s)", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
                .addOnFailureListener {
                    successCount++
                    if (successCount == totalRecipients) {
                        progressDialog.dismiss()
                        Toast.makeText(this, "Some messages failed to forward", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
        }
    }

    /**
     * The preview becomes the chat or group lastMessage. Text shows the full message, both image
     * types share one label, and any unlisted type falls back to "Message".
     */
    private fun getMessagePreview(): String {
        return when (messageType) {
            "TEXT" -> messageText
            "IMAGE" -> "📷 Photo"
            "IMAGE_TEXT" -> "📷 Photo"
            "AUDIO" -> "🎤 Voice message"
            "POLL" -> "📊 Poll"
            else -> "Message"
        }
    }

    private fun handleExternalShareIntent() {
        val type = intent.type
        if ("text/plain" == type) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (text != null) {
                messageText = text
                messageType = "TEXT"
            }
        } else if (type?.startsWith("image/") == true) {
            val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (imageUri != null) {
                // Shared images are not supported here yet
                Toast.makeText(this, "Sharing images directly is coming soon! Please share inside the app.", Toast.LENGTH_LONG).show()
                // finish only schedules the activity to close. onCreate still continues through
                // setup and data loading after this returns.
                finish()
            }
        }
    }

    // Contact Adapter
    inner class ForwardContactAdapter(
        private var contacts: List<User>,
        private val selectedContacts: List<User>,
        private val onContactClick: (User, Boolean) -> Unit
    ) : RecyclerView.Adapter<ForwardContactAdapter.ViewHolder>() {

        /**
         * The adapter keeps the given reference rather than a copy. Passing allContacts therefore
         * reconnects it to the list the loader fills.
         */
        fun updateList(newList: List<User>) {
            contacts = newList
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemForwardContactBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(contacts[position])
        }

        override fun getItemCount() = contacts.size

        inner class ViewHolder(private val binding: ItemForwardContactBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(user: User) {
                // The name falls back to the phone number when the display name is empty.
                binding.tvName.text = if (user.displayName.isEmpty()) user.phoneNumber else user.displayName
                // An empty status is replaced by a fixed greeting line.
                binding.tvStatus.text = if (user.status.isEmpty()) "Hey there! I am using CalneTor" else user.status
                
                if (user.profileImageUrl.isNotEmpty()) {
                    Glide.with(binding.root.context)
                        .load(user.profileImageUrl)
                        .placeholder(R.drawable.ic_person)
                        .into(binding.ivAvatar)
                } else {
                    // The avatar is reset explicitly because a recycled row may still show the
                    // previous user's picture.
                    binding.ivAvatar.setImageResource(R.drawable.ic_person)
                }

                // The overlay reads the activity's shared selection list, so it is correct after
                // any notifyDataSetChanged.
                binding.selectionOverlay.visibility = if (selectedContacts.contains(user)) View.VISIBLE else View.GONE
                binding.root.setOnClickListener {
                    // The new state is decided at click time rather than bind time. Clicking a
                    // selected contact passes false, and clicking an unselected one passes true.
                    val shouldSelect = !selectedContacts.contains(user)
                    onContactClick(user, shouldSelect)
                }
            }
        }
    }

    // Group Adapter
    inner class ForwardGroupAdapter(
        private var groups: List<Group>,
        private val selectedGroups: List<Group>,
        private val onGroupClick: (Group, Boolean) -> Unit
    ) : RecyclerView.Adapter<ForwardGroupAdapter.ViewHolder>() {

        /**
         * As with contacts, the adapter keeps the given reference. allGroups reconnects it to the
         * loaded list.
         */
        fun updateList(newList: List<Group>) {
            groups = newList
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Group rows reuse the contact row layout, with the status line showing the member
            // count.
            val binding = ItemForwardContactBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(groups[position])
        }

        override fun getItemCount() = groups.size

        inner class ViewHolder(private val binding: ItemForwardContactBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(group: Group) {
                binding.tvName.text = group.groupName
                // The text shows the stored memberCount field. It does not count the members
                // array.
                binding.tvStatus.text = "${group.memberCount} members"
                
                if (group.groupImageUrl.isNotEmpty()) {
                    Glide.with(binding.root.context)
                        .load(group.groupImageUrl)
                        .placeholder(R.drawable.ic_group)
                        .into(binding.ivAvatar)
                } else {
                    // A recycled row with no group image is reset to the default group icon.
                    binding.ivAvatar.setImageResource(R.drawable.ic_group)
                }

                binding.selectionOverlay.visibility = if (selectedGroups.contains(group)) View.VISIBLE else View.GONE
                binding.root.setOnClickListener {
                    // Selection toggles the same way as for contacts: a selected group passes
                    // false and an unselected one passes true.
                    val shouldSelect = !selectedGroups.contains(group)
                    onGroupClick(group, shouldSelect)
                }
            }
        }
    }
}
