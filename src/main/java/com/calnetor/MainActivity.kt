/*
 * Drives the home screen: a filterable list of one-to-one chats and groups, a horizontal bar of
 * stories and notes, and routing to the chat, call, profile and status screens. Firestore snapshot
 * listeners feed masterItemsList. sortAndNotify and updateArchivedHeader reorder that list, and
 * filterAndDisplay copies the subset for the current folder and search into filteredItemsList,
 * which the adapter shares by reference. A chain of contacts, statuses and users listeners
 * rebuilds storyItems and the usersWithStatus and unviewedUsers sets, while Realtime Database
 * presence listeners fill onlineUsers and start that rebuild again. onCreate must create
 * unifiedAdapter before anything calls filterAndDisplay, and onDestroy removes every listener
 * registration.
 */
package com.calnetor

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.activities.AccountSwitchingActivity
import com.calnetor.activities.BannedActivity
import com.calnetor.activities.BaseActivity
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.NoteViewersActivity
import com.calnetor.activities.VideoCallActivity
import com.calnetor.activities.ViewGroupProfileActivity
import com.calnetor.activities.ViewStatusActivity
import com.calnetor.activities.ViewUserProfileActivity
import com.calnetor.activities.VoiceCallActivity
import com.calnetor.adapters.StoriesAdapter
import com.calnetor.adapters.UnifiedChatAdapter
import com.calnetor.databinding.ActivityMainBinding
import com.calnetor.models.ChatItem
import com.calnetor.models.Group
import com.calnetor.models.Note
import com.calnetor.models.Status
import com.calnetor.models.StoryCircleItem
import com.calnetor.models.User
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SessionManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Extends BaseActivity; all fields below belong to one activity instance and are filled again from
 * Firestore each time it is created.
 */
class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var unifiedAdapter: UnifiedChatAdapter
    private lateinit var storiesAdapter: StoriesAdapter
    /**
     * listenForStatuses, listenForOnlineFriends, loadChats and loadGroups remove the previous
     * registration before assigning a new one, so repeated calls replace listeners rather than
     * stacking them; the other registration fields are assigned once from onCreate.
     */
    private var chatsListener: ListenerRegistration? = null
    private var groupsListener: ListenerRegistration? = null
    private var contactsListener: ListenerRegistration? = null
    private var storiesListener: ListenerRegistration? = null
    private var friendsListener: ListenerRegistration? = null
    private var onlineFriendsContactsListener: ListenerRegistration? = null
    private var statusContactsListener: ListenerRegistration? = null
    private var statusUsersListener: ListenerRegistration? = null
    private var userListener: ListenerRegistration? = null
    private var incomingCallListener: ListenerRegistration? = null
    
    /**
     * Holds every chat and group item shown under All, plus at most one ArchivedHeader. Locked and
     * archived entries are removed from it, and sortAndNotify keeps it ordered pinned-first.
     */
    private val masterItemsList = mutableListOf<ChatItem>() 
    /**
     * UnifiedChatAdapter is built with this same list instance, so filterAndDisplay rewrites it in
     * place instead of replacing it.
     */
    private val filteredItemsList = mutableListOf<ChatItem>() 
    /**
     * Holds the text of the selected tab. filterAndDisplay matches the five system names literally
     * and looks any other value up among customFolders by name.
     */
    private var currentFolder = "All"
    /**
     * An empty string means no search filter is applied.
     */
    private var currentSearchQuery = ""
    /**
     * Total of archived chats and groups from the last count in updateArchivedHeader.
     */
    private var archivedItemsCount = 0
    /**
     * Holds the uids of contacts with at least one status the current user may see. The set is
     * shared by reference with UnifiedChatAdapter, and each users snapshot in listenForStatuses
     * clears it and fills it again.
     */
    private val usersWithStatus = mutableSetOf<String>()
    /**
     * Holds the subset of usersWithStatus with at least one visible status whose viewedBy lacks
     * the current uid. It is shared with the adapter in the same way.
     */
    private val unviewedUsers = mutableSetOf<String>()
    /**
     * Filled by the Realtime Database presence listeners. It is read by the story bar builder and,
     * by reference, by UnifiedChatAdapter.
     */
    val onlineUsers = mutableSetOf<String>()
    
    // RTDB Presence Listeners Track
    private val rtdbStatusListeners = mutableMapOf<String, ValueEventListener>()

    /**
     * Mirrors the user document's customFolders field; each user snapshot replaces the whole list.
     */
    private val customFolders = mutableListOf<com.calnetor.models.ChatFolder>()
    /**
     * StoriesAdapter holds this same list. After a listenForStatuses rebuild, index 0 is the
     * MyStory entry; listenForOnlineFriends empties the list when the user has no contacts.
     */
    private val storyItems = mutableListOf<StoryCircleItem>()

    /**
     * The helpers and the toolbar are set up before the login check, so they run even when a
     * signed-out user is redirected. After login the order matters: setupRecyclerView creates
     * unifiedAdapter before setupFolders and the loaders call filterAndDisplay, which uses the
     * adapter without an initialisation guard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        com.calnetor.utils.CloudinaryHelper.init(this)
        com.calnetor.utils.NotificationHelper.createNotificationChannels(this)

        setSupportActionBar(binding.toolbar)
        title = "CalneTor"

        // A signed-out user goes to the account switching screen, and the return skips every
        // listener registration below.
        if (!FirebaseUtils.isUserLoggedIn()) {
            navigateToLogin()
            return
        }

        // Starts a session for the signed-in uid before any other setup.
        FirebaseUtils.getCurrentUserId()?.let { SessionManager.createSession(this, it) }

        saveCurrentAccount()
        setupRecyclerView()
        setupSwipeRefresh()
        setupClickListeners()
        setupBottomNavigation()
        loadChatsAndGroups()
        setupStoriesRecyclerView()
        listenForContactChanges()
        listenForStatuses()
        listenForOnlineFriends()
        setupOfficialAccount()
        setupFolders()
        listenForUserFolders()
        listenForIncomingCalls()
        
        // The remaining steps do not touch the list state: publishing the encryption key, back
        // handling, app lock restore, deep links and the overlay permission prompt.
        setupE2EE()
        setupDoubleBackExit()
        com.calnetor.utils.AppLockManager.restoreFromCloud(this)
        
        // Check Deep Link target
        checkDeepLinks()
        
        // This runs on every creation, so the system settings screen opens each time the overlay
        // permission is still missing.
        checkOverlayPermission()
    }

    /**
     * Only checks the permission. The user grants it in the system screen opened for this app's
     * package URI.
     */
    private fun checkOverlayPermission() {
        if (!android.provider.Settings.canDrawOverlays(this)) {
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 
                                android.net.Uri.parse("package:$packageName"))
            Toast.makeText(this, "Please enable 'Display over other apps' to receive Floating Chat Heads", Toast.LENGTH_LONG).show()
            startActivity(intent)
        }
    }

    /**
     * Acts only when the launching intent carries DEEP_LINK_USER_ID.
     */
    private fun checkDeepLinks() {
        if (intent.hasExtra("DEEP_LINK_USER_ID")) {
            val linkUserId = intent.getStringExtra("DEEP_LINK_USER_ID") ?: return
            // Removing the extra from the activity's own intent means a recreated activity that
            // receives the same intent does not open the chat a second time.
            intent.removeExtra("DEEP_LINK_USER_ID")
            
            // Find user in DB by UID or IntID
            resolveAndOpenChat(linkUserId)
        }
    }

    /**
     * Resolves an id from a deep link to a user document and opens a chat with that user. Nothing
     * happens when no user is found or a query fails.
     */
    private fun resolveAndOpenChat(id: String) {
        val db = FirebaseUtils.getFirestore()
        
        // Numeric ids starting with 2448 are looked up by userIntId
        val isIntId = id.startsWith("2448") && id.all { it.isDigit() }
        
        // Example: "24481234" has the prefix and is all digits, so it is matched against
        // userIntId. "2448x1" or "abc2448" fall through to a match on uid.
        val query = if (isIntId) {
            db.collection("users").whereEqualTo("userIntId", id)
        } else {
            db.collection("users").whereEqualTo("uid", id)
        }
        
        // When several documents match, only the first one is used.
        query.get().addOnSuccessListener { docs ->
            if (!docs.isEmpty) {
                val user = docs.documents[0].toObject(com.calnetor.models.User::class.java)
                if (user != null) {
                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("userId", user.uid)
                    intent.putExtra("userName", user.displayName)
                    intent.putExtra("userImage", user.profileImageUrl)
                    startActivity(intent)
                }
            } else if (!isIntId) {
                // maybe a raw UID that doesn't match the whereEqualTo? fallback check doc by uid
                db.collection("users").document(id).get().addOnSuccessListener { doc ->
                    if (doc.exists()) {
                        // Reached only for a non-integer id whose uid query came back empty. The
                        // id is then tried as the users document key, and a missing document opens
                        // nothing.
                        val user = doc.toObject(com.calnetor.models.User::class.java)
                        if (user != null) {
                            val intent = Intent(this, ChatActivity::class.java)
                            intent.putExtra("userId", user.uid)
                            intent.putExtra("userName", user.displayName)
                            intent.putExtra("userImage", user.profileImageUrl)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by the first back press and cleared by a coroutine 2000 ms later. A second press while
     * it is still true finishes the activity.
     */
    var doubleBackToExitPressedOnce = false

    /**
     * The callback is enabled from creation and tied to this activity's lifecycle, so it handles
     * every back press while the screen is active.
     */
    private fun setupDoubleBackExit() {
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (doubleBackToExitPressedOnce) {
                    finish()
                } else {
                    doubleBackToExitPressedOnce = true
                    android.widget.Toast.makeText(this@MainActivity, "Please click BACK again to exit", android.widget.Toast.LENGTH_SHORT).show()

                    // Reset the flag after a short delay
                    lifecycleScope.launch {
                        // Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms
                        // show the toast twice.
                        delay(2000)
                        doubleBackToExitPressedOnce = false
                    }
                }
            }
        })
    }

    /**
     * Creates a key pair if none exists, then writes the Base64 public key to the user's document.
     * An empty key string writes nothing, and update only changes a document that already exists.
     */
    private fun setupE2EE() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        com.calnetor.utils.E2EEUtils.generateKeysIfNeeded()
        val publicKey = com.calnetor.utils.E2EEUtils.getPublicKeyBase64()
        
        if (publicKey.isNotEmpty()) {
            FirebaseUtils.getFirestore().collection("users").document(userId)
                .update("publicKey", publicKey)
        }
    }

    /**
     * Wires the four story-bar callbacks. storyItems is passed by reference, so later refills
     * become visible after each updateItems call.
     */
    private fun setupStoriesRecyclerView() {
        storiesAdapter = StoriesAdapter(
            items = storyItems,
            onMyStoryClick = {
                val intent = Intent(this, com.calnetor.activities.StatusActivity::class.java)
                startActivity(intent)
            },
            onPostNoteClick = {
                // If this is part of MyStory and has a note, view viewers. Else post a note.
                val myStory = storyItems.filterIsInstance<StoryCircleItem.MyStory>().firstOrNull()
                val note = myStory?.note
                if (note != null && note.text.isNotEmpty()) {
                    // A MyStory entry whose note has text opens the viewers screen. Otherwise the
                    // post dialog opens, including when storyItems has no MyStory yet.
                    openNoteViewersActivity(note)
                } else {
                    showPostNoteDialog()
                }
            },
            onFriendStoryClick = { friendItem ->
                if (friendItem.statusIds.isNotEmpty()) {
                    // statusIds holds only statuses that passed canBeViewedBy and the owner's
                    // privacy check in listenForStatuses. A friend with none gets a chat instead,
                    // after the lock check.
                    val intent = Intent(this, com.calnetor.activities.ViewStatusActivity::class.java)
                    intent.putStringArrayListExtra("statusIds", ArrayList(friendItem.statusIds))
                    startActivity(intent)
                } else {
                    checkIfChatLockedAndOpenFromStory(friendItem.userId, friendItem.userName, friendItem.userImage)
                }
            },
            onFriendNoteClick = { friendItem ->
                val note = friendItem.note
                if (note != null) {
                    // The note's text and timestamp go to the viewer screen. A friend without a
                    // note gets a chat instead, after the same lock check.
                    val intent = Intent(this, com.calnetor.activities.ViewNoteActivity::class.java)
                    intent.putExtra("userId", friendItem.userId)
                    intent.putExtra("userName", friendItem.userName)
                    intent.putExtra("userImage", friendItem.userImage)
                    intent.putExtra("noteText", note.text)
                    intent.putExtra("timestamp", note.timestamp)
                    startActivity(intent)
                } else {
                    checkIfChatLockedAndOpenFromStory(friendItem.userId, friendItem.userName, friendItem.userImage)
                }
            }
        )
        binding.rvStories.apply {
            // Horizontal orientation, not reversed, so MyStory at index 0 sits at the start of the
            // bar.
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = storiesAdapter
        }
    }

    /**
     * Opens a one-to-one chat with the user's id, name and image as extras.
     */
    private fun openChat(userId: String, userName: String, userImage: String) {
        val intent = Intent(this, com.calnetor.activities.ChatActivity::class.java)
        intent.putExtra("userId", userId)
        intent.putExtra("userName", userName)
        intent.putExtra("userImage", userImage)
        startActivity(intent)
    }

    /**
     * Builds the one-to-one chat id by ordering the two uids lexicographically. For example, "bob"
     * and "alice" give "alice_bob", the same id whichever user computes it. If lockedBy contains
     * the current uid, the chat opens through the biometric prompt. A missing document or field
     * counts as unlocked.
     */
    private fun checkIfChatLockedAndOpenFromStory(userId: String, userName: String, userImage: String) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val chatId = if (currentUserId < userId) "${currentUserId}_${userId}" else "${userId}_${currentUserId}"

        FirebaseUtils.getFirestore().collection("chats").document(chatId).get()
            .addOnSuccessListener { doc ->
                val lockedBy = doc.get("lockedBy") as? List<String> ?: emptyList()
                if (lockedBy.contains(currentUserId)) {
                    showBiometricForLockedChatFromStory(userId, userName, userImage)
                } else {
                    openChat(userId, userName, userImage)
                }
            }
            .addOnFailureListener {
                // Lock state unknown: require authentication before opening
                showBiometricForLockedChatFromStory(userId, userName, userImage)
            }
    }

    /**
     * Success opens the chat. onAuthenticationError covers cancellation and lockout: it shows a
     * toast and leaves the chat closed. onAuthenticationFailed reports one rejected attempt while
     * the prompt stays open.
     */
    private fun showBiometricForLockedChatFromStory(userId: String, userName: String, userImage: String) {
        val executor = androidx.core.content.ContextCompat.getMainExecutor(this)
        val biometricPrompt = androidx.biometric.BiometricPrompt(this, executor,
            object : androidx.biometric.BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Toast.makeText(this@MainActivity, "This chat is locked", Toast.LENGTH_SHORT).show()
                }

                override fun onAuthenticationSucceeded(result: androidx.biometric.BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    openChat(userId, userName, userImage)
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Toast.makeText(this@MainActivity, "Authentication failed", Toast.LENGTH_SHORT).show()
                }
            })

        // The allowed authenticators depend on API level. From Android 11 (R) they are strong
        // biometrics or the device credential; below that, weak biometrics or the device
        // credential.
        val promptInfo = androidx.biometric.BiometricPrompt.PromptInfo.Builder()
            .setTitle("Locked Chat")
            .setSubtitle("Authenticate to access this chat")
            .setAllowedAuthenticators(
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG or androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
                else androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK or androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Uses two listener levels. Each contacts snapshot replaces the users listener for those
     * contacts, and each users snapshot attaches a presence listener per friend. Only the first 30
     * contact ids go into whereIn, so at most 30 contacts get presence tracking. Presence
     * listeners are not detached here; removeAllStatusListeners runs in onDestroy.
     */
    private fun listenForOnlineFriends() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        onlineFriendsContactsListener?.remove()
        onlineFriendsContactsListener = FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", userId)
            .addSnapshotListener { contactSnaps, _ ->
                val friendIds = contactSnaps?.documents?.mapNotNull { it.getString("userId") } ?: emptyList()
                
                // With no contacts the story bar is emptied, MyStory entry included, until the
                // next listenForStatuses rebuild.
                if (friendIds.isEmpty()) {
                    storyItems.clear()
                    if (::storiesAdapter.isInitialized) {
                        storiesAdapter.updateItems(emptyList())
                    }
                    return@addSnapshotListener
                }

                friendsListener?.remove()
                friendsListener = FirebaseUtils.getFirestore().collection("users")
                    .whereIn("uid", friendIds.take(30))
                    .addSnapshotListener { friendSnaps, _ ->
                        val friends = friendSnaps?.toObjects(User::class.java) ?: emptyList()
                        friends.forEach { friend ->
                            attachRTDBStatusListener(friend.uid)
                        }
                    }
            }
    }

    /**
     * Watches status/<uid> in the Realtime Database. A missing or non-boolean isOnline child
     * counts as offline, and the early return keeps one listener per uid.
     */
    private fun attachRTDBStatusListener(uid: String) {
        if (rtdbStatusListeners.containsKey(uid)) return
        
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val isOnline = snapshot.child("isOnline").getValue(Boolean::class.java) ?: false
                // The rebuild below goes through listenForStatuses, which removes and re-registers
                // its whole chain of contacts, statuses and users listeners on every presence
                // change of any tracked friend.
                if (isOnline) onlineUsers.add(uid) else onlineUsers.remove(uid)
                // Rebuild the story bar and refresh the chat list UI
                listenForStatuses()
                if (::unifiedAdapter.isInitialized) unifiedAdapter.notifyDataSetChanged()
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        
        FirebaseUtils.getDatabase().getReference("status").child(uid).addValueEventListener(listener)
        rtdbStatusListeners[uid] = listener
    }

    /**
     * Detaches each stored listener from the same status/<uid> reference it was added to, then
     * empties the map; onDestroy calls this.
     */
    private fun removeAllStatusListeners() {
        rtdbStatusListeners.forEach { (uid, listener) ->
            FirebaseUtils.getDatabase().getReference("status").child(uid).removeEventListener(listener)
        }
        rtdbStatusListeners.clear()
    }

    private fun refreshStoriesBar() {
    }

    /**
     * Pull-to-refresh re-registers the chats and groups listeners. filterAndDisplay stops the
     * spinner once a result is displayed.
     */
    private fun setupSwipeRefresh() {
        binding.swipeRefreshMain.setOnRefreshListener {
            loadChatsAndGroups()
        }
    }

    /**
     * Watches calls addressed to the current user that are still in CALLING state. Only ADDED
     * changes start a call screen. Firestore reports every matching document as ADDED in the first
     * snapshot, so a call that is already ringing when the listener attaches also opens a screen.
     */
    private fun listenForIncomingCalls() {
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        // We listen for calls where receiver is me and status is CALLING
        incomingCallListener = FirebaseUtils.getFirestore().collection("calls")
            .whereEqualTo("receiverId", uid)
            .whereEqualTo("callStatus", "CALLING")
            .addSnapshotListener { snaps, e ->
                if (e != null) return@addSnapshotListener
                snaps?.documentChanges?.forEach { change ->
                    if (change.type == com.google.firebase.firestore.DocumentChange.Type.ADDED) {
                        val call = change.document.toObject(com.calnetor.models.Call::class.java)
                        // Only if no call screen is already active
                        if (!VoiceCallActivity.isActive() && !VideoCallActivity.isActive()) {
                            // VIDEO opens the video screen; every other call type opens the voice
                            // screen.
                            val intent = if (call.callType == com.calnetor.models.CallType.VIDEO)
                                Intent(this, VideoCallActivity::class.java)
                            else
                                Intent(this, VoiceCallActivity::class.java)
                            
                            // From the call screen's side the caller is the other party, so the
                            // caller's id, name and image travel under the receiver_* keys,
                            // together with is_incoming set to true.
                            intent.putExtra("call_id", call.callId)
                            intent.putExtra("receiver_id", call.callerId)
                            intent.putExtra("receiver_name", call.callerName)
                            intent.putExtra("receiver_image", call.callerImage)
                            intent.putExtra("is_incoming", true)
                            startActivity(intent)
                        }
                    }
                }
            }
    }

    /**
     * Listens to the current user's document for two things. A ban flag ends this screen, and the
     * customFolders list drives the folder tabs. Every change to the document rebuilds all tabs
     * through setupFolders.
     */
    private fun listenForUserFolders() {
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        userListener = FirebaseUtils.getFirestore().collection("users").document(uid)
            .addSnapshotListener { snapshot, _ ->
                val user = snapshot?.toObject(User::class.java)
                
                // BAN CHECK
                if (user?.isBanned == true) {
                    // NEW_TASK with CLEAR_TASK drops the current task, so back from the ban screen
                    // cannot return here. The return skips the folder update for this snapshot.
                    val intent = Intent(this, BannedActivity::class.java).apply {
                        putExtra("reason", user.banReason)
                        putExtra("userName", user.displayName)
                        putExtra("username", user.username)
                        putExtra("email", user.email)
                        putExtra("phoneNumber", user.phoneNumber)
                        putExtra("uid", user.uid)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                    finish()
                    return@addSnapshotListener
                }

                // A missing document or field leaves only the five system folders.
                customFolders.clear()
                customFolders.addAll(user?.customFolders ?: emptyList())
                setupFolders() // Refresh tabs UI
            }
    }

    /**
     * Rebuilds the tab strip from scratch: five fixed folders, then the custom ones in stored
     * order. It then reselects the previous folder by its tab text and reattaches the selection
     * listener.
     */
    private fun setupFolders() {
        val lastSelectedFolder = currentFolder // Remember what was selected
        // removeAllTabs and addTab can notify the listener attached by the previous call, which
        // writes currentFolder. lastSelectedFolder keeps the value from before that happens.
        binding.tabLayoutFolders.removeAllTabs()
        
        val systemFolders = listOf("All", "Personal", "Groups", "Unread", "Starred")
        systemFolders.forEach { name ->
            binding.tabLayoutFolders.addTab(binding.tabLayoutFolders.newTab().setText(name))
        }
        
        customFolders.forEach { folder ->
            binding.tabLayoutFolders.addTab(binding.tabLayoutFolders.newTab().setText(folder.name))
        }

        // Try to restore selection
        var restoredIndex = -1
        // Matching uses the visible text, so a custom folder named like a system folder never wins
        // over the earlier system tab. Example: if the previous folder "Work" was deleted from
        // customFolders, nothing matches and the selection falls back to All.
        for (i in 0 until binding.tabLayoutFolders.tabCount) {
            if (binding.tabLayoutFolders.getTabAt(i)?.text == lastSelectedFolder) {
                restoredIndex = i
                break
            }
        }

        if (restoredIndex != -1) {
            binding.tabLayoutFolders.getTabAt(restoredIndex)?.select()
            currentFolder = lastSelectedFolder
        } else {
            binding.tabLayoutFolders.getTabAt(0)?.select()
            currentFolder = "All"
        }
        
        // Filtering runs here directly because the selection above happens before the new listener
        // is attached.
        filterAndDisplay()

        // Clearing first leaves exactly one listener, because this method runs again on every user
        // snapshot.
        binding.tabLayoutFolders.clearOnTabSelectedListeners()
        binding.tabLayoutFolders.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                currentFolder = tab?.text.toString()
                filterAndDisplay()
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Recomputes filteredItemsList from masterItemsList in three passes: selection by folder,
     * removal of the archived header outside All, then the search filter. It hands the result to
     * the adapter and stops the refresh spinner.
     */
    private fun filterAndDisplay() {
        filteredItemsList.clear()
        val myId = FirebaseUtils.getCurrentUserId() ?: ""

        when (currentFolder) {
            "All" -> filteredItemsList.addAll(masterItemsList)
            "Personal" -> filteredItemsList.addAll(masterItemsList.filter { it is ChatItem.ChatItemData })
            "Groups" -> filteredItemsList.addAll(masterItemsList.filter { it is ChatItem.GroupItemData })
            "Unread" -> filteredItemsList.addAll(masterItemsList.filter {
                // Example: unreadCount {me: 3, other: 0} keeps the item. A map without the current
                // uid counts as 0 and drops it, and the archived header never counts as unread.
                when(it) {
                    is ChatItem.ChatItemData -> (it.chat.unreadCount[myId] ?: 0L) > 0L
                    is ChatItem.GroupItemData -> (it.group.unreadCount[myId] ?: 0L) > 0L
                    else -> false
                }
            })
            "Starred" -> filteredItemsList.addAll(masterItemsList.filter { it.isPinned })
            else -> {
                // A custom folder keeps only items whose id appears in its includedIds. A name
                // found in neither set leaves the list empty.
                val folder = customFolders.find { it.name == currentFolder }
                if (folder != null) {
                    filteredItemsList.addAll(masterItemsList.filter { folder.includedIds.contains(it.id) })
                }
            }
        }
        
        // Handle Archived Header visibility
        if (currentFolder != "All") {
            // Only the All view keeps the header, which updateArchivedHeader places at index 0.
            filteredItemsList.removeAll { it is ChatItem.ArchivedHeader }
        }

        // Apply Search Filter if active
        if (currentSearchQuery.isNotEmpty()) {
            // Case-insensitive substring match on the title. For example, the query "AN" keeps
            // "Ana (Annie)" and "Dan". The archived header is always dropped during a search, and
            // item types other than chats, groups and the header are kept.
            val q = currentSearchQuery.lowercase()
            filteredItemsList.removeAll { item ->
                when (item) {
                    is ChatItem.ChatItemData -> !item.title.lowercase().contains(q)
                    is ChatItem.GroupItemData -> !item.title.lowercase().contains(q)
                    is ChatItem.ArchivedHeader -> true
                    else -> false
                }
            }
        }
        
        // updateItems receives the same list instance the adapter was built with.
        unifiedAdapter.updateItems(filteredItemsList)
        binding.swipeRefreshMain.isRefreshing = false
    }

    /**
     * Saves the current user's profile and contact fields through AccountManager. The auth
     * provider is the first one whose id is not "firebase", for example "google.com". "password"
     * is used when no other provider is listed.
     */
    private fun saveCurrentAccount() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val firebaseUser = FirebaseUtils.getAuth().currentUser
        val providerId = firebaseUser?.providerData?.find { it.providerId != "firebase" }?.providerId ?: "password"

        FirebaseUtils.getFirestore().collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                if (!doc.exists()) return@addOnSuccessListener
                doc.toObject(User::class.java)?.let { user ->
                    val account = com.calnetor.models.ManagedAccount(
                        uid = user.uid,
                        email = user.email,
                        phoneNumber = user.phoneNumber,
                        displayName = user.displayName,
                        profileImageUrl = user.profileImageUrl,
                        authProvider = providerId
                    )
                    AccountManager.saveAccount(this, account)
                }
            }
    }

    /**
     * Home stays the selected item. The other destinations start as separate activities, brought
     * to the front if already running, and returning false keeps the highlight on Home.
     * overridePendingTransition(0, 0) removes the switch animation.
     */
    private fun setupBottomNavigation() {
        binding.bottomNavigation.selectedItemId = R.id.nav_home
        
        // Pads the bar by the bottom system bar inset so its items sit above the navigation area.
        // The insets are returned unchanged so other views still receive them.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNavigation) { view, insets ->
            val systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, 0, 0, systemBars.bottom)
            insets
        }

        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    true
                }
                R.id.nav_status -> {
                    val intent = Intent(this, com.calnetor.activities.StatusActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    false // Keep the original item selection
                }
                R.id.nav_calls -> {
                    val intent = Intent(this, com.calnetor.activities.CallHistoryActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    false // Keep the original item selection
                }
                R.id.nav_settings -> {
                    val intent = Intent(this, com.calnetor.activities.SettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    false // Keep the original item selection
                }
                else -> false
            }
        }
    }

    /**
     * Setting Home again on each return fires the listener's nav_home branch, which only returns
     * true, so the effect is just the highlight.
     */
    override fun onResume() {
        super.onResume()
        binding.bottomNavigation.selectedItemId = R.id.nav_home
    }

    /**
     * Any change to the user's contacts, including the first snapshot, re-registers the chats and
     * groups listeners. Both snapshot parameters are discarded, so errors trigger the reload too.
     */
    private fun listenForContactChanges() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        contactsListener = FirebaseUtils.getFirestore()
            .collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .addSnapshotListener { _, _ ->
                loadChatsAndGroups()
            }
    }

    /**
     * Three nested listeners rebuild the story bar. Contacts give who may appear, statuses newer
     * than one day give the content, and the whole users collection gives names, photos, notes and
     * privacy settings. Each outer snapshot removes and replaces the inner listener. The one-day
     * cutoff is 86,400,000 ms before this call and moves only when the method runs again, which
     * attachRTDBStatusListener triggers on each presence change.
     */
    private fun listenForStatuses() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        val oneDayAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000)
        
        // Listen for contacts to know who to follow for privacy
        statusContactsListener?.remove()
        statusContactsListener = FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .addSnapshotListener { contactSnaps, _ ->
                val myContacts = contactSnaps?.documents?.mapNotNull { it.getString("userId") }?.toSet() ?: emptySet()

                storiesListener?.remove()
                storiesListener = FirebaseUtils.getFirestore().collection("statuses")
                    .whereGreaterThan("timestamp", oneDayAgo)
                    .addSnapshotListener { snaps, e ->
                        if (e != null) return@addSnapshotListener
                        
                        // Documents that fail to map to Status are skipped.
                        val allStatuses = snaps?.documents?.mapNotNull { it.toObject(Status::class.java) } ?: emptyList()
                        
                        statusUsersListener?.remove()
                        statusUsersListener = FirebaseUtils.getFirestore().collection("users")
                            .addSnapshotListener { userSnaps, userErr ->
                                if (userErr != null) return@addSnapshotListener
                                val allUsers = userSnaps?.toObjects(User::class.java) ?: emptyList()
                                
                                // 1. Separate Me from Others
                                val me = allUsers.find { it.uid == currentUserId }
                                
                                // 2. Map status ownership for READ STATUS
                                usersWithStatus.clear()
                                unviewedUsers.clear()
                                // Statuses of other users are grouped by owner, for example {u1:
                                // [s1, s2], u2: [s3]}. The current user's own statuses only decide
                                // hasActiveStory.
                                val statusGroups = allStatuses.filter{it.userId != currentUserId}.groupBy { it.userId }
                                
                                val myStatuses = allStatuses.filter { it.userId == currentUserId }
                                val hasMyStory = myStatuses.isNotEmpty()

                                // 3. Build Items for UI
                                val newItems = mutableListOf<StoryCircleItem>()
                                
                                // 3a. "MyStory" Header (Fixed at 0)
                                newItems.add(StoryCircleItem.MyStory(
                                    userId = currentUserId,
                                    userImage = me?.profileImageUrl ?: "",
                                    hasActiveStory = hasMyStory,
                                    note = me?.currentNote?.let { note ->
                                        if (note.expiresAt > System.currentTimeMillis()) note else null
                                    }
                                ))
                                
                                // 3b. Friend Items (Using users list as SOURCE OF TRUTH)
                                // This ensures even friends without statuses show their notes
                                // Friends with visible statuses come first, then by name
                                val allowedUsers = allUsers.filter { u -> 
                                    u.uid != currentUserId && myContacts.contains(u.uid)
                                }.sortedWith(
                                    compareByDescending<User> { user ->
                                        val userStatuses = statusGroups[user.uid] ?: emptyList()
                                        // The sort key is true when any of the user's statuses
                                        // passes canBeViewedBy, and descending order puts true
                                        // first. Ties go by displayName ascending. Example: Zoe
                                        // with a visible status comes before Adam without one.
                                        userStatuses.any { it.canBeViewedBy(currentUserId) }
                                    }.thenBy { it.displayName }
                                )

                                allowedUsers.forEach { user ->
                                    val userStatuses = statusGroups[user.uid] ?: emptyList()
                                    // canBeViewedBy is a check per status. The privacy settings on
                                    // the owner below are a separate check, and a status id is
                                    // shown only when both pass.
                                    val visibleStatuses = userStatuses.filter { it.canBeViewedBy(currentUserId) }
                                    
                                    // Privacy check for visibility
                                    val isVisible = when(user.statusPrivacyType) {
                                        "ALL_CONTACTS" -> myContacts.contains(user.uid)
                                        "ONLY_SHARE_WITH" -> user.statusSharedWith.contains(currentUserId)
                                        "ALL_EXCEPT" -> currentUserId !in user.statusHiddenFrom
                                        else -> myContacts.contains(user.uid)
                                    }

                                    // allowedUsers already contains only contacts, so ALL_CONTACTS
                                    // and unknown types always pass. ONLY_SHARE_WITH needs the
                                    // current uid in statusSharedWith, and ALL_EXCEPT needs it
                                    // absent from statusHiddenFrom. A user failing this check gets
                                    // no circle at all, not even for a note.
                                    if (isVisible) {
                                            if (visibleStatuses.isNotEmpty()) {
                                                usersWithStatus.add(user.uid)
                                                // A user counts as unviewed when at least one
                                                // visible status lacks the current uid in viewedBy.
                                                // These two sets drive the rings in the chat list.
                                                if (visibleStatuses.any { !it.viewedBy.contains(currentUserId) }) {
                                                    unviewedUsers.add(user.uid)
                                                }
                                            }
                                        
                                        val isUserOnline = onlineUsers.contains(user.uid)
                                        val hasUnviewedStatus = visibleStatuses.any { !it.viewedBy.contains(currentUserId) }

                                        // A note is shown only while its expiresAt lies after the
                                        // clock at build time. Friends without statuses still get
                                        // a circle so their notes appear.
                                        newItems.add(StoryCircleItem.FriendStory(
                                            userId = user.uid,
                                            userName = user.displayName,
                                            userImage = user.profileImageUrl,
                                            isOnline = isUserOnline,
                                            hasUnviewedStatus = hasUnviewedStatus,
                                            note = user.currentNote?.let { note ->
                                                if (note.expiresAt > System.currentTimeMillis()) note else null
                                            },
                                            statusIds = visibleStatuses.map { s -> s.statusId }
                                        ))
                                    }
                                }

                                // Refilled in place because StoriesAdapter holds the same list.
                                storyItems.clear()
                                storyItems.addAll(newItems)
                                
                                // Refresh the green rings on chat list
                                updateChatItemsStatus()
                                
                                if (::storiesAdapter.isInitialized) {
                                    storiesAdapter.updateItems(storyItems)
                                }
                                
                                // Re-run folder filtering to update "Unread Status" if needed
                                filterAndDisplay()
                            }
                    }
            }
    }

    /**
     * Copies each one-to-one chat item with its ring flags recomputed from usersWithStatus and
     * unviewedUsers. Groups and the archived header pass through unchanged. It rewrites
     * masterItemsList in place without refreshing the UI, so the caller runs filterAndDisplay
     * afterwards.
     */
    private fun updateChatItemsStatus() {
        if (FirebaseUtils.getCurrentUserId() == null) return

        // Update all items in master list with CURRENT status
        val updatedList = masterItemsList.map { item ->
            if (item is ChatItem.ChatItemData) {
                item.copy(
                    hasUnviewedStatus = unviewedUsers.contains(item.otherUserId),
                    hasStory = usersWithStatus.contains(item.otherUserId)
                )
            } else {
                item
            }
        }

        masterItemsList.clear()
        masterItemsList.addAll(updatedList)
    }

    /**
     * The adapter receives filteredItemsList and the three uid sets by reference, so changes made
     * elsewhere show after the next update or notify call.
     */
    private fun setupRecyclerView() {
        unifiedAdapter = UnifiedChatAdapter(
            filteredItemsList,
            usersWithStatus,
            unviewedUsers,
            onlineUsers,
            onChatClick = { chat ->
                val intent = Intent(this, com.calnetor.activities.ChatActivity::class.java)
                intent.putExtra("userId", chat.otherUserId)
                intent.putExtra("chatId", chat.id)
                startActivity(intent)
            },
            onGroupClick = { group ->
                val intent = Intent(this, com.calnetor.activities.GroupChatActivity::class.java)
                intent.putExtra("groupId", group.group.groupId)
                intent.putExtra("groupName", group.group.groupName)
                startActivity(intent)
            },
            onProfileClick = { item ->
                if (item is ChatItem.ChatItemData) {
                    // A status ring means usersWithStatus holds the uid. The statuses are fetched
                    // again here and re-checked for expiry, canBeViewedBy and the owner's privacy
                    // before any are shown. A failed query or an empty result opens the profile
                    // instead.
                    if (usersWithStatus.contains(item.otherUserId)) {
                        // Check privacy before opening story
                        FirebaseUtils.getFirestore().collection("statuses")
                            .whereEqualTo("userId", item.otherUserId)
                            .get()
                            .addOnSuccessListener { snaps ->
                                val myId = FirebaseUtils.getCurrentUserId() ?: return@addOnSuccessListener
                                FirebaseUtils.getFirestore().collection("users").document(item.otherUserId)
                                    .get()
                                    .addOnSuccessListener { userDoc ->
                                        val user = userDoc.toObject(User::class.java)
                                        // A null user, an unknown privacy type and ALL_CONTACTS
                                        // all pass. The other two types check the current uid
                                        // against the owner's lists as in the story bar.
                                        val uPassesPrivacy = when(user?.statusPrivacyType) {
                                            "ALL_CONTACTS" -> true
                                            "ONLY_SHARE_WITH" -> user != null && user.statusSharedWith.contains(myId)
                                            "ALL_EXCEPT" -> user != null && myId !in user.statusHiddenFrom
                                            else -> true
                                        }

                                        // Visible ids are ordered oldest first. For example,
                                        // statuses posted at 10:00 and 09:00 give the 09:00 id
                                        // first.
                                        val visibleIds = snaps.documents.mapNotNull { it.toObject(Status::class.java) }
                                            .filter { !it.isExpired && it.canBeViewedBy(myId) && uPassesPrivacy }
                                            .sortedBy { it.timestamp }
                                            .map { it.statusId }
                                        
                                        if (visibleIds.isNotEmpty()) {
                                            val intent = Intent(this@MainActivity, ViewStatusActivity::class.java)
                                            intent.putStringArrayListExtra("statusIds", ArrayList(visibleIds))
                                            startActivity(intent)
                                        } else {
                                            openProfile(item.otherUserId)
                                        }
                                    }
                                    .addOnFailureListener { openProfile(item.otherUserId) }
                            }
                            .addOnFailureListener { openProfile(item.otherUserId) }
                    } else {
                        openProfile(item.otherUserId)
                    }
                } else if (item is ChatItem.GroupItemData) {
                    // Group items open the group profile keyed by the item id.
                    val intent = Intent(this@MainActivity, ViewGroupProfileActivity::class.java)
                    intent.putExtra("groupId", item.id)
                    startActivity(intent)
                }
            },
            onItemLongClick = { item ->
                showChatOptionsDialog(item)
            },
            onArchivedHeaderClick = {
                val intent = Intent(this, com.calnetor.activities.ArchivedChatsActivity::class.java)
                startActivity(intent)
            }
        )
        binding.recyclerViewMain.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewMain.adapter = unifiedAdapter
    }

    private fun openProfile(uid: String) {
        val intent = Intent(this@MainActivity, ViewUserProfileActivity::class.java)
        intent.putExtra("userId", uid)
        startActivity(intent)
    }

    /**
     * Re-registers both list listeners. Each loader removes its previous registration first, so
     * calls from pull-to-refresh or contact changes do not stack listeners.
     */
    private fun loadChatsAndGroups() {
        loadChats()
        loadGroups()
    }

    /**
     * Keeps masterItemsList in step with the user's chats. Each snapshot first drops chat items
     * whose document is gone. Then, for each chat, it marks pending incoming messages delivered
     * and removes locked and archived chats. For the rest it builds a title and photo through up
     * to three lookups: the other user, the current user's contact entry for them, and for "My
     * contacts" photo privacy, their contact entry for the current user. Each finished lookup adds
     * its item and re-sorts the list, so the order of arrival does not matter.
     */
    private fun loadChats() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        chatsListener?.remove()
        chatsListener = FirebaseUtils.getFirestore()
            .collection("chats")
            .whereArrayContains("participants", currentUserId)
            .addSnapshotListener { snapshots, error ->
                if (error != null) return@addSnapshotListener
                val serverIds = snapshots?.documents?.map { it.id } ?: emptyList()
                // Example: the list holds chats A, B and C and the snapshot lists A and C, so B is
                // removed. Group items are left to loadGroups.
                masterItemsList.removeAll { it is ChatItem.ChatItemData && !serverIds.contains(it.id) }
                snapshots?.documents?.forEach { doc ->
                    val chat = doc.toObject(com.calnetor.models.Chat::class.java) ?: return@forEach
                    // Runs before the lock and archive checks, so messages in locked and archived
                    // chats are marked as well.
                    markPendingMessagesAsDelivered(chat.chatId)
                    if (chat.lockedBy.contains(currentUserId)) {
                        masterItemsList.removeAll { it.id == chat.chatId }
                        filterAndDisplay()
                        return@forEach
                    }
                    if (chat.archivedBy.contains(currentUserId)) {
                        // Archiving shows only through the header count, which is queried from the
                        // server again.
                        updateArchivedHeader()
                        masterItemsList.removeAll { it.id == chat.chatId }
                        return@forEach
                    }
                    // Picks the first participant who is not the current user. If every
                    // participant is the current user, it falls back to that uid, which
                    // createAndAddChatItem labels as the message-yourself chat. An empty
                    // participants list skips the chat.
                    val otherUserId = chat.participants.firstOrNull { it != currentUserId } ?: chat.participants.firstOrNull() ?: return@forEach
                    
                    // ✅ OPTIMIZATION: Skip fetch if data is unchanged and we already have an entry
                    val existing = masterItemsList.find { it.id == chat.chatId } as? ChatItem.ChatItemData
                    // The lookups are skipped when every field that affects display and filtering
                    // is unchanged and the item already has a real title. An item titled "Chat"
                    // still goes through the lookups.
                    if (existing != null && 
                        existing.chat.lastMessageTime == chat.lastMessageTime &&
                        existing.chat.unreadCount == chat.unreadCount &&
                        existing.chat.archivedBy == chat.archivedBy &&
                        existing.chat.pinnedBy == chat.pinnedBy &&
                        existing.chat.lockedBy == chat.lockedBy &&
                        existing.title != "Chat") {
                        return@forEach
                    }

                    // A missing user document or a failed lookup adds nothing for this chat in
                    // this snapshot.
                    FirebaseUtils.getFirestore().collection("users").document(otherUserId).get()
                        .addOnSuccessListener { userDoc ->
                            userDoc.toObject(User::class.java)?.let { user ->
                                FirebaseUtils.getFirestore().collection("contacts")
                                    .whereEqualTo("addedByUserId", currentUserId)
                                    .whereEqualTo("userId", otherUserId)
                                    .get()
                                    .addOnSuccessListener { cs ->
                                        val savedName = if (!cs.isEmpty) cs.documents[0].getString("userName") ?: user.displayName else user.displayName
                                        // The nickname comes from the contact entry when it is
                                        // non-empty, otherwise from the user's own nickname. Empty
                                        // values count as none.
                                        val nick = if (!cs.isEmpty) {
                                            cs.documents[0].getString("nickname")?.takeIf { it.isNotEmpty() } ?: user.nickname.takeIf { n->n.isNotEmpty() }
                                        } else user.nickname.takeIf { it.isNotEmpty() }

                                        // Example: saved name "Ana" with nickname "Annie" gives
                                        // "Ana (Annie)", and without a nickname the title is just
                                        // "Ana".
                                        val finalTitle = if (nick != null) "$savedName ($nick)" else savedName
                                        
                                        // privacyProfilePhoto decides the photo. "Nobody" gives
                                        // none. "My contacts" shows it only if the other user has
                                        // saved the current user as a contact. Any other value
                                        // shows it.
                                        when (user.privacyProfilePhoto) {
                                            "Nobody" -> createAndAddChatItem(chat, finalTitle, "", otherUserId)
                                            "My contacts" -> {
                                                FirebaseUtils.getFirestore().collection("contacts")
                                                    .whereEqualTo("addedByUserId", otherUserId)
                                                    .whereEqualTo("userId", currentUserId)
                                                    .get()
                                                    .addOnSuccessListener { mCtx ->
                                                        val img = if (!mCtx.isEmpty) user.profileImageUrl else ""
                                                        createAndAddChatItem(chat, finalTitle, img, otherUserId)
                                                    }
                                            }
                                            else -> createAndAddChatItem(chat, finalTitle, user.profileImageUrl, otherUserId)
                                        }
                                    }
                            }
                        }
                }
            }
    }

    /**
     * Builds the display item with the current user's archive and pin flags and the current ring
     * state. It replaces any item with the same id, then re-sorts and redisplays the whole list.
     */
    private fun createAndAddChatItem(chat: com.calnetor.models.Chat, title: String, image: String, otherUserId: String) {
        val muid = FirebaseUtils.getCurrentUserId() ?: ""
        val item = ChatItem.ChatItemData(
            chat.chatId, if (otherUserId == muid) getString(R.string.message_yourself_display) else title,
            chat.lastMessage, chat.lastMessageDate,
            image, chat.archivedBy.contains(muid), chat.pinnedBy.contains(muid),
            chat, otherUserId,
            unviewedUsers.contains(otherUserId),
            usersWithStatus.contains(otherUserId)
        )
        masterItemsList.removeAll { it.id == item.id }
        masterItemsList.add(item)
        sortAndNotify()
    }

    /**
     * Follows the same steps as loadChats, but each item is built straight from the group document
     * with no extra lookups. The list is sorted once per snapshot rather than once per item.
     */
    private fun loadGroups() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        groupsListener?.remove()
        groupsListener = FirebaseUtils.getFirestore()
            .collection("groups")
            .whereArrayContains("members", currentUserId)
            .addSnapshotListener { snapshots, error ->
                if (error != null) return@addSnapshotListener
                val serverIds = snapshots?.documents?.map { it.id } ?: emptyList()
                // Drops group items whose document left the snapshot; chat items are left to
                // loadChats.
                masterItemsList.removeAll { it is ChatItem.GroupItemData && !serverIds.contains(it.id) }
                snapshots?.documents?.forEach { doc ->
                    val group = doc.toObject(Group::class.java) ?: return@forEach
                    if (group.lockedBy.contains(currentUserId)) {
                        masterItemsList.removeAll { it.id == group.groupId }
                        return@forEach
                    }
                    if (group.archivedBy.contains(currentUserId)) {
                        updateArchivedHeader()
                        masterItemsList.removeAll { it.id == group.groupId }
                        return@forEach
                    }
                    
                    // ✅ OPTIMIZATION: Skip update if group is identical
                    val existing = masterItemsList.find { it.id == group.groupId } as? ChatItem.GroupItemData
                    // lockedBy is not compared because locked groups were already removed above.
                    if (existing != null && 
                        existing.group.lastMessageTime == group.lastMessageTime &&
                        existing.group.unreadCount == group.unreadCount &&
                        existing.group.groupName == group.groupName &&
                        existing.group.groupImageUrl == group.groupImageUrl &&
                        existing.group.archivedBy == group.archivedBy &&
                        existing.group.pinnedBy == group.pinnedBy) {
                        return@forEach
                    }

                    // The archived flag is false because archived groups never reach this point.
                    val item = ChatItem.GroupItemData(
                        group.groupId, group.groupName, group.lastMessage, group.lastMessageDate, group.groupImageUrl, false, group.pinnedBy.contains(currentUserId), group, group.memberCount
                    )
                    masterItemsList.removeAll { it.id == item.id }
                    masterItemsList.add(item)
                }
                sortAndNotify()
            }
    }

    /**
     * Pinned items come first, then newer lastMessageTime first within each part. Example: pinned
     * at 09:00, unpinned at 12:00 and pinned at 10:00 sort as 10:00, 09:00, 12:00. Every call also
     * recounts the archived header and refreshes the home screen widgets.
     */
    private fun sortAndNotify() {
        masterItemsList.sortWith(compareByDescending<ChatItem> { it.isPinned }.thenByDescending { it.lastMessageTime })
        updateArchivedHeader()
        filterAndDisplay()
        com.calnetor.widgets.WidgetUtils.updateAllWidgets(this)
    }

    /**
     * Counts archived chats and archived groups with two queries, one after the other. It puts a
     * single header with their total at index 0, or none when the total is zero. The result
     * arrives after sortAndNotify has displayed the list, so it calls filterAndDisplay again; if
     * either query fails, the previous header stays.
     */
    private fun updateArchivedHeader() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("chats").whereArrayContains("archivedBy", currentUserId).get().addOnSuccessListener { chatsSnap ->
            val cCount = chatsSnap.size()
            FirebaseUtils.getFirestore().collection("groups").whereArrayContains("archivedBy", currentUserId).get().addOnSuccessListener { groupsSnap ->
                val total = cCount + groupsSnap.size()
                archivedItemsCount = total
                masterItemsList.removeAll { it is ChatItem.ArchivedHeader }
                if (total > 0) masterItemsList.add(0, ChatItem.ArchivedHeader(total))
                filterAndDisplay()
            }
        }
    }

    /**
     * Option positions are fixed: 0 toggles pin, 1 archives, 2 toggles lock, 3 deletes. The pin
     * and lock labels follow the item's stored state.
     */
    private fun showChatOptionsDialog(item: ChatItem) {
        val pinTitle = if (item.isPinned) "Unpin Chat" else "Pin Chat"
        val isLocked = when(item) {
            is ChatItem.ChatItemData -> item.chat.lockedBy.contains(FirebaseUtils.getCurrentUserId())
            is ChatItem.GroupItemData -> item.group.lockedBy.contains(FirebaseUtils.getCurrentUserId())
            else -> false
        }
        val lockTitle = if (isLocked) "Unlock Chat" else "Lock Chat"
        val opts = arrayOf(pinTitle, "Archive Chat", lockTitle, "Delete Chat")
        AlertDialog.Builder(this).setItems(opts) { _, w -> 
            when(w) { 
                0 -> togglePinChat(item)
                1 -> archiveChat(item)
                2 -> toggleLockChat(item, !isLocked)
                3 -> confirmDeleteChat(item) 
            } 
        }.show()
    }

    /**
     * Adds or removes the current uid in lockedBy with arrayUnion or arrayRemove, which leave
     * other users' entries as they are. The snapshot listeners then drop a newly locked item from
     * the main list.
     */
    private fun toggleLockChat(item: ChatItem, shouldLock: Boolean) {
        val myUid = FirebaseUtils.getCurrentUserId() ?: return
        val collection = if (item is ChatItem.GroupItemData) "groups" else "chats"
        val fieldValue = if (shouldLock) com.google.firebase.firestore.FieldValue.arrayUnion(myUid) 
                         else com.google.firebase.firestore.FieldValue.arrayRemove(myUid)
        
        FirebaseUtils.getFirestore().collection(collection).document(item.id)
            .update("lockedBy", fieldValue)
            .addOnSuccessListener {
                val msg = if (shouldLock) "Chat locked" else "Chat unlocked"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update lock status", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Deletion runs only after the user confirms.
     */
    private fun confirmDeleteChat(item: ChatItem) {
        AlertDialog.Builder(this)
            .setTitle("Delete Chat?")
            .setMessage("Are you sure you want to delete this chat? This action cannot be undone.")
            .setPositiveButton("Delete") { _, _ -> deleteChat(item) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Deleting removes the current uid from participants or members, while the document stays for
     * the others. The item leaves the local list first. Once the write succeeds, the list queries
     * filter on that array and no longer return it.
     */
    private fun deleteChat(item: ChatItem) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val isGroup = item is ChatItem.GroupItemData
        val collection = if (isGroup) "groups" else "chats"
        val memberField = if (isGroup) "members" else "participants"

        // Optimistic UI Update: Remove locally first for "Instant Refresh"
        masterItemsList.removeAll { it.id == item.id }
        filterAndDisplay()

        FirebaseUtils.getFirestore().collection(collection).document(item.id)
            .update(memberField, com.google.firebase.firestore.FieldValue.arrayRemove(userId))
            .addOnSuccessListener { 
                val msg = if (isGroup) "Left group successfully" else "Chat deleted"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() 
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to delete", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Adds the current uid to archivedBy. The snapshot listener then removes the item and recounts
     * the header.
     */
    private fun archiveChat(item: ChatItem) {
        val muid = FirebaseUtils.getCurrentUserId() ?: return
        val coll = if (item is ChatItem.ChatItemData) "chats" else "groups"
        FirebaseUtils.getFirestore().collection(coll).document(item.id)
            .update("archivedBy", com.google.firebase.firestore.FieldValue.arrayUnion(muid))
            .addOnSuccessListener { Toast.makeText(this, "Chat archived", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Unpinning asks for confirmation; pinning happens at once.
     */
    private fun togglePinChat(item: ChatItem) {
        val muid = FirebaseUtils.getCurrentUserId() ?: return
        val isUnpinning = item.isPinned

        if (isUnpinning) {
            AlertDialog.Builder(this)
                .setTitle("Unpin Chat")
                .setMessage("Are you sure you want to unpin this chat?")
                .setPositiveButton("Unpin") { _, _ -> performPinUnpin(item, muid, true) }
                .setNegativeButton("Cancel", null)
                .show()
        } else {
            performPinUnpin(item, muid, false)
        }
    }

    /**
     * isUnpinning true removes the uid from pinnedBy and false adds it. The loaders compare
     * pinnedBy, so the change passes their skip check and re-sorts the item.
     */
    private fun performPinUnpin(item: ChatItem, muid: String, isUnpinning: Boolean) {
        val coll = if (item is ChatItem.ChatItemData) "chats" else "groups"
        val fValue = if (isUnpinning) 
            com.google.firebase.firestore.FieldValue.arrayRemove(muid) 
        else 
            com.google.firebase.firestore.FieldValue.arrayUnion(muid)

        FirebaseUtils.getFirestore().collection(coll).document(item.id)
            .update("pinnedBy", fValue)
            .addOnSuccessListener {
                val msg = if (isUnpinning) "Chat unpinned" else "Chat pinned"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update pin status", Toast.LENGTH_SHORT).show()
            }
    }

    private fun setupClickListeners() {
        binding.fabNewChat.setOnClickListener {
            val intent = Intent(this, com.calnetor.activities.NewChatActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The search updates on every keystroke, and a null text clears it. onQueryTextSubmit returns
     * false, so the SearchView's default submit handling runs.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val searchItem = menu?.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = false
            override fun onQueryTextChange(newText: String?): Boolean {
                currentSearchQuery = newText ?: ""
                filterAndDisplay()
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_starred -> {
                startActivity(Intent(this, com.calnetor.activities.StarredMessagesActivity::class.java))
                true
            }
            R.id.action_manage_folders -> {
                startActivity(Intent(this, com.calnetor.activities.ManageFoldersActivity::class.java))
                true
            }
            R.id.action_locked_chats -> {
                startActivity(Intent(this, com.calnetor.activities.LockedChatsActivity::class.java))
                true
            }
            R.id.action_settings -> {
                startActivity(Intent(this, com.calnetor.activities.SettingsActivity::class.java))
                true
            }
            R.id.action_logout -> { logout(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears the 2FA verification flag and stops in-app notification listening before signing out,
     * then leaves for the account screen.
     */
    private fun logout() {
        com.calnetor.utils.PreferenceManager.clear2FAVerification(this)
        com.calnetor.utils.InAppNotificationManager.stopListening() // no banners for the user who left
        FirebaseUtils.getAuth().signOut()
        navigateToLogin()
    }

    /**
     * CLEAR_TASK with NEW_TASK removes this screen and everything below it, so back cannot return
     * to the chat list.
     */
    private fun navigateToLogin() {
        val intent = Intent(this, AccountSwitchingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onPause() { 
        super.onPause()
    }

    /**
     * On every launch, merge-writes the official profile into users/smart_chating_official, which
     * creates the document if it is missing. If no chat exists yet between the current user and
     * that account, it creates one with the welcome text, one unread message for the current user,
     * and the matching message document.
     */
    private fun setupOfficialAccount() {
        val currentUid = FirebaseUtils.getCurrentUserId() ?: return
        val officialUid = "smart_chating_official"
        val db = FirebaseUtils.getFirestore()

        // 1. Ensure official user exists in Firestore
        val officialUser = User(
            uid = officialUid,
            displayName = "CalneTor Team",
            username = "",
            profileImageUrl = "android.resource://$packageName/${R.mipmap.ic_launcher}",
            status = "Always here to help you!",
            bio = "Official Account for App Updates"
        )
        db.collection("users").document(officialUid).set(officialUser, com.google.firebase.firestore.SetOptions.merge())

        // 2. Create a greeting chat if it doesn't exist
        val chatId = if (currentUid < officialUid) "${currentUid}_${officialUid}" else "${officialUid}_${currentUid}"
        // The chat id uses the same lexicographic ordering as checkIfChatLockedAndOpenFromStory,
        // so both sides derive the same id.
        db.collection("chats").document(chatId).get().addOnSuccessListener { snap ->
            if (!snap.exists()) {
                val welcomeMsg = "Welcome to CalneTor! 🚀\nStay tuned here for the latest feature updates."
                val chat = com.calnetor.models.Chat(
                    chatId = chatId,
                    participants = listOf(currentUid, officialUid),
                    lastMessage = welcomeMsg,
                    lastMessageTime = java.util.Date(),
                    lastMessageSenderId = officialUid,
                    unreadCount = mapOf(currentUid to 1L)
                )
                // The chat document and the message are separate writes. The message goes into the
                // chat's messages subcollection under a random UUID.
                db.collection("chats").document(chatId).set(chat)
                
                // Add the actual message document so ChatActivity can see it
                val msg = com.calnetor.models.Message(
                    messageId = java.util.UUID.randomUUID().toString(),
                    senderId = officialUid,
                    receiverId = currentUid,
                    message = welcomeMsg,
                    timestamp = java.util.Date(),
                    type = com.calnetor.models.MessageType.TEXT,
                    status = com.calnetor.models.MessageStatus.SENT
                )
                db.collection("chats").document(chatId).collection("messages").document(msg.messageId).set(msg)
            }
        }
    }

    /**
     * Finds messages in the chat addressed to the current user that are still "SENT" and updates
     * each one to "DELIVERED" separately. loadChats calls this for every chat in each snapshot.
     */
    private fun markPendingMessagesAsDelivered(chatId: String) {
        val myId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("chats").document(chatId).collection("messages")
            .whereEqualTo("receiverId", myId)
            .whereEqualTo("status", "SENT")
            .get().addOnSuccessListener { docs ->
                docs.forEach { it.reference.update("status", "DELIVERED") }
            }
    }

    /**
     * Prefills the dialog with the user's unexpired note and relabels the button "Update". The
     * prefill arrives asynchronously after the dialog is shown.
     */
    private fun showPostNoteDialog() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val v = layoutInflater.inflate(R.layout.dialog_post_note, null)
        dialog.setContentView(v)

        val etNote = v.findViewById<android.widget.EditText>(R.id.etNote)
        val ivImg = v.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.ivUserImage)
        val tvCount = v.findViewById<android.widget.TextView>(R.id.tvCharCount)
        val btn = v.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnShare)

        FirebaseUtils.getFirestore().collection("users").document(userId).get().addOnSuccessListener { doc ->
            doc.toObject(User::class.java)?.let { user ->
                if (user.profileImageUrl.isNotEmpty()) {
                    com.bumptech.glide.Glide.with(this).load(user.profileImageUrl).into(ivImg)
                }
                if (user.currentNote != null && user.currentNote!!.expiresAt > System.currentTimeMillis()) {
                    etNote.setText(user.currentNote!!.text)
                    btn.text = "Update"
                }
            }
        }

        etNote.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 60, for example "12 / 60". This listener does
                // not shorten the text.
                tvCount.text = "${s?.length ?: 0} / 60"
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        btn.setOnClickListener {
            val text = etNote.text.toString().trim()
            if (text.isEmpty()) {
                // Empty text removes the note
                saveNote(null)
                dialog.dismiss()
            } else {
                // A new note expires 24 hours after posting: expiresAt equals now plus 86,400,000
                // ms.
                val note = Note(text = text, timestamp = System.currentTimeMillis(), expiresAt = System.currentTimeMillis() + (24 * 60 * 60 * 1000))
                saveNote(note)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * update replaces the whole currentNote field, and null clears it. The update needs an
     * existing user document.
     */
    private fun saveNote(note: Note?) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(userId)
            .update("currentNote", note)
            .addOnSuccessListener {
                Toast.makeText(this, if (note == null) "Note removed" else "Note shared!", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to share note", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Fetches the user's current note from the server so the viewer list and reactions reflect the
     * latest document. A missing or expired note opens the post dialog.
     */
    private fun openNoteViewersActivity(note: Note) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                val freshNote = doc.toObject(User::class.java)?.currentNote
                if (freshNote != null && freshNote.expiresAt > System.currentTimeMillis()) {
                    val intent = Intent(this, NoteViewersActivity::class.java)
                    intent.putExtra("noteId", freshNote.noteId)
                    intent.putExtra("noteText", freshNote.text)
                    intent.putExtra("noteTimestamp", freshNote.timestamp)
                    intent.putStringArrayListExtra("viewedBy", ArrayList(freshNote.viewedBy))
                    // Copied into a HashMap, which is Serializable, so the map can travel as an
                    // intent extra.
                    intent.putExtra("reactions", HashMap(freshNote.reactions) as java.io.Serializable)
                    startActivity(intent)
                } else {
                    showPostNoteDialog()
                }
            }
    }

    /**
     * Removes every Firestore registration and all presence listeners, so no snapshot reaches this
     * instance after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        chatsListener?.remove(); groupsListener?.remove(); contactsListener?.remove(); storiesListener?.remove(); friendsListener?.remove(); userListener?.remove()
        incomingCallListener?.remove()
        onlineFriendsContactsListener?.remove(); statusContactsListener?.remove(); statusUsersListener?.remove()
        removeAllStatusListeners()
    }
}
