/*
 * Lists the signed-in user's contacts under three fixed action rows. Tapping a contact opens a
 * chat, behind a biometric prompt when the chat is locked, or offers a voice or video call when
 * the screen was started for a call. loadContacts reads the contact ids the user added, then
 * fetches their user documents in batches, keeps the filtered and sorted result in allContacts,
 * and hands it to updateList. updateList rebuilds items, the list the adapter shows. Search and
 * refresh both go back through updateList, and the options menu leads to other screens and to a
 * bottom sheet of the user's groups.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.QuerySnapshot
import com.calnetor.R
import com.calnetor.adapters.NewChatAdapter
import com.calnetor.adapters.NewChatItem
import com.calnetor.databinding.ActivityNewChatBinding
import com.calnetor.models.CallType
import com.calnetor.models.Group
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import de.hdodenhof.circleimageview.CircleImageView

class NewChatActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityNewChatBinding
    private lateinit var adapter: NewChatAdapter
    /**
     * The adapter is given this same list instance, and updateList changes it in place before
     * notifying. Assigning a new list here would leave the adapter showing the old one.
     */
    private val items = mutableListOf<NewChatItem>()
    /**
     * Holds the full result of the last successful load. Search always filters from here, never
     * from items, so clearing a query brings back every contact.
     */
    private val allContacts = mutableListOf<User>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.select_contact)
        
        // The adapter must be assigned before any load callback reaches updateList, which calls
        // adapter.notifyDataSetChanged on this lateinit field.
        setupRecyclerView()
        loadContacts()
        
        // Pull-to-refresh reruns the whole two-step load. Every success and failure branch below
        // turns the spinner off again.
        binding.swipeRefresh.setOnRefreshListener {
            loadContacts()
        }
    }
    
    private fun setupRecyclerView() {
        // Read once here, so it decides for the whole screen whether a contact tap offers a call
        // or opens a chat.
        val isForCall = intent.getBooleanExtra("isForCall", false)
        
        adapter = NewChatAdapter(
            items = items,
            onActionClick = { actionId ->
                when (actionId) {
                    1 -> startActivity(Intent(this, CreateGroupActivity::class.java))
                    2 -> startActivity(Intent(this, AddContactActivity::class.java))
                    3 -> openSelfChat()
                }
            },
            onContactClick = { user ->
                if (isForCall) {
                    showCallOptionDialog(user)
                } else {
                    checkIfChatLockedAndOpen(user)
                }
            },
            onQrScanClick = {
                val intent = Intent(this, QRCodeActivity::class.java)
                intent.putExtra("openTab", "scan")
                startActivity(intent)
            }
        )
        
        binding.rvContacts.apply {
            layoutManager = LinearLayoutManager(this@NewChatActivity)
            adapter = this@NewChatActivity.adapter
        }
    }
    
    private fun checkIfChatLockedAndOpen(user: User) {
        // Returns silently when nobody is signed in.
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // The two uids are joined in string order so that both users derive the same chat id. For
        // example, "abc" and "xyz" give "abc_xyz" whichever of them opens the chat.
        val chatId = if (currentUserId < user.uid) {
            "${currentUserId}_${user.uid}"
        } else {
            "${user.uid}_${currentUserId}"
        }
        
        FirebaseUtils.firestore
            .collection("chats")
            .document(chatId)
            .get()
            .addOnSuccessListener { doc ->
                val lockedBy = doc.get("lockedBy") as? List<*> ?: emptyList<String>()
                if (lockedBy.contains(currentUserId)) {
                    showBiometricForLockedChat(user)
                } else {
                    openChat(user)
                }
            }
            .addOnFailureListener {
                // If the lock state can't be checked, require authentication before opening
                showBiometricForLockedChat(user)
            }
    }
    
    private fun openChat(user: User) {
        val intent = Intent(this, ChatActivity::class.java).apply {
            putExtra("userId", user.uid)
            putExtra("userName", user.displayName)
            putExtra("userImage", user.profileImageUrl)
        }
        startActivity(intent)
        // Finishing removes the picker, so Back from the chat does not return here.
        finish()
    }
    
    /**
     * Reads the user's own document to get the uid and image, but replaces the display name with a
     * fixed string. If the document is missing or cannot be mapped to User, nothing happens.
     */
    private fun openSelfChat() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        
        FirebaseUtils.firestore
            .collection("users")
            .document(currentUserId)
            .get()
            .addOnSuccessListener { doc ->
                val user = doc.toObject(com.calnetor.models.User::class.java)
                if (user != null) {
                    val intent = Intent(this, ChatActivity::class.java).apply {
                        putExtra("userId", user.uid)
                        putExtra("userName", getString(R.string.message_yourself_display))
                        putExtra("userImage", user.profileImageUrl)
                    }
                    startActivity(intent)
                    finish()
                }
            }
    }
    
    private fun showBiometricForLockedChat(user: User) {
        // The main executor runs the callbacks on the UI thread, so they can show toasts and start
        // activities.
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            // Covers cancellation and an unavailable authenticator. The chat stays closed and only
            // a toast is shown.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Toast.makeText(this@NewChatActivity, getString(R.string.chat_locked), Toast.LENGTH_SHORT).show()
            }
            
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                openChat(user)
            }
            
            // Called for a single unrecognised attempt while the prompt stays open. The user can
            // still retry, so this only informs them.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Toast.makeText(this@NewChatActivity, getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show()
            }
        })
        
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.locked_chat))
            .setSubtitle(getString(R.string.authenticate_to_access))
            .setAllowedAuthenticators(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
                else BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
        
        biometricPrompt.authenticate(promptInfo)
    }
    
    private fun loadContacts() {
        // Loads in two steps: the contact entries owned by this user, then the matching user
        // documents.
        val currentUserId = FirebaseUtils.currentUserId ?: return
        
        FirebaseUtils.firestore
            .collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { snapshots ->
                val contactIds = snapshots.documents.mapNotNull { it.getString("userId") }
                
                // Still calls updateList, so the action rows and a count of zero appear even when
                // there are no contacts.
                if (contactIds.isEmpty()) {
                    updateList(emptyList())
                    binding.swipeRefresh.isRefreshing = false
                    return@addOnSuccessListener
                }
                
                // Keeps each whereIn list at ten ids or fewer and runs the batches in parallel.
                // For example, 23 ids become queries of 10, 10 and 3.
                val userQueries = contactIds.chunked(10).map { chunk ->
                    FirebaseUtils.firestore
                        .collection("users")
                        .whereIn("uid", chunk)
                        .get()
                }
                // Succeeds only if every batch succeeds, with the results in task order. If any
                // batch fails, only the spinner is stopped and the list keeps its previous content
                // without a message.
                Tasks.whenAllSuccess<QuerySnapshot>(userQueries)
                    .addOnSuccessListener { userSnapshots ->
                        val users = userSnapshots.flatMap { it.toObjects(User::class.java) }
                        // Cleared first so that a refresh replaces the old contacts instead of
                        // appending to them.
                        allContacts.clear()
                        // Filter out Smart Chating Official and sort alphabetically by name
                        allContacts.addAll(
                            users
                                .filter { it.uid != "smart_chating_official" }
                                .sortedBy { it.displayName }
                        )
                        updateList(allContacts)
                        binding.swipeRefresh.isRefreshing = false
                    }
                    .addOnFailureListener {
                        binding.swipeRefresh.isRefreshing = false
                    }
            }
            .addOnFailureListener { e ->
                binding.swipeRefresh.isRefreshing = false
                
                // Show proper error message based on type
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to load contacts. Please try again."
                }
                // Only this first query reports its failure with a toast.
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
    }
    
    /**
     * Rebuilds the whole list each time. The three action rows always come first, and the header
     * and contact rows are added only when contacts is non-empty. For example, two contacts give
     * six rows.
     */
    private fun updateList(contacts: List<User>) {
        items.clear()
        
        // Action items
        items.add(NewChatItem.ActionItem(1, getString(R.string.new_group), R.drawable.ic_group, false))
        items.add(NewChatItem.ActionItem(2, getString(R.string.new_contact), R.drawable.ic_person, true))
        items.add(NewChatItem.ActionItem(3, getString(R.string.message_yourself), R.drawable.ic_bookmark, false))
        
        // Contacts on Smart Chating header
        if (contacts.isNotEmpty()) {
            items.add(NewChatItem.HeaderItem(getString(R.string.contacts_on_calnetor)))
            contacts.forEach { items.add(NewChatItem.ContactItem(it)) }
        }
        
        // A full refresh is used because every row may have changed position.
        adapter.notifyDataSetChanged()
        
        // Counts the list passed in, so during a search the subtitle shows the number of matches,
        // not the total.
        supportActionBar?.subtitle = getString(R.string.contacts_count, contacts.size)
    }
    
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.users_menu, menu)
        
        val searchItem = menu?.findItem(R.id.action_search)
        // If the menu has no search item, or its action view is not this SearchView type, the
        // listener is never set and filtering is unavailable.
        val searchView = searchItem?.actionView as? SearchView
        
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling. Filtering
            // already happens on every keystroke.
            override fun onQueryTextSubmit(query: String?): Boolean = false
            
            override fun onQueryTextChange(newText: String?): Boolean {
                // Null text counts as empty, which restores the full contact list.
                filterContacts(newText ?: "")
                return true
            }
        })
        
        return true
    }
    
    private fun filterContacts(query: String) {
        // An empty query passes allContacts itself. updateList only reads it, so the backing list
        // is not disturbed.
        val filtered = if (query.isEmpty()) {
            allContacts
        } else {
            // Names match case-insensitively, while phone numbers use a plain substring match. For
            // example, "555" matches "+1 555 0100".
            allContacts.filter { 
                it.displayName.contains(query, ignoreCase = true) ||
                it.phoneNumber.contains(query)
            }
        }
        updateList(filtered)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_contact -> {
                startActivity(Intent(this, AddContactActivity::class.java))
                true
            }
            R.id.action_create_group -> {
                startActivity(Intent(this, CreateGroupActivity::class.java))
                true
            }
            R.id.action_status -> {
                startActivity(Intent(this, StatusActivity::class.java))
                true
            }
            R.id.action_my_groups -> {
                showMyGroupsDialog()
                true
            }
            R.id.action_nearby -> {
                // Open nearby users feature
                startActivity(Intent(this, NearbyUsersActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    /**
     * The sheet is shown at once, and the groups query fills it in later.
     */
    private fun showMyGroupsDialog() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        
        val bottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_my_groups, null)
        
        val rvGroups = view.findViewById<RecyclerView>(R.id.rvGroups)
        val emptyState = view.findViewById<LinearLayout>(R.id.emptyState)
        val tvGroupsCount = view.findViewById<TextView>(R.id.tvGroupsCount)
        val btnClose = view.findViewById<ImageButton>(R.id.btnClose)
        val btnCreateGroup = view.findViewById<MaterialButton>(R.id.btnCreateGroup)
        
        btnClose.setOnClickListener { bottomSheet.dismiss() }
        
        btnCreateGroup.setOnClickListener {
            bottomSheet.dismiss()
            startActivity(Intent(this, CreateGroupActivity::class.java))
        }
        
        // Finds the groups whose members array contains this user's uid.
        FirebaseUtils.firestore.collection("groups")
            .whereArrayContains("members", currentUserId)
            .get()
            .addOnSuccessListener { documents ->
                val groups = documents.mapNotNull { doc ->
                    doc.toObject(Group::class.java)
                }.sortedByDescending { it.lastMessageDate }
                
                tvGroupsCount.text = "${groups.size} groups"
                
                if (groups.isEmpty()) {
                    rvGroups.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                } else {
                    rvGroups.visibility = View.VISIBLE
                    emptyState.visibility = View.GONE
                    
                    // A new adapter is built for each successful load. It reads the captured
                    // groups list by position.
                    rvGroups.layoutManager = LinearLayoutManager(this@NewChatActivity)
                    rvGroups.adapter = object : RecyclerView.Adapter<GroupSheetViewHolder>() {
                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupSheetViewHolder {
                            val view = layoutInflater.inflate(R.layout.item_group_sheet, parent, false)
                            return GroupSheetViewHolder(view)
                        }
                        
                        override fun onBindViewHolder(holder: GroupSheetViewHolder, position: Int) {
                            val group = groups[position]
                            holder.tvGroupName.text = group.groupName
                            holder.tvMemberCount.text = "${group.memberCount} members"
                            
                            // The image is only loaded through Glide when the group has a
                            // non-empty URL.
                            if (group.groupImageUrl.isNotEmpty()) {
                                Glide.with(this@NewChatActivity)
                                    .load(group.groupImageUrl)
                                    .placeholder(R.drawable.ic_group)
                                    .into(holder.ivGroupImage)
                            }
                            
                            holder.itemView.setOnClickListener {
                                // The sheet is dismissed before the group chat opens, but this
                                // screen stays open underneath.
                                bottomSheet.dismiss()
                                val intent = Intent(this@NewChatActivity, GroupChatActivity::class.java).apply {
                                    putExtra("groupId", group.groupId)
                                    putExtra("groupName", group.groupName)
                                }
                                startActivity(intent)
                            }
                        }
                        
                        override fun getItemCount() = groups.size
                    }
                }
            }
            .addOnFailureListener { e ->
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to load groups. Please try again."
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
                // On failure the sheet is closed, so no empty sheet is left behind.
                bottomSheet.dismiss()
            }
        
        // The content view is set right after the query starts. The query's callbacks run later on
        // the main thread, after the sheet is showing.
        bottomSheet.setContentView(view)
        bottomSheet.show()
    }
    
    /**
     * Holds the row views looked up once per holder, so binding does not search the layout again.
     */
    inner class GroupSheetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivGroupImage: CircleImageView = view.findViewById(R.id.ivGroupImage)
        val tvGroupName: TextView = view.findViewById(R.id.tvGroupName)
        val tvMemberCount: TextView = view.findViewById(R.id.tvMemberCount)
    }
    
    /**
     * Show dialog to choose call type
     */
    private fun showCallOptionDialog(user: User) {
        // The position in this array decides the call type: index 0 is voice, anything else is
        // video.
        val options = arrayOf("Voice Call", "Video Call")
        
        AlertDialog.Builder(this)
            .setTitle("Call ${user.displayName}")
            .setItems(options) { _, which ->
                val callType = if (which == 0) CallType.VOICE else CallType.VIDEO
                startCall(user, callType)
            }
            .show()
    }
    
    /**
     * Start a voice or video call, unless one is already in progress
     */
    private fun startCall(user: User, callType: CallType) {
        // Only one call at a time is allowed across both call screens, whichever type is
        // requested.
        if (VoiceCallActivity.isActive() || VideoCallActivity.isActive()) {
            Toast.makeText(this, "A call is already in progress", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Launch call activity
        val activityClass = if (callType == CallType.VIDEO) {
            VideoCallActivity::class.java
        } else {
            VoiceCallActivity::class.java
        }
        
        val intent = Intent(this, activityClass).apply {
            putExtra("receiver_id", user.uid)
            putExtra("receiver_name", user.displayName)
            putExtra("receiver_image", user.profileImageUrl)
            // Marks the call as outgoing, so the call screen acts as the caller.
            putExtra("is_incoming", false)
        }
        startActivity(intent)
        // Finishing means that ending the call does not return to the picker.
        finish()
    }
    
    /**
     * The toolbar's up arrow simply closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
