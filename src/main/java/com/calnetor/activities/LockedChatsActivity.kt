/*
 * Shows the signed-in user's locked one-to-one chats and groups, but only after a biometric or
 * device-credential prompt succeeds. onCreate hides the list and starts the prompt. On success it
 * builds the adapter and then attaches two Firestore snapshot listeners, one per collection, which
 * both write into the shared lockedItems list. Chat rows need a second fetch of the other
 * participant's user document, so they can appear after group rows. A long press removes the user
 * from a document's lockedBy array, and the matching listener then drops that row; onDestroy
 * removes both listeners.
 */
package com.calnetor.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.calnetor.adapters.UnifiedChatAdapter
import com.calnetor.databinding.ActivityLockedChatsBinding
import com.calnetor.models.Chat
import com.calnetor.models.ChatItem
import com.calnetor.models.Group
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.util.concurrent.Executor

class LockedChatsActivity : BaseActivity() {

    private lateinit var binding: ActivityLockedChatsBinding
    private lateinit var adapter: UnifiedChatAdapter
    /**
     * Shared by both listeners and handed to the adapter by reference, so every mutation must be
     * followed by notifyDataSetChanged. Each listener clears only its own subtype, which keeps the
     * other collection's rows intact.
     */
    private val lockedItems = mutableListOf<ChatItem>()

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Both stay null unless authentication succeeds, which is why onDestroy uses safe calls.
     */
    private var chatsListener: ListenerRegistration? = null
    private var groupsListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockedChatsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Locked Chats"

        // The list stays hidden until the user has authenticated
        binding.recyclerView.visibility = View.GONE

        setupBiometricAuth()
    }

    private fun setupBiometricAuth() {
        executor = ContextCompat.getMainExecutor(this)
        val biometricCallback = object : BiometricPrompt.AuthenticationCallback() {
            // Any error, including the user cancelling the prompt, closes the activity, so the
            // list is never shown without authentication.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Toast.makeText(applicationContext, "Authentication required to view locked chats", Toast.LENGTH_SHORT).show()
                finish()
            }

            // setupRecyclerView must run before loadLockedChats, because the listeners call the
            // lateinit adapter.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                binding.recyclerView.visibility = View.VISIBLE
                setupRecyclerView()
                loadLockedChats()
            }

            // A single rejected attempt only shows a toast; the prompt stays open for another try.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Toast.makeText(applicationContext, "Authentication failed", Toast.LENGTH_SHORT).show()
            }
        }

        biometricPrompt = BiometricPrompt(this, executor, biometricCallback)
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Locked Chats")
            .setSubtitle("Authenticate to access locked chats")
            .setAllowedAuthenticators(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
                else BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    private fun setupRecyclerView() {
        // The adapter reads lockedItems directly rather than a copy.
        adapter = UnifiedChatAdapter(
            items = lockedItems,
            onChatClick = { chatItem ->
                if (chatItem != null) {
                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("userId", chatItem.otherUserId)
                    intent.putExtra("userName", chatItem.title)
                    intent.putExtra("userImage", chatItem.imageUrl)
                    startActivity(intent)
                }
            },
            onGroupClick = { groupItem ->
                if (groupItem != null) {
                    val intent = Intent(this, GroupChatActivity::class.java)
                    intent.putExtra("groupId", groupItem.id)
                    intent.putExtra("groupName", groupItem.title)
                    startActivity(intent)
                }
            },
            onProfileClick = {},
            onItemLongClick = { item -> showUnlockDialog(item) },
            onArchivedHeaderClick = {}
        )
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun showUnlockDialog(item: ChatItem) {
        AlertDialog.Builder(this)
            .setTitle("Unlock Chat")
            .setMessage("Unlock this chat to show it in main list?")
            .setPositiveButton("Unlock") { _, _ -> unlockChat(item) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun unlockChat(item: ChatItem) {
        // With no signed-in user, nothing happens.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        // Group rows map to "groups" and every other row maps to "chats"; the row id is used as
        // the document id in both cases.
        val collectionName = if (item is ChatItem.GroupItemData) "groups" else "chats"
        val docRef = FirebaseUtils.getFirestore().collection(collectionName).document(item.id)
        // arrayRemove takes the uid out of lockedBy. The row is not removed here; the snapshot
        // listener drops it once the document no longer matches the lockedBy query. A failed
        // update shows nothing.
        docRef.update("lockedBy", FieldValue.arrayRemove(userId))
            .addOnSuccessListener {
                Toast.makeText(this, "Chat unlocked", Toast.LENGTH_SHORT).show()
            }
    }

    private fun loadLockedChats() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        chatsListener = FirebaseUtils.getFirestore().collection("chats")
            .whereArrayContains("lockedBy", userId)
            .addSnapshotListener { snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
                if (error != null) return@addSnapshotListener
                // Each snapshot rebuilds the chat rows from scratch, so they briefly disappear
                // until the user lookups below return.
                lockedItems.removeAll { it is ChatItem.ChatItemData }
                adapter.notifyDataSetChanged()
                snapshot?.documents?.forEach { doc: DocumentSnapshot ->
                    val chat = doc.toObject(Chat::class.java)
                    // The query filters only on lockedBy, so a chat locked by this uid that no
                    // longer lists them as a participant is skipped.
                    if (chat != null && chat.participants.contains(userId)) {
                        // Takes the first participant other than the current user; a chat whose
                        // participants are only this user gives null and is skipped.
                        val otherUserId = chat.participants.firstOrNull { it != userId }
                        if (otherUserId != null) {
                            // One user fetch per chat per snapshot. The results return in any
                            // order, and failures add nothing.
                            FirebaseUtils.getFirestore().collection("users")
                                .document(otherUserId).get()
                                .addOnSuccessListener { userDoc: DocumentSnapshot ->
                                    val otherUser = userDoc.toObject(User::class.java)
                                    if (otherUser != null) {
                                        val displayName = otherUser.displayName
                                        val item = ChatItem.ChatItemData(
                                            chat.chatId,
                                            displayName,
                                            chat.lastMessage,
                                            chat.lastMessageDate,
                                            otherUser.profileImageUrl,
                                            false,
                                            false,
                                            chat,
                                            otherUserId
                                        )
                                        // Two quick snapshots can both resolve a fetch for the
                                        // same chat; removing by id first means chat "a1" ends up
                                        // once, not twice.
                                        lockedItems.removeAll { it.id == item.id }
                                        lockedItems.add(item)
                                        // The whole list, groups included, is re-sorted newest
                                        // first after every insertion.
                                        lockedItems.sortByDescending { it.lastMessageTime }
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                        }
                    }
                }
            }

        groupsListener = FirebaseUtils.getFirestore().collection("groups")
            .whereArrayContains("lockedBy", userId)
            .addSnapshotListener { snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
                if (error != null) return@addSnapshotListener
                // Group rows need no extra lookup, so they are rebuilt synchronously within the
                // snapshot.
                lockedItems.removeAll { it is ChatItem.GroupItemData }
                adapter.notifyDataSetChanged()
                snapshot?.documents?.forEach { doc: DocumentSnapshot ->
                    val group = doc.toObject(Group::class.java)
                    if (group != null && group.members.contains(userId)) {
                        // The last argument is the member count, for example 5 for a group with
                        // five members.
                        val item = ChatItem.GroupItemData(
                            group.groupId,
                            group.groupName,
                            group.lastMessage,
                            group.lastMessageDate,
                            group.groupImageUrl,
                            false,
                            false,
                            group,
                            group.members.size
                        )
                        lockedItems.removeAll { it.id == item.id }
                        lockedItems.add(item)
                        lockedItems.sortByDescending { it.lastMessageTime }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
    }

    /**
     * Listeners are detached before super.onDestroy so that late snapshots do not update the
     * adapter of a destroyed activity.
     */
    override fun onDestroy() {
        chatsListener?.remove()
        groupsListener?.remove()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow simply closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
