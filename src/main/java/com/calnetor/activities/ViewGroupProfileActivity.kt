/*
 * Shows one group's profile, kept live by a Firestore snapshot listener on the group document.
 * Each snapshot refreshes the header, shows or hides the admin-only controls, and rebuilds the
 * member list by fetching every member's user document separately. Most admin actions (roles,
 * removal, name, photo, posting rule, invite code, deletion) write straight to the group document,
 * and the screen redraws when the listener sees that change. The listener is registered in
 * onCreate and removed in onDestroy, and a generation counter drops member fetches that an earlier
 * snapshot started.
 */
package com.calnetor.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.adapters.UsersAdapter
import com.calnetor.databinding.ActivityViewGroupProfileBinding
import com.calnetor.models.Group
import com.calnetor.models.Report
import com.calnetor.models.User
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.ListenerRegistration

import java.text.SimpleDateFormat
import java.util.Locale

class ViewGroupProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityViewGroupProfileBinding
    /**
     * Latest deserialized snapshot of the group. It stays null until the first snapshot arrives,
     * or when the document is missing. The dialogs and write methods below read roles, members and
     * invite code from it.
     */
    private var group: Group? = null
    private lateinit var groupId: String
    /**
     * Passed by reference to UsersAdapter, so loadMembers fills this list in place and then only
     * needs to notify the adapter.
     */
    private val membersList = mutableListOf<User>()
    private lateinit var membersAdapter: UsersAdapter
    /**
     * Kept so onDestroy can detach the snapshot listener.
     */
    private var groupListener: ListenerRegistration? = null
    /**
     * Incremented at the start of each loadMembers call and captured by that call's callbacks. If
     * snapshot 1 starts generation 1 and snapshot 2 starts generation 2 before generation 1's
     * fetches return, those late callbacks see 1 != 2 and are dropped, so two batches never mix in
     * membersList.
     */
    private var memberLoadGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewGroupProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string, which the check below treats as "no group".
        groupId = intent.getStringExtra("groupId") ?: ""

        // Finishing before any setup means no listener is ever attached to an empty document path,
        // and groupListener stays null for onDestroy.
        if (groupId.isEmpty()) {
            finish()
            return
        }

        setupToolbar()
        // membersAdapter is lateinit and updateUI uses it, so the adapter has to exist before the
        // listener that calls updateUI is attached.
        setupRecyclerView()
        loadGroupDetails()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupRecyclerView() {
        // Long-click rules: the user stored as adminId gets the full options dialog for anyone
        // else. A user for whom Group.isAdmin is true, but who is not adminId, may only remove
        // members who are neither adminId nor admins; targeting either kind shows a toast.
        // Everyone else gets no reaction, and long-clicking yourself is ignored.
        membersAdapter = UsersAdapter(
            membersList,
            onUserClick = { user ->
                val intent = Intent(this, com.calnetor.activities.ViewUserProfileActivity::class.java)
                intent.putExtra("userId", user.uid)
                startActivity(intent)
            },
            onUserLongClick = { user ->
                val currentUserId = FirebaseUtils.currentUserId ?: return@UsersAdapter
                val isMyOwner = group?.adminId == currentUserId
                val isMyAdmin = group?.isAdmin(currentUserId) == true
                val isTheirOwner = group?.adminId == user.uid
                val isTheirAdmin = group?.isAdmin(user.uid) == true

                if (user.uid == currentUserId) return@UsersAdapter // Don't long-click self

                if (isMyOwner) {
                    // Owner can Manage anyone
                    showAdminOptionsDialog(user, isTheirAdmin)
                } else if (isMyAdmin) {
                    // Admin can ONLY remove regular members
                    if (!isTheirOwner && !isTheirAdmin) {
                        showRemoveMemberDialog(user)
                    } else {
                        Toast.makeText(this, "You cannot manage other admins", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
        binding.rvMembers.apply {
            layoutManager = LinearLayoutManager(this@ViewGroupProfileActivity)
            adapter = membersAdapter
        }
    }

    private fun loadGroupDetails() {
        // Errors are ignored, so the screen keeps whatever the last good snapshot showed. Every
        // successful snapshot triggers a full member reload, even if only the name or description
        // changed.
        groupListener = FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) return@addSnapshotListener
                // toObject yields null for a document that no longer exists, for example right
                // after deleteGroup, so nothing is redrawn in that case.
                group = snapshot?.toObject(Group::class.java)
                group?.let {
                    updateUI(it)
                    loadMembers(it.members)
                }
            }
    }

    /**
     * Runs on every snapshot, so each visibility and switch state below is set fresh from stored
     * data rather than toggled.
     */
    private fun updateUI(group: Group) {
        val currentUserId = FirebaseUtils.currentUserId ?: ""
        val isAdmin = group.isAdmin(currentUserId)

        binding.collapsingToolbar.title = group.groupName
        binding.tvGroupDescription.text = group.groupDescription.ifEmpty { "No description" }

        // Date only (DD/MM/YYYY)
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // The pattern gives zero-padded day and month and a four-digit year, each separated by
        // slashes.
        val dateStr = sdf.format(group.createdAtDate)
        binding.tvCreatedAt.text = "Created on $dateStr"

        // Glide.with throws for a destroyed activity, so a snapshot arriving during teardown skips
        // the load. An empty URL leaves the current image in place.
        if (group.groupImageUrl.isNotEmpty() && !isDestroyed && !isFinishing) {
            Glide.with(this)
                .load(group.groupImageUrl)
                .placeholder(R.drawable.ic_person)
                .into(binding.ivGroupImageLarge)
        }

        // "X members"
        binding.tvMemberCountHeader.text = "${group.memberCount} members"
        
        // Pass admin info to adapter for dynamic "Group Admin" label
        // IMPORTANT: Merge adminId and admins into one comprehensive list
        val allAdmins = (group.admins + group.adminId).filter { it.isNotEmpty() }.distinct()
        membersAdapter.setAdminIds(allAdmins)
        // With no rows yet there is nothing to relabel, and loadMembers notifies once its fetches
        // finish.
        if (membersList.isNotEmpty()) {
            membersAdapter.notifyDataSetChanged()
        }

        // Only these controls depend on the role. The exit and report buttons stay as laid out for
        // everyone.
        if (isAdmin) {
            binding.fabEditGroup.visibility = View.VISIBLE
            binding.btnAddMembers.visibility = View.VISIBLE
            binding.btnDeleteGroup.visibility = View.VISIBLE
            binding.dividerDelete.visibility = View.VISIBLE
            binding.ivEditPhoto.visibility = View.VISIBLE
            binding.cardGroupSettings.visibility = View.VISIBLE
            binding.btnInviteLink.visibility = View.VISIBLE


            // Sync switch with group state
            binding.switchOnlyAdminsPost.isChecked = group.onlyAdminsCanPost
            binding.tvSendMessagesDesc.text = if (group.onlyAdminsCanPost) "Admins Only" else "Everyone"
        } else {
            binding.fabEditGroup.visibility = View.GONE
            binding.btnAddMembers.visibility = View.GONE
            binding.btnDeleteGroup.visibility = View.GONE
            binding.dividerDelete.visibility = View.GONE
            binding.ivEditPhoto.visibility = View.GONE
            binding.cardGroupSettings.visibility = View.GONE
            binding.btnInviteLink.visibility = View.GONE
        }
    }

    private fun loadMembers(memberIds: List<String>) {
        // An empty member list returns early, leaving membersList and the adapter as they were.
        if (memberIds.isEmpty()) return
        
        // Duplicate ids are fetched once, and completion is counted against this de-duplicated
        // size.
        val uniqueIds = memberIds.distinct()
        membersList.clear()
        val generation = ++memberLoadGeneration
        // Counts successes and failures alike, so the final notify still happens when some fetches
        // fail. With 3 ids where one fails, the count reaches 3 and the list holds 2 users.
        var loadedCount = 0

        uniqueIds.forEach { userId ->
            FirebaseUtils.getFirestore().collection("users").document(userId)
                .get()
                .addOnSuccessListener { document ->
                    if (generation != memberLoadGeneration) return@addOnSuccessListener
                    // A user document that is missing deserializes to null. It adds no row but
                    // still counts toward completion.
                    document.toObject(User::class.java)?.let { membersList.add(it) }
                    loadedCount++
                    if (loadedCount == uniqueIds.size) {
                        // When all loaded, sort alphabetically by name
                        membersList.sortBy { it.displayName }
                        // Until this point the adapter is not told about rows arriving one at a
                        // time; this notify shows the whole batch at once.
                        membersAdapter.notifyDataSetChanged()
                    }
                }
                .addOnFailureListener {
                    if (generation != memberLoadGeneration) return@addOnFailureListener
                    loadedCount++
                    if (loadedCount == uniqueIds.size) {
                        membersAdapter.notifyDataSetChanged()
                    }
                }
        }
    }

    private fun setupClickListeners() {
        binding.btnAddMembers.setOnClickListener {
            val intent = Intent(this, AddMembersActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }
        binding.btnInviteLink.setOnClickListener {
            // The code is read from the latest snapshot. When absent or empty, one is generated
            // and stored before the invite screen opens.
            val code = group?.inviteCode
            if (code.isNullOrEmpty()) {
                generateInviteCodeAndLaunch()
            } else {
                launchInviteActivity()
            }
        }
        binding.fabEditGroup.setOnClickListener { showEditGroupDialog() }
        binding.btnExitGroup.setOnClickListener { showExitConfirmDialog() }
        binding.btnDeleteGroup.setOnClickListener { showDeleteConfirmDialog() }
        binding.ivEditPhoto.setOnClickListener { openImagePicker() }

        // Group Permission Switch
        binding.switchOnlyAdminsPost.setOnClickListener {
            // By the time the click listener runs, the switch already shows its toggled state. The
            // label below changes immediately, before the write completes, and the next snapshot
            // resets both from the stored value.
            val newValue = binding.switchOnlyAdminsPost.isChecked
            updateGroupSettings("onlyAdminsCanPost", newValue)
            binding.tvSendMessagesDesc.text = if (newValue) "Admins Only" else "Everyone"
        }
        
        binding.btnReportGroup.setOnClickListener {
            showReportGroupDialog()
        }
    }
    
    private fun showReportGroupDialog() {
        // The spinner starts on the first entry, so submitting without choosing reports "Spam".
        val reasons = arrayOf("Spam", "Illegal Content", "Harassment", "Hate Speech", "Other")
        val dialogView = layoutInflater.inflate(R.layout.dialog_report, null)
        val spinner = dialogView.findViewById<android.widget.Spinner>(R.id.spinnerReason)
        val etDesc = dialogView.findViewById<android.widget.EditText>(R.id.etDescription)
        
        val adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_item, reasons)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Report Group")
            .setView(dialogView)
            .setPositiveButton("Submit") { _, _ ->
                val reason = spinner.selectedItem.toString()
                val description = etDesc.text.toString().trim()
                submitGroupReport(reason, description)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    private fun submitGroupReport(reason: String, description: String) {
        // Not signed in means nothing is submitted and no message is shown.
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // document() creates an id locally without writing, so the Report's reportId matches the
        // document it is saved under.
        val reportId = FirebaseUtils.getFirestore().collection("reports").document().id
        
        // The reporter's profile is read only to copy name and username into the report. If this
        // read fails, no report is written and no message appears.
        FirebaseUtils.getFirestore().collection("users").document(currentUserId).get().addOnSuccessListener { doc ->
            val user = doc.toObject(User::class.java)
            val report = Report(
                reportId = reportId,
                reporterId = currentUserId,
                reporterName = user?.displayName ?: "Unknown",
                reporterUsername = user?.username ?: "N/A",
                targetId = groupId,
                targetName = group?.groupName ?: "Unknown Group",
                targetType = "group",
                reason = reason,
                description = description,
                timestamp = System.currentTimeMillis(),
                status = "pending"
            )
            
            FirebaseUtils.getFirestore().collection("reports").document(reportId)
                .set(report)
                .addOnSuccessListener {
                    Toast.makeText(this, "Group reported. Admin will review it.", Toast.LENGTH_LONG).show()
                }
                .addOnFailureListener {
                    Toast.makeText(this, "Failed to submit report", Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * Writes one field. Success needs no handling because the snapshot listener redraws the
     * screen.
     */
    private fun updateGroupSettings(field: String, value: Any) {
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update(field, value)
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update setting", Toast.LENGTH_SHORT).show()
            }
    }

    private fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            val imageUri = data.data
            imageUri?.let { uploadGroupPhoto(it) }
        }
    }

    /**
     * Takes two steps: CloudinaryHelper uploads the image and returns a URL, or null on failure,
     * and that URL is then saved on the group. The new image appears through the snapshot listener
     * and updateUI.
     */
    private fun uploadGroupPhoto(uri: Uri) {
        Toast.makeText(this, "Uploading photo...", Toast.LENGTH_SHORT).show()
        CloudinaryHelper.uploadImage(uri) { imageUrl ->
            if (imageUrl != null) {
                updateGroupPhotoInFirestore(imageUrl)
            } else {
                Toast.makeText(this, "Failed to upload photo", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateGroupPhotoInFirestore(imageUrl: String) {
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update("groupImageUrl", imageUrl)
            .addOnSuccessListener {
                Toast.makeText(this, "Group photo updated", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update group photo", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showEditGroupDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_group_details, null)
        val etName = dialogView.findViewById<android.widget.EditText>(R.id.etGroupName)
        val etDesc = dialogView.findViewById<android.widget.EditText>(R.id.etGroupDescription)

        // Prefilled from the latest snapshot; a null group leaves both fields blank.
        etName.setText(group?.groupName)
        etDesc.setText(group?.groupDescription)

        android.app.AlertDialog.Builder(this)
            .setTitle("Edit Group Info")
            .setView(dialogView)
            .setPositiveButton("Save") { _, _ ->
                val newName = etName.text.toString().trim()
                val newDesc = etDesc.text.toString().trim()
                // Only the trimmed name is required. An empty description is saved as is, and
                // updateUI shows "No description" for it.
                if (newName.isNotEmpty()) {
                    updateGroupInfo(newName, newDesc)
                } else {
                    Toast.makeText(this, "Name cannot be empty", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun updateGroupInfo(name: String, desc: String) {
        val updates = hashMapOf<String, Any>(
            "groupName" to name,
            "groupDescription" to desc
        )
        // Both fields go in one update call, so they change together. A failed write shows no
        // message.
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update(updates)
            .addOnSuccessListener {
                Toast.makeText(this, "Group updated", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showRemoveMemberDialog(user: User) {
        android.app.AlertDialog.Builder(this)
            .setTitle("Remove Member?")
            .setMessage("Remove ${user.displayName} from this group?")
            .setPositiveButton("Remove") { _, _ ->
                removeMember(user.uid)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Rewrites the whole members array from the local snapshot. MutableList.remove drops only the
     * first matching id, and the admins list and adminId are left as they were.
     */
    private fun removeMember(userId: String) {
        group?.let {
            val updatedMembers = it.members.toMutableList()
            updatedMembers.remove(userId)
            FirebaseUtils.getFirestore().collection("groups").document(groupId)
                .update("members", updatedMembers)
                .addOnSuccessListener {
                    Toast.makeText(this, "Member removed", Toast.LENGTH_SHORT).show()
                }
                .addOnFailureListener {
                    Toast.makeText(this, "Failed to remove member", Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun showExitConfirmDialog() {
        android.app.AlertDialog.Builder(this)
            .setTitle("Exit Group?")
            .setMessage("Are you sure you want to exit this group?")
            .setPositiveButton("Exit") { _, _ -> exitGroup() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun exitGroup() {
        // Not signed in means the dialog's Exit does nothing.
        val currentUserId = FirebaseUtils.currentUserId ?: return

        group?.let { currentGroup ->
            val updatedMembers = currentGroup.members.toMutableList()
            updatedMembers.remove(currentUserId)

            // Leaving as the only member deletes the group document instead of saving an empty
            // member list.
            if (updatedMembers.isEmpty()) {
                // If no members are left, delete group
                deleteGroup()
            } else {
                val updates = mutableMapOf<String, Any>("members" to updatedMembers)
                // If current user was admin, transfer admin to the first member in list
                if (currentGroup.adminId == currentUserId) {
                    // Example: members [a, b, c] with adminId a; when a leaves, members becomes
                    // [b, c] and adminId becomes b. The admins list is not touched here.
                    updates["adminId"] = updatedMembers[0]
                }

                FirebaseUtils.getFirestore().collection("groups").document(groupId)
                    .update(updates)
                    .addOnSuccessListener {
                        Toast.makeText(this, "You left the group", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this, MainActivity::class.java)
                        // CLEAR_TOP returns to an existing MainActivity in the task, dropping the
                        // activities stacked above it.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    }
            }
        }
    }

    private fun showDeleteConfirmDialog() {
        android.app.AlertDialog.Builder(this)
            .setTitle("Delete Group?")
            .setMessage("This will delete the group and all its messages for everyone. This cannot be undone.")
            .setPositiveButton("Delete") { _, _ -> deleteGroup() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun deleteGroup() {
        // Deletes only the group document. The still-attached listener then receives a missing
        // document, which changes nothing on screen before finish runs. A failed delete shows no
        // message.
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .delete()
            .addOnSuccessListener {
                Toast.makeText(this, "Group deleted", Toast.LENGTH_SHORT).show()
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
    }

    private fun showAdminOptionsDialog(user: User, isClickedUserAdmin: Boolean) {
        // The first option depends on the clicked member's current role in admins. The second
        // always goes through the remove confirmation.
        val options = if (isClickedUserAdmin) {
            arrayOf("Dismiss as Admin", "Remove from Group")
        } else {
            arrayOf("Make Group Admin", "Remove from Group")
        }

        android.app.AlertDialog.Builder(this)
            .setTitle(user.displayName)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> if (isClickedUserAdmin) dismissGroupAdmin(user.uid) else makeGroupAdmin(user.uid)
                    1 -> showRemoveMemberDialog(user)
                }
            }
            .show()
    }

    private fun makeGroupAdmin(userId: String) {
        // The admins list is rebuilt from the snapshot and written whole. An id already present
        // causes no write and no message.
        val currentAdmins = group?.admins?.toMutableList() ?: mutableListOf()
        if (!currentAdmins.contains(userId)) {
            currentAdmins.add(userId)
            updateAdminsInFirestore(currentAdmins, "Promoted to Admin")
        }
    }

    private fun dismissGroupAdmin(userId: String) {
        // Only ids in the admins list can be dismissed; adminId is a separate field that this
        // method leaves untouched.
        val currentAdmins = group?.admins?.toMutableList() ?: mutableListOf()
        if (currentAdmins.contains(userId)) {
            currentAdmins.remove(userId)
            updateAdminsInFirestore(currentAdmins, "Dismissed as Admin")
        }
    }

    private fun updateAdminsInFirestore(newAdmins: List<String>, successMessage: String) {
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update("admins", newAdmins)
            .addOnSuccessListener {
                Toast.makeText(this, successMessage, Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update role", Toast.LENGTH_SHORT).show()
            }
    }

    private fun generateInviteCodeAndLaunch() {
        // The first eight characters of a random UUID string are always hex digits, since its
        // first hyphen is at index 8; uppercasing gives a code such as "3F9A0C21".
        val newCode = java.util.UUID.randomUUID().toString().substring(0, 8).uppercase()
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update("inviteCode", newCode)
            .addOnSuccessListener {
                // The invite screen opens only after the code is saved, so it receives the group
                // with a code already stored.
                launchInviteActivity()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to generate invite link", Toast.LENGTH_SHORT).show()
            }
    }

    private fun launchInviteActivity() {
        val intent = Intent(this, GroupInviteActivity::class.java)
        intent.putExtra("groupId", groupId)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the system back action.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops snapshot callbacks from touching views after destruction. When onCreate returned
        // early the listener is null and the safe call does nothing.
        groupListener?.remove()
        groupListener = null
        super.onDestroy()
    }

    companion object {
        /**
         * Used only to recognise the image picker's result in onActivityResult.
         */
        private const val PICK_IMAGE_REQUEST = 100
    }
}
