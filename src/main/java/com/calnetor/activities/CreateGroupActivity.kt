/*
 * Lets the signed-in user choose contacts and create a chat group with them. onCreate sets up the
 * toolbar, the contact list and the Next button, then loadContacts looks up the user's own contact
 * entries and fetches each matching user record into allContacts, which the adapter displays.
 * Ticking a row adds or removes that user in selectedContacts, and Next opens a dialog for the
 * name, description and an optional photo. A photo picked there is kept in selectedImageUri and
 * uploaded through CloudinaryHelper before createGroup writes the Group document and moves on to
 * GroupChatActivity.
 */
package com.calnetor.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.R
import com.calnetor.adapters.SelectContactsAdapter
import com.calnetor.databinding.ActivityCreateGroupBinding
import com.calnetor.models.Group
import com.calnetor.models.User
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.FirebaseUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date
import java.util.UUID

class CreateGroupActivity : BaseActivity() {

    private lateinit var binding: ActivityCreateGroupBinding
    private lateinit var contactsAdapter: SelectContactsAdapter

    /**
     * loadContacts clears and refills this same list object rather than assigning a new one, then
     * notifies the adapter, so the adapter and this field stay in step.
     */
    private val allContacts = mutableListOf<User>()
    /**
     * Changed only through the adapter's selection callback; removal depends on how User compares
     * for equality.
     */
    private val selectedContacts = mutableListOf<User>()

    /**
     * Kept as a field because onActivityResult runs after the picker returns and needs to show the
     * chosen image in the still-open dialog; Cancel sets it to null.
     */
    private var dialogGroupImageView: CircleImageView? = null
    /**
     * Survives closing and reopening the dialog, and whether it is null decides between uploading
     * first or creating the group with an empty image URL.
     */
    private var selectedImageUri: Uri? = null

    companion object {
        /**
         * Matched in onActivityResult to recognise the image picker's result.
         */
        private const val PICK_IMAGE_REQUEST = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateGroupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupWindowInsets()
        setupToolbar()
        setupRecyclerView()
        loadContacts()
        setupClickListeners()
    }

    private fun setupWindowInsets() {
        window.statusBarColor = resources.getColor(R.color.primary, theme)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "New Group"
    }

    private fun setupRecyclerView() {
        // The callback keeps selectedContacts in step with the ticked rows and refreshes the
        // button label after each change.
        contactsAdapter = SelectContactsAdapter(
            contacts = allContacts,
            onContactSelected = { user, isSelected ->
                if (isSelected) {
                    selectedContacts.add(user)
                } else {
                    selectedContacts.remove(user)
                }
                updateSelectedCount()
            }
        )

        binding.rvContacts.apply {
            layoutManager = LinearLayoutManager(this@CreateGroupActivity)
            adapter = contactsAdapter
        }
    }

    private fun loadContacts() {
        // With no signed-in user it returns before showing the progress bar, so the list stays
        // empty.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        binding.progressBar.visibility = View.VISIBLE

        FirebaseUtils.getFirestore()
            .collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { contactDocs ->
                if (contactDocs.isEmpty) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "No contacts found. Add contacts first!", Toast.LENGTH_LONG).show()
                    return@addOnSuccessListener
                }

                // Entries without a string userId are dropped, so the completion check below
                // counts against this list, not against the number of documents.
                val contactUserIds = contactDocs.documents.mapNotNull { doc ->
                    doc.getString("userId")
                }

                allContacts.clear()
                // Counts finished lookups, whether they succeeded or failed, so the list is sorted
                // and shown exactly once, after the last reply. With three IDs where the second
                // fails, the count goes 1, 2, 3 and the refresh runs at 3 with two users. A user
                // document that does not map to User is counted but not added.
                var loadedCount = 0

                contactUserIds.forEach { userId ->
                    FirebaseUtils.getFirestore()
                        .collection("users")
                        .document(userId)
                        .get()
                        .addOnSuccessListener { userDoc ->
                            userDoc.toObject(User::class.java)?.let { allContacts.add(it) }
                            loadedCount++
                            if (loadedCount == contactUserIds.size) {
                                binding.progressBar.visibility = View.GONE
                                // Sorting waits until every reply is in, so the list is only
                                // reordered once.
                                allContacts.sortBy { it.displayName }
                                contactsAdapter.notifyDataSetChanged()
                            }
                        }
                        .addOnFailureListener {
                            loadedCount++
                            if (loadedCount == contactUserIds.size) {
                                binding.progressBar.visibility = View.GONE
                                allContacts.sortBy { it.displayName }
                                contactsAdapter.notifyDataSetChanged()
                            }
                        }
                }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to load contacts", Toast.LENGTH_SHORT).show()
            }
    }

    private fun setupClickListeners() {
        binding.btnNext.setOnClickListener {
            // A group needs at least one other member besides the creator.
            if (selectedContacts.isEmpty()) {
                Toast.makeText(this, "Please select at least one contact", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showGroupDetailsDialog()
        }
    }

    private fun showGroupDetailsDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_group_details, null)
        val etGroupName = dialogView.findViewById<EditText>(R.id.etGroupName)
        val etGroupDescription = dialogView.findViewById<EditText>(R.id.etGroupDescription)

        // Group image picker
        dialogGroupImageView = dialogView.findViewById(R.id.ivGroupImage)
        // Tapping the group image opens the gallery picker; its result is handled in
        // onActivityResult.
        dialogGroupImageView?.setOnClickListener { openImagePicker() }
        // Show previously selected image if any
        selectedImageUri?.let { dialogGroupImageView?.setImageURI(it) }

        AlertDialog.Builder(this)
            .setTitle("Group Details")
            .setView(dialogView)
            .setPositiveButton("Create") { _, _ ->
                val groupName = etGroupName.text.toString().trim()
                val groupDescription = etGroupDescription.text.toString().trim()

                // A blank name, including one of only spaces since the text is trimmed, returns
                // before anything is uploaded or written.
                if (groupName.isEmpty()) {
                    etGroupName.error = "Group name is required"
                    Toast.makeText(this, "Group name is required", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                if (selectedImageUri != null) {
                    // Upload image to Cloudinary first
                    uploadImageAndCreateGroup(groupName, groupDescription)
                } else {
                    createGroup(groupName, groupDescription, "")
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                dialogGroupImageView = null
            }
            .show()
    }

    private fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result whose Intent has no data Uri sets selectedImageUri to null, which
        // clears an earlier choice.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            selectedImageUri = data.data
            selectedImageUri?.let { dialogGroupImageView?.setImageURI(it) }
        }
    }

    private fun uploadImageAndCreateGroup(name: String, desc: String) {
        binding.progressBar.visibility = View.VISIBLE
        Toast.makeText(this, "Uploading group photo...", Toast.LENGTH_SHORT).show()

        // If the upload returns no URL, the group is still created, only with an empty image URL.
        selectedImageUri?.let { uri ->
            CloudinaryHelper.uploadImage(uri) { imageUrl ->
                if (imageUrl != null) {
                    createGroup(name, desc, imageUrl)
                } else {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this, "Photo upload failed. Creating group without photo...", Toast.LENGTH_SHORT).show()
                    createGroup(name, desc, "")
                }
            }
        }
    }

    private fun createGroup(groupName: String, groupDescription: String, imageUrl: String) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // The same random ID is used as the document key and as the group's groupId field, so both
        // always match.
        val groupId = UUID.randomUUID().toString()

        // The creator is added after the selected contacts and is the only admin, so two selected
        // contacts give three members.
        val memberIds = selectedContacts.map { it.uid }.toMutableList()
        memberIds.add(currentUserId)

        val group = Group(
            groupId = groupId,
            groupName = groupName,
            groupDescription = groupDescription,
            groupImageUrl = imageUrl,
            adminId = currentUserId,
            admins = listOf(currentUserId),
            members = memberIds,
            createdAt = Date(),
            lastMessage = "Group created",
            lastMessageTime = Date(),
            lastMessageSenderId = currentUserId
        )

        binding.progressBar.visibility = View.VISIBLE

        FirebaseUtils.getFirestore()
            .collection("groups")
            .document(groupId)
            .set(group)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "✅ Group created!", Toast.LENGTH_SHORT).show()

                // The chat screen gets the new ID and name as extras, and finish() below removes
                // this screen so Back does not return to it.
                val intent = Intent(this, GroupChatActivity::class.java)
                intent.putExtra("groupId", groupId)
                intent.putExtra("groupName", groupName)
                startActivity(intent)
                finish()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to create group", Toast.LENGTH_SHORT).show()
            }
    }

    private fun updateSelectedCount() {
        val count = selectedContacts.size
        // For example, two ticked contacts give "Next (2 selected)", and none gives plain "Next".
        binding.btnNext.text = if (count > 0) "Next ($count selected)" else "Next"
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed()
        return true
    }
}
