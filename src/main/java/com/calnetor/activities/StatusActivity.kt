/*
 * Shows the signed-in user's own statuses and other users' unexpired statuses in a two-column
 * grid, and lets the user post photo or text statuses and choose who may see them. Three Firestore
 * snapshot listeners (own profile, own statuses, all unexpired statuses) feed currentUserImage,
 * myStatusGroup and otherStatusGroups, and updateStatusList merges these into statusGroups, the
 * list the adapter holds. Posting starts in a type dialog, goes through a picker or editor
 * activity into onActivityResult, uploads the image with CloudinaryHelper and then writes a Status
 * document whose privacy fields are copied from the user's profile. The privacy bottom sheet keeps
 * a draft selection in tempHiddenFrom and tempSharedWith until Apply writes it to the user
 * document. onDestroy removes all three listeners.
 */
package com.calnetor.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.adapters.StatusAdapter
import com.calnetor.databinding.ActivityStatusBinding
import com.calnetor.models.Status
import com.calnetor.models.User
import com.calnetor.models.UserStatusGroup
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.ListenerRegistration
import java.util.ArrayList
import java.util.UUID

class StatusActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatusBinding
    /**
     * Created in setupRecyclerView. Every caller uses ?., so a notify that runs before setup is
     * skipped rather than crashing.
     */
    private var statusAdapter: StatusAdapter? = null
    /**
     * This same list instance is handed to StatusAdapter, so it is only ever changed in place with
     * clear and addAll. Assigning a new list here would leave the adapter drawing the old one.
     */
    private val statusGroups = mutableListOf<UserStatusGroup>()
    /**
     * Set by loadMyStatus on each snapshot of the user's own unexpired statuses. It is null before
     * the first snapshot arrives and again right after refreshStatuses.
     */
    private var myStatusGroup: UserStatusGroup? = null
    /**
     * Fallback picture for the "Add Status" and empty "My Status" entries. It stays empty until
     * the profile listener or loadMyStatus has read the user document.
     */
    private var currentUserImage: String = ""
    
    // Privacy settings state
    private var currentPrivacySheet: View? = null
    /**
     * Draft id lists for the privacy sheet, seeded from the profile when the sheet opens. The
     * picker result replaces them whole, and they reach Firestore only when Apply is pressed.
     */
    private var tempHiddenFrom = mutableListOf<String>()
    private var tempSharedWith = mutableListOf<String>()

    /**
     * Receives the ids chosen in StatusPrivacySelectionActivity. The list is routed by whichever
     * radio is checked on the sheet saved in currentPrivacySheet. If neither list mode is checked,
     * the ids are dropped. A missing extra becomes an empty list, which clears that draft.
     */
    private val privacySelectionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val selectedIds = result.data?.getStringArrayListExtra("selectedIds") ?: arrayListOf<String>()
            val rbAllExcept = currentPrivacySheet?.findViewById<android.widget.RadioButton>(R.id.rbAllExcept)
            val rbOnlyShareWith = currentPrivacySheet?.findViewById<android.widget.RadioButton>(R.id.rbOnlyShareWith)
            
            if (rbAllExcept?.isChecked == true) {
                tempHiddenFrom = selectedIds.toMutableList()
            } else if (rbOnlyShareWith?.isChecked == true) {
                tempSharedWith = selectedIds.toMutableList()
            }
            
            updatePrivacySubtitle()
        }
    }

    companion object {
        /**
         * Request code for the gallery pick. The photo editor and the text editor use the literal
         * codes 102 and 103, which onActivityResult matches.
         */
        private const val REQUEST_IMAGE = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated first because every setup call below reads views through
        // it.
        binding = ActivityStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set light status bar for white background with dark icons
        setupWindowInsets()
        setupToolbar()
        // The adapter is built before any load starts, so the first updateStatusList callback
        // already has something to notify.
        setupRecyclerView()
        setupSwipeRefresh()
        fetchCurrentUserImage()
        setupMyStatus()
        setupBottomNavigation()
        // loadStatuses and loadMyStatus both run asynchronously. Whichever finishes last triggers
        // the updateStatusList call that shows the complete list.
        loadStatuses()

        cleanupExpiredStatuses()
    }

    private fun fetchCurrentUserImage() {
        // Returns silently when nobody is signed in. The same early return guards every Firestore
        // method below.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Stays registered until onDestroy. Errors are ignored, and the list is rebuilt only when
        // the profile image URL actually changes, so other profile edits do not redraw the grid.
        userListener = FirebaseUtils.getFirestore()
            .collection("users").document(currentUserId)
            .addSnapshotListener { document, error ->
                if (error != null) return@addSnapshotListener
                val user = document?.toObject(User::class.java)
                if (user != null) {
                    val oldImage = currentUserImage
                    currentUserImage = user.profileImageUrl
                    
                    if (oldImage != currentUserImage) {
                        updateStatusList()
                    }
                }
            }
    }

    // ==================== SETUP ====================

    private fun setupWindowInsets() {
        // A white bar with the light-status-bar flag makes the system draws its icons dark, so
        // they stay visible.
        window.statusBarColor = android.graphics.Color.WHITE
        window.decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        title = "Status"
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        // The items in this menu are handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_status, menu)
        return true
    }

    private fun setupRecyclerView() {
        // When signed out this falls back to an empty id, so the adapter still gets a non-null
        // value.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        statusAdapter = StatusAdapter(
            statusGroups = statusGroups,
            currentUserId = currentUserId,
            onGroupClick = { statusGroup ->
                viewStatus(statusGroup)
            },
            onAddStatusClick = {
                showStatusTypeDialog()
            }
        )

        // Two columns, so each group is drawn as a tile.
        binding.rvStatuses.layoutManager = GridLayoutManager(this, 2)
        binding.rvStatuses.adapter = statusAdapter
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setColorSchemeResources(R.color.primary)
        binding.swipeRefresh.setOnRefreshListener {
            refreshStatuses()
        }
    }

    private fun refreshStatuses() {
        // Both load methods remove their previous listener before registering a new one, so a
        // refresh does not stack duplicate callbacks. The spinner is hidden and the toast shown
        // right away, before the new data arrives.
        statusGroups.clear()
        myStatusGroup = null
        loadStatuses()
        setupMyStatus()
        binding.swipeRefresh.isRefreshing = false
        Toast.makeText(this, "Status refreshed", Toast.LENGTH_SHORT).show()
    }

    private fun setupMyStatus() {
        // Show my current status if exists
        loadMyStatus()
    }

    // ==================== STATUS TYPE SELECTION ====================

    /**
     * Developer Note:
     * Shows dialog to select Text vs Photo status
     */
    private fun showStatusTypeDialog() {
        // The array order matters: the click index 0 opens the text editor and 1 opens the
        // gallery.
        val options = arrayOf("📝 Text Status", "📷 Photo Status")

        AlertDialog.Builder(this)
            .setTitle("Post Status")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showTextStatusDialog()
                    1 -> pickImage()
                }
            }
            .show()
    }

    /**
     * Developer Note:
     * Opens the editor to create a text status with custom background
     */
    private fun showTextStatusDialog() {
        val intent = Intent(this, TextStatusActivity::class.java)
        // The result comes back to onActivityResult under code 103 as a rendered image plus the
        // original text.
        startActivityForResult(intent, 103)
    }

    /**
     * Developer Note:
     * Posts a text status to Firestore
     */
    private fun postTextStatus(text: String) {
        // Reads the profile first, so the name, image and privacy fields are copied onto the
        // status at posting time. No image is uploaded; only a text and a background chosen at
        // random from the six colours are stored.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.getFirestore()
            .collection("users")
            .document(currentUserId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java) ?: return@addOnSuccessListener
                
                val statusId = UUID.randomUUID().toString()
                
                // Generate random background color
                val colors = listOf("#25D366", "#34B7F1", "#F05454", "#8B5CF6", "#F59E0B", "#10B981")
                val randomColor = colors.random()

                val status = Status(
                    statusId = statusId,
                    userId = user.uid,
                    userName = user.displayName.ifEmpty { user.phoneNumber },
                    userImage = user.profileImageUrl,
                    imageUrl = "",
                    caption = "",
                    textStatus = text,
                    backgroundColor = randomColor,
                    statusType = "TEXT",
                    timestamp = System.currentTimeMillis(),
                    expiresAt = System.currentTimeMillis() + 24 * 60 * 60 * 1000, // 24 hours
                    viewedBy = emptyList(),
                    reactions = emptyMap(),
                    privacyType = user.statusPrivacyType,
                    hiddenFrom = user.statusHiddenFrom,
                    sharedWith = user.statusSharedWith
                )

                // The spinner only appears once the profile read has succeeded. Both write
                // outcomes hide it again.
                binding.progressBar.visibility = View.VISIBLE
                FirebaseUtils.getFirestore()
                    .collection("statuses")
                    .document(statusId)
                    .set(status)
                    .addOnSuccessListener {
                        binding.progressBar.visibility = View.GONE
                        Toast.makeText(this, "📝 Text status posted!", Toast.LENGTH_SHORT).show()
                    }
                    .addOnFailureListener {
                        binding.progressBar.visibility = View.GONE
                        Toast.makeText(this, "Failed to post status", Toast.LENGTH_SHORT).show()
                    }
            }
    }

    /**
     * Removing the old registration first keeps refreshes from piling up listeners. The expiresAt
     * cutoff is fixed when the query is built, so a status that expires later stays in the results
     * until this method runs again.
     */
    private fun loadMyStatus() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        myStatusListener?.remove()
        myStatusListener = FirebaseUtils.getFirestore()
            .collection("statuses")
            .whereEqualTo("userId", currentUserId)
            .whereGreaterThan("expiresAt", System.currentTimeMillis())
            .addSnapshotListener { snapshots, error ->
                if (error != null) return@addSnapshotListener

                // Every snapshot triggers a fresh profile read, so the group image follows the
                // current profile. If the user document is missing, myStatusGroup is left
                // unchanged.
                FirebaseUtils.getFirestore()
                    .collection("users")
                    .document(currentUserId)
                    .get()
                    .addOnSuccessListener { userDoc ->
                        val user = userDoc.toObject(User::class.java) ?: return@addOnSuccessListener
                        currentUserImage = user.profileImageUrl

                        // Sorted oldest first. A null snapshot gives an empty list, which makes
                        // updateStatusList show the empty "My Status" entry.
                        val statuses = snapshots?.toObjects(Status::class.java)?.sortedBy { it.timestamp } ?: emptyList()
                        
                        // Update the reference
                        myStatusGroup = UserStatusGroup(
                            userId = currentUserId,
                            userName = "My Status",
                            userImage = user.profileImageUrl,
                            statuses = statuses
                        )
                        
                        // REFRESH THE LIST
                        updateStatusList()
                    }
            }
    }

    /**
     * Rebuilds the whole grid. With own statuses, the list is an "Add Status" entry, then the
     * user's own group, then the others. Without them, a single "My Status" entry comes before the
     * others. For example, 2 own statuses and 3 other users give 5 tiles; no own statuses and 3
     * other users give 4.
     */
    private fun updateStatusList() {
        val finalGroups = mutableListOf<UserStatusGroup>()
        
        // Add "My Status" at the top if it exists
        if (myStatusGroup != null && myStatusGroup!!.statuses.isNotEmpty()) {
            val userImage = myStatusGroup?.userImage ?: ""
            // An empty URL on the group falls back to the image from the profile listener.
            val finalImage = if (userImage.isEmpty()) currentUserImage else userImage
            
            // 1. Always show the "Add Status" entry for posting a NEW story
            finalGroups.add(UserStatusGroup("ADD_STATUS", "Add Status", finalImage, emptyList()))
            
            // 2. Show the EXISTING story of the user right below
            finalGroups.add(myStatusGroup!!)
        } else {
            // 3. If no status exists, just show the empty "My Status" entry
            val userId = FirebaseUtils.getCurrentUserId() ?: ""
            // Reuses the loaded group when it exists but is empty. Otherwise it builds a
            // placeholder so the entry is shown even before the first snapshot.
            val group = myStatusGroup ?: UserStatusGroup(userId, "My Status", currentUserImage, emptyList())
            finalGroups.add(group)
        }
        
        // Add other users' statuses
        finalGroups.addAll(otherStatusGroups)
        
        // Cleared and refilled in place because the adapter holds this exact list.
        statusGroups.clear()
        statusGroups.addAll(finalGroups)
        // A full notify is used because entries can be added, removed and reordered in one pass.
        statusAdapter?.notifyDataSetChanged()
    }

    /**
     * Filled only by loadStatuses' snapshot callback and read by updateStatusList.
     */
    private val otherStatusGroups = mutableListOf<UserStatusGroup>()
    /**
     * The three registrations are kept so they can be replaced on reload and removed in onDestroy.
     */
    private var statusesListener: ListenerRegistration? = null
    private var myStatusListener: ListenerRegistration? = null
    private var userListener: ListenerRegistration? = null

    /**
     * Works in two stages. A one-time read of the user's contacts is followed by a live listener
     * on all unexpired statuses. The contact set is captured once, so contacts added later count
     * only after the next reload.
     */
    private fun loadStatuses() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        // 1. Get users in my contacts for "ALL_CONTACTS" privacy check
        FirebaseUtils.getFirestore()
            .collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { contactSnapshots ->
                val myContacts = contactSnapshots.documents.mapNotNull { 
                    // Contact documents without a userId field are skipped by mapNotNull.
                    it.getString("userId") 
                }.toSet()

                // 2. Load all statuses
                if (isDestroyed) return@addOnSuccessListener
                statusesListener?.remove()
                statusesListener = FirebaseUtils.getFirestore()
                    .collection("statuses")
                    .whereGreaterThan("expiresAt", System.currentTimeMillis())
                    .addSnapshotListener { snapshots, error ->
                        if (error != null) return@addSnapshotListener

                        // A null snapshot is treated as no statuses, which still clears and
                        // republishes the other users' groups below.
                        val allStatuses = snapshots?.toObjects(Status::class.java) ?: emptyList()
                        
                        // Keep other users' statuses the current user may view
                        val viewableStatuses = allStatuses.filter { status ->
                            status.userId != currentUserId && status.canBeViewedBy(currentUserId)
                        }

                        // Group statuses by user
                        val groupedStatuses = viewableStatuses.groupBy { it.userId }

                        // Filter by privacy on the client side (double-check)
                        otherStatusGroups.clear()
                        
                        // Each author's profile is fetched on its own. The list is published only
                        // when every fetch has answered, successfully or not. For example, with 3
                        // authors the third callback to finish sorts the list and calls
                        // updateStatusList.
                        val userConstraintCount = groupedStatuses.size
                        var processedUsers = 0

                        // With no authors, no callback would ever reach the count, so publish now
                        // to clear stale groups.
                        if (userConstraintCount == 0) {
                            updateStatusList()
                            return@addSnapshotListener
                        }

                        groupedStatuses.forEach { (userId, statuses) ->
                            FirebaseUtils.getFirestore()
                                .collection("users")
                                .document(userId)
                                .get()
                                .addOnSuccessListener { userDoc ->
                                    val user = userDoc.toObject(User::class.java)
                                    // A missing profile still counts toward the total but adds no
                                    // group.
                                    if (user != null) {
                                        val privacyType = user.statusPrivacyType
                                        
                                        // Decided from the author's current profile setting, not
                                        // the copy stored on each status. An unknown or empty type
                                        // falls back to the contacts rule. For example, an author
                                        // with ALL_EXCEPT whose hidden list holds the current user
                                        // is left out.
                                        val canViewUser = when (privacyType) {
                                            "ALL_CONTACTS" -> myContacts.contains(userId)
                                            "ONLY_SHARE_WITH" -> user.statusSharedWith.contains(currentUserId)
                                            "ALL_EXCEPT" -> !user.statusHiddenFrom.contains(currentUserId)
                                            else -> myContacts.contains(userId)
                                        }

                                        if (canViewUser) {
                                            otherStatusGroups.add(UserStatusGroup(
                                                userId = userId,
                                                userName = user.displayName.ifEmpty { user.phoneNumber },
                                                userImage = user.profileImageUrl,
                                                statuses = statuses.sortedBy { it.timestamp }
                                            ))
                                        }
                                    }
                                    
                                    processedUsers++
                                    if (processedUsers == userConstraintCount) {
                                        // Sort by latest status
                                        if (otherStatusGroups.size > 1) {
                                            // Each group is ascending, so lastOrNull is its newest
                                            // status. Groups are ordered newest first, and an
                                            // empty group sorts as 0.
                                            otherStatusGroups.sortByDescending { it.statuses.lastOrNull()?.timestamp ?: 0L }
                                        }
                                        updateStatusList()
                                    }
                                }
                                .addOnFailureListener {
                                    // A failed fetch still advances the counter, so one missing
                                    // profile cannot stop the list from being published.
                                    processedUsers++
                                    if (processedUsers == userConstraintCount) {
                                        updateStatusList()
                                    }
                                }
                        }
                    }
            }
    }

    // ==================== POST STATUS ====================

    private fun pickImage() {
        // With multiple selection allowed, the picker may answer through clipData or through data,
        // and both are handled in onActivityResult.
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Dispatches the three flows. Code 101 sends one picked image to the photo editor (102) and
     * uploads several directly, with no editor or caption. Code 102 uploads the edited image with
     * its caption and mentions. Code 103 uploads the rendered text image with its text, stored as
     * TEXT unless the returned text is empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            val clipData = data?.clipData
            val singleUri = data?.data

            if (clipData != null) {
                // A single item in clipData is handled exactly like a single data URI, so it also
                // goes through the editor.
                if (clipData.itemCount == 1) {
                    val uri = clipData.getItemAt(0).uri
                    val intent = Intent(this, PhotoEditorActivity::class.java)
                    intent.putExtra("imageUri", uri)
                    startActivityForResult(intent, 102)
                } else {
                    val uris = mutableListOf<Uri>()
                    for (i in 0 until clipData.itemCount) {
                        uris.add(clipData.getItemAt(i).uri)
                    }
                    uploadMultipleStatuses(uris)
                }
            } else if (singleUri != null) {
                val intent = Intent(this, PhotoEditorActivity::class.java)
                intent.putExtra("imageUri", singleUri)
                startActivityForResult(intent, 102)
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            val editedUri = data?.getParcelableExtra<Uri>("resultUri")
            val caption = data?.getStringExtra("caption") ?: ""
            val mentionedUserIds = data?.getStringArrayListExtra("mentionedUserIds") ?: arrayListOf<String>()
            if (editedUri != null) {
                uploadStatus(editedUri, caption, mentionedUserIds = mentionedUserIds)
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            val textStatusUri = data?.getParcelableExtra<Uri>("resultUri")
            // Used when the text editor returns no colour extra.
            val backgroundColor = data?.getStringExtra("backgroundColor") ?: "#25D366"
            val originalText = data?.getStringExtra("originalText") ?: ""
            val isTextOnly = data?.getBooleanExtra("isTextOnly", false) ?: false
            val mentionedUserIds = data?.getStringArrayListExtra("mentionedUserIds") ?: arrayListOf<String>()

            // Nothing is uploaded if the editor returns no image URI.
            if (textStatusUri != null) {
                if (isTextOnly) {
                    uploadStatus(textStatusUri, "", textStatus = originalText, bgColor = backgroundColor, mentionedUserIds = mentionedUserIds)
                } else {
                    uploadStatus(textStatusUri, "", textStatus = originalText, bgColor = backgroundColor, mentionedUserIds = mentionedUserIds)
                }
            }
        }
    }
    
    /**
     * Starts every upload at once. The counters are shared by all callbacks, and the summary toast
     * comes from whichever callback sees uploadedCount equal to uris.size. A failed upload counts
     * toward uploadedCount but not successCount.
     */
    private fun uploadMultipleStatuses(uris: List<Uri>) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.getFirestore()
            .collection("users")
            .document(currentUserId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java) ?: return@addOnSuccessListener
                
                binding.progressBar.visibility = View.VISIBLE
                var uploadedCount = 0
                var successCount = 0
                
                // The count in this toast is the number picked, not the number that will succeed.
                Toast.makeText(this, "Uploading ${uris.size} statuses...", Toast.LENGTH_SHORT).show()

                for (uri in uris) {
                    com.calnetor.utils.CloudinaryHelper.uploadImage(uri) { imageUrl ->
                        uploadedCount++
                        if (imageUrl != null) {
                            val statusId = UUID.randomUUID().toString()
                            saveMultipleStatusToFirestore(statusId, imageUrl, user) { success ->
                                if (success) successCount++
                                if (uploadedCount == uris.size) {
                                    binding.progressBar.visibility = View.GONE
                                    Toast.makeText(this, "📢 $successCount statuses posted!", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            if (uploadedCount == uris.size) {
                                binding.progressBar.visibility = View.GONE
                                Toast.makeText(this, "📢 $successCount statuses posted!", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
    }

    /**
     * Builds an image status with an empty caption and leaves text, colour, type and mentions out
     * of the constructor. It reports the Firestore write result through callback as true or false.
     */
    private fun saveMultipleStatusToFirestore(statusId: String, imageUrl: String, user: User, callback: (Boolean) -> Unit) {
        val status = Status(
            statusId = statusId,
            userId = user.uid,
            userName = user.displayName.ifEmpty { user.phoneNumber },
            userImage = user.profileImageUrl,
            imageUrl = imageUrl,
            caption = "",
            timestamp = System.currentTimeMillis(),
            expiresAt = System.currentTimeMillis() + 24 * 60 * 60 * 1000, // 24 hours
            viewedBy = emptyList(),
            reactions = emptyMap(),
            privacyType = user.statusPrivacyType,
            hiddenFrom = user.statusHiddenFrom,
            sharedWith = user.statusSharedWith
        )
        
        FirebaseUtils.getFirestore()
            .collection("statuses")
            .document(statusId)
            .set(status)
            .addOnSuccessListener { callback(true) }
            .addOnFailureListener { callback(false) }
    }

    /**
     * Asks for an optional caption and uploads on Post. An empty field uploads with an empty
     * caption. The padding values are raw pixels.
     */
    private fun showCaptionDialog(imageUri: Uri) {
        val input = android.widget.EditText(this)
        input.hint = "Add caption (optional)..."
        input.setPadding(50, 30, 50, 30)
        AlertDialog.Builder(this)
            .setTitle("Status Caption")
            .setView(input)
            .setPositiveButton("Post") { _, _ -> uploadStatus(imageUri, input.text.toString()) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Runs in order: profile read, spinner, image upload, then saveStatusToFirestore. If the
     * profile is missing, nothing happens and the spinner is never shown. If the upload returns
     * null, the spinner is hidden and an error toast is shown.
     */
    private fun uploadStatus(imageUri: Uri, caption: String, textStatus: String = "", bgColor: String = "", mentionedUserIds: List<String> = emptyList()) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.getFirestore()
            .collection("users")
            .document(currentUserId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java) ?: return@addOnSuccessListener
                binding.progressBar.visibility = View.VISIBLE
                
                // Upload to Cloudinary for all status types
                com.calnetor.utils.CloudinaryHelper.uploadImage(imageUri) { imageUrl ->
                    if (imageUrl != null) {
                        val statusId = UUID.randomUUID().toString()
                        saveStatusToFirestore(statusId, imageUrl, caption, user, textStatus, bgColor, mentionedUserIds)
                    } else {
                        binding.progressBar.visibility = View.GONE
                        Toast.makeText(this, "Failed to upload to Cloudinary", Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }

    /**
     * The type comes from the text. For example, textStatus "hi" gives "TEXT" and an empty one
     * gives "IMAGE", even for an image from the text editor.
     */
    private fun saveStatusToFirestore(statusId: String, imageUrl: String, caption: String, user: User, textStatus: String = "", bgColor: String = "", mentionedUserIds: List<String> = emptyList()) {
        val status = Status(
            statusId = statusId,
            userId = user.uid,
            userName = user.displayName.ifEmpty { user.phoneNumber },
            userImage = user.profileImageUrl,
            imageUrl = imageUrl,
            caption = caption,
            textStatus = textStatus,
            backgroundColor = bgColor,
            statusType = if (textStatus.isNotEmpty()) "TEXT" else "IMAGE",
            timestamp = System.currentTimeMillis(),
            expiresAt = System.currentTimeMillis() + 24 * 60 * 60 * 1000, // 24 hours
            viewedBy = emptyList(),
            reactions = emptyMap(),
            mentionedUsers = mentionedUserIds,
            privacyType = user.statusPrivacyType,
            hiddenFrom = user.statusHiddenFrom,
            sharedWith = user.statusSharedWith
        )
        
        FirebaseUtils.getFirestore()
            .collection("statuses")
            .document(statusId)
            .set(status)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "📢 Status posted!", Toast.LENGTH_SHORT).show()
                
                // Send a mention notification message to each mentioned user
                if (mentionedUserIds.isNotEmpty()) {
                    // Mentions are sent only after the status document is saved, so a message
                    // never links to a status that failed to save.
                    sendMentionNotifications(mentionedUserIds, user.displayName, statusId)
                }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to post status", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Developer Note:
     * Sends a chat message to each mentioned user notifying them of the status mention
     */
    private fun sendMentionNotifications(mentionedUserIds: List<String>, senderName: String?, statusId: String) {
        // Writes one chat message per mentioned id. Duplicate ids in the list produce duplicate
        // messages.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        for (receiverId in mentionedUserIds) {
            // Builds the same chat id from either side by putting the smaller id first. For
            // example, users "u9" and "u1" both give "u1_u9".
            val chatId = if (currentUserId < receiverId) "${currentUserId}_$receiverId" else "${receiverId}_$currentUserId"
            
            // The status id is embedded in the message text as a link. If the display name is null
            // or empty, it appears here as written.
            val message = "📍 $senderName mentioned you in their status! Tap to view calnetor://status/$statusId"
            val messageId = UUID.randomUUID().toString()
            
            val messageData = hashMapOf(
                "messageId" to messageId,
                "senderId" to currentUserId,
                "receiverId" to receiverId,
                "message" to message,
                "timestamp" to System.currentTimeMillis(),
                "type" to "TEXT",
                "status" to "SENT",
                "deletedForEveryone" to false,
                "isEdited" to false,
                "isPending" to false,
                "reactions" to emptyMap<String, Any>(),
                "starredBy" to emptyList<String>(),
                "imageUrl" to "",
                "audioUrl" to "",
                "replyStatusId" to "",
                "replyToMessageId" to "",
                "replyNoteText" to ""
            )
            
            val chatData = hashMapOf(
                "chatId" to chatId,
                "participants" to listOf(currentUserId, receiverId),
                "lastMessage" to message,
                "lastMessageTime" to System.currentTimeMillis(),
                "lastMessageSenderId" to currentUserId,
                "createdAt" to System.currentTimeMillis()
            )
            
            // Merge keeps fields of an existing chat document that chatData does not set. The
            // message is written only after this chat write succeeds.
            FirebaseUtils.getFirestore()
                .collection("chats")
                .document(chatId)
                .set(chatData, com.google.firebase.firestore.SetOptions.merge())
                .addOnSuccessListener {
                    FirebaseUtils.getFirestore()
                        .collection("chats")
                        .document(chatId)
                        .collection("messages")
                        .document(messageId)
                        .set(messageData)
                        .addOnSuccessListener {
                            Log.d("StatusActivity", "Mention message sent to $receiverId")
                        }
                }
        }
    }

    /**
     * Only the ids are passed, so the viewer has to load the statuses itself. A group with no
     * statuses sends an empty list.
     */
    private fun viewStatus(statusGroup: UserStatusGroup) {
        val intent = Intent(this, ViewStatusActivity::class.java)
        // Pass the IDs of the group's statuses
        val statusIds = statusGroup.statuses.map { it.statusId }
        intent.putStringArrayListExtra("statusIds", ArrayList(statusIds))
        startActivity(intent)
    }

    // ==================== CLEANUP ====================

    private fun cleanupExpiredStatuses() {
    }

    // ==================== UTILITIES ====================

    private fun formatStatusTime(timestamp: Long): String {
        // Buckets the age of a timestamp. For example, 150,000 ms gives "2m ago", 7,200,000 ms
        // gives "2h ago", and anything of 86,400,000 ms or more gives "Today".
        val now = System.currentTimeMillis()
        val diff = now - timestamp

        return when {
            diff < 60 * 1000 -> "Just now"
            diff < 60 * 60 * 1000 -> "${diff / 60000}m ago"
            diff < 24 * 60 * 60 * 1000 -> "${diff / 3600000}h ago"
            else -> "Today"
        }
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's home button behaves the same as the back key.
            android.R.id.home -> {
                handleBackPressed()
                true
            }
            R.id.action_privacy -> {
                showStatusPrivacyDialog()
                true
            }
            // The archive screen is opened on top of this one without finishing it.
            R.id.action_archive -> {
                // View archived statuses
                val intent = Intent(this, StatusArchiveActivity::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes everything above
     * it. The transition is disabled and this activity is finished.
     */
    private fun handleBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBackPressed()
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Reselects the Status tab when this activity is brought back to the front. The listener
        // treats nav_status as a no-op, so this only updates the highlight.
        binding.bottomNavigation.selectedItemId = R.id.nav_status
    }

    /**
     * Removes the live listeners so their callbacks stop touching the binding after the views are
     * gone.
     */
    override fun onDestroy() {
        statusesListener?.remove()
        myStatusListener?.remove()
        userListener?.remove()
        super.onDestroy()
    }

    private fun setupBottomNavigation() {
        // Home clears back to MainActivity. Calls and Settings reuse an existing instance through
        // REORDER_TO_FRONT. Status is a no-op because it is already showing.
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_status -> {
                    true
                }
                R.id.nav_calls -> {
                    val intent = Intent(this, com.calnetor.activities.CallHistoryActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_settings -> {
                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Reads the profile, opens the sheet with the stored mode selected and seeds the drafts. A
     * missing profile counts as ALL_CONTACTS. "Nobody" is stored as ONLY_SHARE_WITH with an empty
     * share list and is read back the same way.
     */
    private fun showStatusPrivacyDialog() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        FirebaseUtils.getFirestore()
            .collection("users")
            .document(currentUserId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                val currentPrivacy = user?.statusPrivacyType ?: "ALL_CONTACTS"
                
                val bottomSheetDialog = BottomSheetDialog(this)
                val view = layoutInflater.inflate(R.layout.bottom_sheet_status_privacy, null)
                bottomSheetDialog.setContentView(view)

                val rbAllContacts = view.findViewById<android.widget.RadioButton>(R.id.rbAllContacts)
                val rbAllExcept = view.findViewById<android.widget.RadioButton>(R.id.rbAllExcept)
                val rbOnlyShareWith = view.findViewById<android.widget.RadioButton>(R.id.rbOnlyShareWith)
                val rbNobody = view.findViewById<android.widget.RadioButton>(R.id.rbNobody)
                
                val btnCancel = view.findViewById<View>(R.id.btnCancel)
                val btnApply = view.findViewById<View>(R.id.btnApply)
                val btnSelectContacts = view.findViewById<View>(R.id.btnSelectContacts)
                val tvSelectedContacts = view.findViewById<android.widget.TextView>(R.id.tvSelectedContacts)

                // Store view for later reference
                currentPrivacySheet = view
                tempHiddenFrom = user?.statusHiddenFrom?.toMutableList() ?: mutableListOf()
                tempSharedWith = user?.statusSharedWith?.toMutableList() ?: mutableListOf()

                // Initialize selection
                when (currentPrivacy) {
                    "ALL_CONTACTS" -> rbAllContacts.isChecked = true
                    "ONLY_SHARE_WITH" -> {
                        // For example, ONLY_SHARE_WITH with an empty statusSharedWith opens with
                        // Nobody checked, and with 2 ids it opens with "Only share with" checked.
                        if (user?.statusSharedWith?.isEmpty() == true) {
                            rbNobody.isChecked = true
                        } else {
                            rbOnlyShareWith.isChecked = true
                        }
                    }
                    "ALL_EXCEPT" -> rbAllExcept.isChecked = true
                }

                // The contact picker and its count are shown only for the two modes that use a
                // list. The label is refreshed on each change.
                fun updateVisibility() {
                    val showSelectContactsBtn = rbAllExcept.isChecked || rbOnlyShareWith.isChecked
                    btnSelectContacts.visibility = if (showSelectContactsBtn) View.VISIBLE else View.GONE
                    tvSelectedContacts.visibility = if (showSelectContactsBtn) View.VISIBLE else View.GONE
                    updatePrivacySubtitle()
                }

                updateVisibility()

                rbAllContacts.setOnClickListener { updateVisibility() }
                rbAllExcept.setOnClickListener { updateVisibility() }
                rbOnlyShareWith.setOnClickListener { updateVisibility() }
                rbNobody.setOnClickListener { updateVisibility() }

                btnSelectContacts.setOnClickListener {
                    // Both the type sent and the draft list passed depend on the except radio. Any
                    // other state is treated as share-with.
                    val type = if (rbAllExcept.isChecked) "ALL_EXCEPT" else "ONLY_SHARE_WITH"
                    val currentIds = if (rbAllExcept.isChecked) tempHiddenFrom else tempSharedWith
                    
                    val intent = Intent(this, StatusPrivacySelectionActivity::class.java)
                    intent.putExtra("privacyType", type)
                    intent.putStringArrayListExtra("selectedIds", ArrayList(currentIds))
                    privacySelectionLauncher.launch(intent)
                }

                btnCancel.setOnClickListener { bottomSheetDialog.dismiss() }
                btnApply.setOnClickListener {
                    // Nobody and "Only share with" both map to ONLY_SHARE_WITH and differ only by
                    // the list written below.
                    val newPrivacyType = when {
                        rbAllContacts.isChecked -> "ALL_CONTACTS"
                        rbAllExcept.isChecked -> "ALL_EXCEPT"
                        rbOnlyShareWith.isChecked -> "ONLY_SHARE_WITH"
                        rbNobody.isChecked -> "ONLY_SHARE_WITH"
                        else -> "ALL_CONTACTS"
                    }
                    
                    // Only the active mode keeps its list, and the other is stored empty. For
                    // example, changing from ALL_EXCEPT with 3 hidden ids to ALL_CONTACTS writes
                    // both lists empty.
                    val finalHiddenFrom = if (newPrivacyType == "ALL_EXCEPT") tempHiddenFrom else emptyList()
                    val finalSharedWith = if (newPrivacyType == "ONLY_SHARE_WITH") {
                        if (rbNobody.isChecked) emptyList<String>() else tempSharedWith
                    } else emptyList<String>()

                    val updates = hashMapOf(
                        "statusPrivacyType" to newPrivacyType,
                        "statusHiddenFrom" to finalHiddenFrom,
                        "statusSharedWith" to finalSharedWith
                    )
                    
                    FirebaseUtils.getFirestore()
                        .collection("users")
                        .document(currentUserId)
                        .update(updates as Map<String, Any>)
                        .addOnSuccessListener {
                            // The message is chosen from the radio state when the write succeeds.
                            val message = when {
                                rbAllContacts.isChecked -> "✅ Everyone can see your status"
                                rbAllExcept.isChecked -> "👥 Custom privacy set (${finalHiddenFrom.size} excluded)"
                                rbOnlyShareWith.isChecked -> "👤 Only selected contacts can see (${finalSharedWith.size} selected)"
                                rbNobody.isChecked -> "🔒 Nobody can see your status"
                                else -> "Privacy updated"
                            }  
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                            bottomSheetDialog.dismiss()
                        }
                        .addOnFailureListener {
                            // The sheet stays open on failure, so the user can try Apply again.
                            Toast.makeText(this, "Failed to update privacy", Toast.LENGTH_SHORT).show()
                        }
                }

                bottomSheetDialog.show()
            }
    }

    /**
     * Does nothing when no sheet has been opened. Otherwise it shows the draft count for the
     * checked list mode, for example "4 contacts excluded", and clears the label for the other
     * modes.
     */
    private fun updatePrivacySubtitle() {
        val view = currentPrivacySheet ?: return
        val rbAllExcept = view.findViewById<android.widget.RadioButton>(R.id.rbAllExcept)
        val rbOnlyShareWith = view.findViewById<android.widget.RadioButton>(R.id.rbOnlyShareWith)
        val tvSelectedContacts = view.findViewById<android.widget.TextView>(R.id.tvSelectedContacts)

        when {
            rbAllExcept.isChecked -> {
                tvSelectedContacts.text = "${tempHiddenFrom.size} contacts excluded"
            }
            rbOnlyShareWith.isChecked -> {
                tvSelectedContacts.text = "${tempSharedWith.size} contacts selected"
            }
            else -> {
                tvSelectedContacts.text = ""
            }
        }
    }
}
