/*
 * Shows one user's profile, read from the Firestore "users" document whose id comes in the
 * "userId" intent extra, and lets the viewer message, add or rename them as a contact, set a
 * nickname, copy the phone or id, block or unblock, and report them. onCreate exits at once
 * without an id; otherwise loadUserDetails fills the binding and then starts separate contact,
 * nickname, privacy and block queries. Each of those async callbacks rewrites parts of the same
 * views, so what is finally shown depends on which one finishes last. The fields userName and
 * userImage are shared with the click handlers. A live block listener runs from checkIfBlocked
 * until onDestroy.
 */
package com.calnetor.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ActivityViewUserProfileBinding
import com.calnetor.models.Contact
import com.calnetor.models.Report
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.ListenerRegistration

/**
 * Every Firestore callback below touches binding, so the callbacks rely on binding having been
 * inflated first in onCreate.
 */
class ViewUserProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityViewUserProfileBinding
    /**
     * Stays empty only when the extra is missing, and onCreate finishes the activity in that case.
     */
    private var userId: String = ""
    /**
     * Filled from the loaded user's displayName and sent to the chat screen, the image viewer and
     * the report; it is empty until the first load succeeds.
     */
    private var userName: String = ""
    /**
     * Written only by loadProfileImage, so it stays empty when privacy hides the photo or the
     * viewed account is the official one.
     */
    private var userImage: String = ""
    /**
     * Mirrors the live "blocks" query and decides whether the block button blocks or unblocks.
     */
    private var isBlocked: Boolean = false
    /**
     * Held so onDestroy can detach the snapshot listener.
     */
    private var blockListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewUserProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        userId = intent.getStringExtra("userId") ?: ""
        // Stopping here also skips the toolbar setup and the click listeners, so no handler can
        // ever run with an empty userId.
        if (userId.isEmpty()) { finish(); return }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The built-in title is turned off because the collapsing toolbar title is set from the
        // loaded profile.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The load is async and the listeners are attached right away, so a tap before it finishes
        // uses empty userName and userImage.
        loadUserDetails()
        setupClickListeners()
    }

    /**
     * Reads the user document once, fills every row, applies the official-account layout, and then
     * branches by whether the viewer is looking at their own profile.
     */
    private fun loadUserDetails() {
        FirebaseUtils.firestore.collection("users").document(userId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                // A missing document gives a null user, which leaves the inflated layout untouched
                // and shows no message.
                user?.let {
                    userName = it.displayName
                    
                    userName = it.displayName
                    // The official account is recognised either by the requested id or by the uid
                    // stored in the document.
                    if (userId == "smart_chating_official" || it.uid == "smart_chating_official") {
                        binding.layoutOfficialBadge.visibility = View.VISIBLE
                        
                        // Premium Toolbar Branding for Official Account
                        val officialName = it.displayName.ifEmpty { "CalneTor Team" }
                        // Two trailing spaces are added so the second one can be replaced by the
                        // badge image. For "Team" (length 4) the text is "Team  " and the span
                        // covers index 5 only.
                        val spannable = android.text.SpannableStringBuilder("$officialName  ")
                        
                        val badgeDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_verified)
                        if (badgeDrawable != null) {
                            // An ImageSpan draws its drawable at the drawable's bounds, so these
                            // must be set or the badge takes no space. It is 52 by 52 pixels at
                            // every density.
                            badgeDrawable.setBounds(0, 0, 52, 52)
                            val imageSpan = android.text.style.ImageSpan(badgeDrawable, android.text.style.ImageSpan.ALIGN_BOTTOM)
                            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from spreading over text
                            // inserted at either end.
                            spannable.setSpan(imageSpan, officialName.length + 1, officialName.length + 2, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            binding.collapsingToolbar.title = spannable
                        } else {
                            // Used when the drawable cannot be loaded; a text check mark takes the
                            // place of the image.
                            binding.collapsingToolbar.title = "$officialName ✔"
                        }
                    } else {
                        binding.collapsingToolbar.title = it.displayName
                        binding.layoutOfficialBadge.visibility = View.GONE
                    }
                    // These defaults may be replaced later by the "hidden by privacy" texts once
                    // applyPrivacySettings runs.
                    binding.tvUserStatus.text = it.status.ifEmpty { "Hi there! I am using CalneTor." }
                    binding.tvUserBio.text = it.bio.ifEmpty { "No bio yet" }
                    
                    if (it.username.isNotEmpty()) {
                        binding.tvUserUsername.text = "@${it.username}"
                        binding.layoutUsername.visibility = View.VISIBLE
                    } else {
                        binding.layoutUsername.visibility = View.GONE
                    }
                    
                    // A stored id is shown as it is only when it starts with this prefix. An empty
                    // id or one with any other start asks FirebaseUtils for a new id, writes it
                    // into the viewed user's document without waiting on the result, and shows it.
                    // If the request fails, the old value or the "ID: --" placeholder is shown.
                    if (it.userIntId.isNotEmpty() && it.userIntId.startsWith("2448")) {
                        binding.tvUserId.text = it.userIntId
                    } else {
                        // Assign a fresh ID when the stored one is missing or in another format
                        FirebaseUtils.getNextUserIntId({ newId ->
                            FirebaseUtils.firestore.collection("users").document(userId).update("userIntId", newId)
                            binding.tvUserId.text = newId
                        }, { _ ->
                            binding.tvUserId.text = user.userIntId.ifEmpty { "ID: --" }
                        })
                    }
                    // Phone and email are filled in without conditions here; the privacy rules or
                    // the official-account branch may hide their rows afterwards.
                    binding.tvUserPhone.text = it.phoneNumber
                    binding.tvUserEmail.text = it.email
                    binding.tvUserNickname.text = it.nickname.ifEmpty { "None" }
                    
                    // An empty date of birth hides its row, and the privacy branches below only
                    // show it again when it is non-empty.
                    if (it.dateOfBirth.isNotEmpty()) {
                        binding.tvUserDob.text = it.dateOfBirth
                        binding.layoutDob.visibility = View.VISIBLE
                        binding.dividerDob.visibility = View.VISIBLE
                    } else {
                        binding.layoutDob.visibility = View.GONE
                        binding.dividerDob.visibility = View.GONE
                    }

                    // This runs before the official-account block, and it hides the contact
                    // buttons itself for the official uid and for the viewer.
                    checkIfContactExists(it)

                    // Special Case: hide all personal info and actions for the official account
                    if (userId == "smart_chating_official" || it.uid == "smart_chating_official") {
                        binding.layoutPhone.visibility = View.GONE
                        binding.layoutNickname.visibility = View.GONE
                        binding.btnAddContact.visibility = View.GONE
                        binding.dividerAddContact.visibility = View.GONE
                        binding.btnBlockUser.visibility = View.GONE
                        binding.dividerBlock.visibility = View.GONE
                        binding.btnRenameContact.visibility = View.GONE
                        binding.dividerRename.visibility = View.GONE
                        binding.btnMessage.visibility = View.GONE
                        binding.btnReportUser.visibility = View.GONE
                        binding.dividerReport.visibility = View.GONE
                        binding.layoutEmail.visibility = View.GONE
                        binding.layoutUserId.visibility = View.GONE
                        
                        // Hide Bio for Official Account
                        binding.layoutBio.visibility = View.GONE

                        // Hide the dividers of the hidden rows
                        binding.dividerPhone.visibility = View.GONE
                        binding.dividerEmail.visibility = View.GONE
                        // The DOB divider is hidden again here because the date-of-birth branch
                        // above may have made it visible.
                        binding.dividerDob.visibility = View.GONE
                        
                        // Load the app icon from mipmap
                        Glide.with(this)
                            .load(R.mipmap.ic_launcher)
                            .placeholder(R.drawable.ic_person)
                            .into(binding.ivUserImageLarge)
                    }

                    // On your own profile the photo loads with no privacy filter and no block
                    // check, and the nickname edit icon is shown. Other profiles get the contact's
                    // nickname and, unless the account is the official one, privacy rules and
                    // block state.
                    if (userId == FirebaseUtils.currentUserId) {
                        binding.ivEditNickname.visibility = View.VISIBLE
                        loadProfileImage(it.profileImageUrl)
                    } else {
                        checkContactNickname()
                        if (userId != "smart_chating_official" && it.uid != "smart_chating_official") {
                            applyPrivacySettings(it)
                            checkIfBlocked()
                        }
                    }
                }
            }
            .addOnFailureListener {
                // On failure every view keeps its inflated default and the click handlers still
                // work with empty userName and userImage.
                Toast.makeText(this, "Failed to load user profile", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Replaces the shown nickname with the viewer's own nickname for this contact. Only the first
     * matching contact is used, and an empty nickname there leaves the profile's value or "None"
     * in place.
     */
    private fun checkContactNickname() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener { documents ->
                if (!documents.isEmpty) {
                    val contact = documents.documents[0].toObject(Contact::class.java)
                    if (contact != null && contact.nickname.isNotEmpty()) {
                        binding.tvUserNickname.text = contact.nickname
                    }
                }
            }
    }

    /**
     * Attached once in onCreate. The handlers read the activity fields and the displayed texts
     * when tapped, not when they are attached.
     */
    private fun setupClickListeners() {
        binding.btnMessage.setOnClickListener {
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("userName", userName)
            intent.putExtra("userImage", userImage)
            startActivity(intent)
            // Finishing here means going back from the chat skips this profile screen.
            finish()
        }

        binding.layoutNickname.setOnClickListener {
            // The same dialog edits either your own public nickname or your private nickname for a
            // contact, depending on whose profile this is.
            showEditNicknameDialog()
        }

        binding.btnAddContact.setOnClickListener {
            loadUserDetailsAndSaveContact()
        }

        binding.btnRenameContact.setOnClickListener {
            showRenameContactDialog()
        }

        binding.layoutPhone.setOnClickListener {
            // The text is copied as shown, so it is whatever the profile row holds at the moment
            // of the tap.
            val phoneNumber = binding.tvUserPhone.text.toString()
            copyToClipboard(phoneNumber)
        }

        binding.layoutUserId.setOnClickListener {
            // May copy a placeholder such as "ID: --" when the id lookup failed.
            val uid = binding.tvUserId.text.toString()
            copyToClipboard(uid, true)
        }

        binding.btnBlockUser.setOnClickListener {
            toggleBlockUser()
        }

        binding.btnReportUser.setOnClickListener {
            showReportDialog()
        }

        binding.ivUserImageLarge.setOnClickListener {
            // Passes userImage, which is empty when privacy hid the photo, so the viewer then gets
            // an empty URL.
            val intent = Intent(this, ViewProfileImageActivity::class.java)
            intent.putExtra("userName", userName)
            intent.putExtra("imageUrl", userImage)
            startActivity(intent)
        }
    }

    /**
     * Builds a report form from a spinner of fixed reasons and a free-text field; submitting hands
     * both to submitReport.
     */
    private fun showReportDialog() {
        val reasons = arrayOf("Spam", "Harassment", "Hate Speech", "Inappropriate Profile Photo", "Identity Theft", "Other")
        // This starting value is always replaced by the spinner selection in the Submit handler.
        var selectedReason = reasons[0]

        val dialogView = layoutInflater.inflate(R.layout.dialog_report, null)
        val spinner = dialogView.findViewById<android.widget.Spinner>(R.id.spinnerReason)
        val etDescription = dialogView.findViewById<android.widget.EditText>(R.id.etDescription)

        val adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_item, reasons)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Report $userName")
            .setView(dialogView)
            .setPositiveButton("Submit") { _, _ ->
                selectedReason = spinner.selectedItem.toString()
                // The description is trimmed and may be empty; it is submitted either way.
                val description = etDescription.text.toString().trim()
                submitReport(selectedReason, description)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Fetches the reporter's own user document for their name and username, then writes one report
     * with status "pending". If that fetch fails, nothing is written and no message is shown.
     */
    private fun submitReport(reason: String, description: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // The id is drawn locally before any network call, so the later set writes to exactly this
        // document.
        val reportId = FirebaseUtils.firestore.collection("reports").document().id
        
        FirebaseUtils.firestore.collection("users").document(currentUserId).get().addOnSuccessListener { doc ->
            val me = doc.toObject(User::class.java)
            // When the reporter's document is missing, the name falls back to "Unknown" and the
            // username to "N/A".
            val report = Report(
                reportId = reportId,
                reporterId = currentUserId,
                reporterName = me?.displayName ?: "Unknown",
                reporterUsername = me?.username ?: "N/A",
                targetId = userId,
                targetName = userName,
                targetUsername = binding.tvUserUsername.text.toString().replace("@", ""), // Taking username display
                targetType = "user",
                reason = reason,
                description = description,
                timestamp = System.currentTimeMillis(),
                status = "pending"
            )
            
            // set creates the document or overwrites it at the id chosen above.
            FirebaseUtils.firestore.collection("reports").document(reportId).set(report)
                .addOnSuccessListener {
                    android.widget.Toast.makeText(this, "Report submitted. Thank you for making CalneTor safe.", android.widget.Toast.LENGTH_LONG).show()
                }
                .addOnFailureListener {
                    android.widget.Toast.makeText(this, "Failed to submit report", android.widget.Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * The same helper serves both copy actions; isUid picks the clip label and the toast, and the
     * phone wording is the default.
     */
    private fun copyToClipboard(text: String, isUid: Boolean = false) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val label = if (isUid) "User ID" else "Phone Number"
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        
        // Only the user-id message comes from string resources; the phone message is a literal.
        val ytMsg = if (isUid) getString(R.string.user_id_copied) else "Phone number copied to clipboard"
        Toast.makeText(this, ytMsg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a single text field that starts with the current nickname. The "None" placeholder is
     * turned back into an empty field before editing.
     */
    private fun showEditNicknameDialog() {
        val editText = android.widget.EditText(this).apply {
            setText(if (binding.tvUserNickname.text.toString() == "None") "" else binding.tvUserNickname.text.toString())
        }
        
        // Converts 16dp to pixels; at a density of 2.75 this gives 44 px. The FrameLayout wrapper
        // exists because margins only apply through a parent's LayoutParams.
        val dialogMargin = (16 * resources.displayMetrics.density).toInt()
        val container = android.widget.FrameLayout(this)
        val params = android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMarginStart(dialogMargin)
        params.setMarginEnd(dialogMargin)
        editText.layoutParams = params
        container.addView(editText)

        android.app.AlertDialog.Builder(this)
            .setTitle(if (userId == FirebaseUtils.currentUserId) "Set Your Nickname" else "Set Contact Nickname")
            .setMessage(if (userId == FirebaseUtils.currentUserId) 
                "This nickname will be visible to everyone you chat with." 
                else "This name will only be visible to you.")
            .setView(container)
            .setPositiveButton("Save") { _, _ ->
                val newNickname = editText.text.toString().trim()
                // The same self-check as the title picks the target: your own user document, or
                // the contact entry you created for this person.
                if (userId == FirebaseUtils.currentUserId) {
                    updateUserNickname(newNickname)
                } else {
                    updateContactNickname(newNickname)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Writes the nickname field of your own user document. An empty string is saved as-is and
     * shown as "None"; the view changes only after the write succeeds.
     */
    private fun updateUserNickname(nickname: String) {
        FirebaseUtils.firestore.collection("users").document(userId)
            .update("nickname", nickname)
            .addOnSuccessListener {
                binding.tvUserNickname.text = nickname.ifEmpty { "None" }
                Toast.makeText(this, "Your nickname updated!", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Only works when the viewer already has a contact entry for this user; the first matching
     * entry is updated and the view changes only after that write succeeds.
     */
    private fun updateContactNickname(nickname: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener { documents ->
                if (documents.isEmpty) {
                    Toast.makeText(this, "Add this person to contacts first to set a nickname", Toast.LENGTH_SHORT).show()
                } else {
                    val contactId = documents.documents[0].id
                    FirebaseUtils.firestore.collection("contacts").document(contactId)
                        .update("nickname", nickname)
                        .addOnSuccessListener {
                            binding.tvUserNickname.text = nickname.ifEmpty { "None" }
                            Toast.makeText(this, "Contact name updated!", Toast.LENGTH_SHORT).show()
                        }
                }
            }
    }

    /**
     * Shows exactly one of Add Contact and Rename Contact, depending on whether the viewer has a
     * contact entry for this uid. Both buttons are hidden for yourself and for the official
     * account, and there is no query in those cases.
     */
    private fun checkIfContactExists(user: User) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        if (user.uid == currentUserId || user.uid == "smart_chating_official") {
            binding.btnAddContact.visibility = View.GONE
            binding.dividerAddContact.visibility = View.GONE
            binding.btnRenameContact.visibility = View.GONE
            binding.dividerRename.visibility = View.GONE
            return
        }

        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .whereEqualTo("userId", user.uid)
            .get()
            .addOnSuccessListener { documents ->
                if (documents.isEmpty) {
                    binding.btnAddContact.visibility = View.VISIBLE
                    binding.dividerAddContact.visibility = View.VISIBLE
                    binding.btnRenameContact.visibility = View.GONE
                    binding.dividerRename.visibility = View.GONE
                } else {
                    binding.btnAddContact.visibility = View.GONE
                    binding.dividerAddContact.visibility = View.GONE
                    binding.btnRenameContact.visibility = View.VISIBLE
                    binding.dividerRename.visibility = View.VISIBLE
                    
                    // Display local custom name as Title if it's saved
                    val contact = documents.documents[0].toObject(Contact::class.java)
                    // On a match, the contact's saved name replaces the profile display name in
                    // the toolbar.
                    contact?.let { binding.collapsingToolbar.title = it.userName }
                }
            }
    }

    /**
     * Re-reads the contact entry on each tap so the dialog starts from the stored name, not the
     * toolbar text. With no entry, nothing is shown.
     */
    private fun showRenameContactDialog() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener { documents ->
                if (!documents.isEmpty) {
                    val contactDoc = documents.documents[0]
                    val contact = contactDoc.toObject(Contact::class.java)
                    
                    val editText = android.widget.EditText(this).apply {
                        setText(contact?.userName)
                        setSelectAllOnFocus(true)
                    }

                    val dialogMargin = (16 * resources.displayMetrics.density).toInt()
                    val container = android.widget.FrameLayout(this)
                    val params = android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.setMarginStart(dialogMargin)
                    params.setMarginEnd(dialogMargin)
                    editText.layoutParams = params
                    container.addView(editText)

                    android.app.AlertDialog.Builder(this)
                        .setTitle("Rename Contact")
                        .setMessage("Change how this contact appears to you:")
                        .setView(container)
                        .setPositiveButton("Save") { _, _ ->
                            val newName = editText.text.toString().trim()
                            // An empty or all-blank name is rejected and the stored name stays as
                            // it was.
                            if (newName.isNotEmpty()) {
                                updateContactName(contactDoc.id, newName)
                            } else {
                                Toast.makeText(this, "Name cannot be empty", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                }
            }
    }

    /**
     * Only a successful write changes the toolbar title, so it stays in step with the stored
     * contact name.
     */
    private fun updateContactName(contactId: String, newName: String) {
        FirebaseUtils.firestore.collection("contacts").document(contactId)
            .update("userName", newName)
            .addOnSuccessListener {
                binding.collapsingToolbar.title = newName
                Toast.makeText(this, "Contact renamed to $newName", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to rename contact", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Fetches the user document again rather than reusing the first load, so the contact is built
     * from current data; a missing document does nothing.
     */
    private fun loadUserDetailsAndSaveContact() {
        FirebaseUtils.firestore.collection("users").document(userId).get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                user?.let { showNameEntryDialog(it) }
            }
    }

    /**
     * Starts the field with the profile's display name, selected so that typing replaces it.
     */
    private fun showNameEntryDialog(user: User) {
        val editText = android.widget.EditText(this).apply {
            setText(user.displayName)
            setSelectAllOnFocus(true)
        }
        
        val dialogMargin = (16 * resources.displayMetrics.density).toInt()
        val container = android.widget.FrameLayout(this)
        val params = android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMarginStart(dialogMargin)
        params.setMarginEnd(dialogMargin)
        editText.layoutParams = params
        container.addView(editText)

        android.app.AlertDialog.Builder(this)
            .setTitle("Add Contact")
            .setMessage("Enter a name for this contact:")
            .setView(container)
            .setPositiveButton("Add") { _, _ ->
                val customName = editText.text.toString().trim()
                if (customName.isNotEmpty()) {
                    saveAsContact(user, customName)
                } else {
                    Toast.makeText(this, "Name cannot be empty", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Creates a contact entry under a newly generated id, copying phone, email and image from the
     * user object, with the typed name as userName.
     */
    private fun saveAsContact(user: User, customName: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        val contactId = FirebaseUtils.firestore.collection("contacts").document().id
        
        val contact = Contact(
            contactId = contactId,
            userId = user.uid,
            addedByUserId = currentUserId,
            userName = customName,
            userPhone = user.phoneNumber,
            userEmail = user.email,
            userImage = user.profileImageUrl,
            timestamp = System.currentTimeMillis()
        )

        // On success the buttons switch to the same state checkIfContactExists shows when it finds
        // a contact, and the new name becomes the title.
        FirebaseUtils.firestore.collection("contacts").document(contactId).set(contact)
            .addOnSuccessListener {
                Toast.makeText(this, "Added $customName to contacts!", Toast.LENGTH_SHORT).show()
                binding.btnAddContact.visibility = View.GONE
                binding.dividerAddContact.visibility = View.GONE
                binding.btnRenameContact.visibility = View.VISIBLE
                binding.dividerRename.visibility = View.VISIBLE
                binding.collapsingToolbar.title = customName
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to add contact", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Detached before super so no block snapshot arrives after the activity is destroyed.
        blockListener?.remove()
        blockListener = null
        super.onDestroy()
    }

    /**
     * Applies the viewed user's six privacy settings. "Nobody" hides the item, "My contacts" shows
     * it only when this user has added the viewer as a contact, and any other value shows it. Each
     * "My contacts" setting runs its own query, so up to five lookups can be in flight at once.
     */
    private fun applyPrivacySettings(user: User) {
        if (FirebaseUtils.currentUserId == null) return

        // Special Case: the official account always shows the app icon
        if (user.uid == "smart_chating_official") {
             Glide.with(this)
                .load(R.mipmap.ic_launcher)
                .placeholder(R.drawable.ic_person)
                .into(binding.ivUserImageLarge)
        } else {
            // 1. Profile Photo Privacy
            when (user.privacyProfilePhoto) {
                "Nobody" -> loadProfileImage("")
                "My contacts" -> {
                    // The photo settles only when the lookup returns; until then the image view
                    // keeps whatever it held before.
                    checkIfIAmInTheirContacts(user.uid) { isContact ->
                        if (isContact) loadProfileImage(user.profileImageUrl)
                        else loadProfileImage("")
                    }
                }
                else -> loadProfileImage(user.profileImageUrl)
            }
        }

        // 2. About (Status/Bio) Privacy
        when (user.privacyAbout) {
            "Nobody" -> {
                // The About setting has no branch for any other value, so the texts from
                // loadUserDetails stay as they are.
                binding.tvUserStatus.text = "Status hidden by privacy"
                binding.tvUserBio.text = "Bio hidden by privacy"
            }
            "My contacts" -> {
                checkIfIAmInTheirContacts(user.uid) { isContact ->
                    if (!isContact) {
                        binding.tvUserStatus.text = "Status hidden by privacy"
                        binding.tvUserBio.text = "Bio hidden by privacy"
                    }
                }
            }
        }

        // 3. Phone Number Privacy
        when (user.privacyPhoneNumber) {
            "Nobody" -> {
                // A "Nobody" setting removes the row at once, with no contact lookup.
                binding.layoutPhone.visibility = View.GONE
                binding.dividerPhone.visibility = View.GONE
            }
            "My contacts" -> {
                checkIfIAmInTheirContacts(user.uid) { isContact ->
                    if (!isContact) {
                        binding.layoutPhone.visibility = View.GONE
                        binding.dividerPhone.visibility = View.GONE
                    } else {
                        binding.layoutPhone.visibility = View.VISIBLE
                        binding.dividerPhone.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                binding.layoutPhone.visibility = View.VISIBLE
                binding.dividerPhone.visibility = View.VISIBLE
            }
        }

        // 4. User ID Privacy
        when (user.privacyUserId) {
            "Nobody" -> binding.layoutUserId.visibility = View.GONE
            "My contacts" -> {
                // The id row is hidden with no divider change, unlike the phone and email rows.
                checkIfIAmInTheirContacts(user.uid) { isContact ->
                    if (!isContact) {
                        binding.layoutUserId.visibility = View.GONE
                    } else {
                        binding.layoutUserId.visibility = View.VISIBLE
                    }
                }
            }
            else -> binding.layoutUserId.visibility = View.VISIBLE
        }

        // 5. Email Privacy
        when (user.privacyEmail) {
            "Nobody" -> {
                binding.layoutEmail.visibility = View.GONE
                binding.dividerEmail.visibility = View.GONE
            }
            "My contacts" -> {
                checkIfIAmInTheirContacts(user.uid) { isContact ->
                    if (!isContact) {
                        binding.layoutEmail.visibility = View.GONE
                        binding.dividerEmail.visibility = View.GONE
                    } else {
                        binding.layoutEmail.visibility = View.VISIBLE
                        binding.dividerEmail.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                binding.layoutEmail.visibility = View.VISIBLE
                binding.dividerEmail.visibility = View.VISIBLE
            }
        }

        // 6. DOB Privacy
        when (user.privacyDob) {
            "Nobody" -> {
                binding.layoutDob.visibility = View.GONE
                binding.dividerDob.visibility = View.GONE
            }
            "My contacts" -> {
                // A contact still sees no DOB row when the date is empty, because loadUserDetails
                // already hid it.
                checkIfIAmInTheirContacts(user.uid) { isContact ->
                    if (!isContact) {
                        binding.layoutDob.visibility = View.GONE
                        binding.dividerDob.visibility = View.GONE
                    } else if (user.dateOfBirth.isNotEmpty()) {
                        binding.layoutDob.visibility = View.VISIBLE
                        binding.dividerDob.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                // Any value other than "Nobody" or "My contacts" shows the date, but only when one
                // is stored.
                if (user.dateOfBirth.isNotEmpty()) {
                    binding.layoutDob.visibility = View.VISIBLE
                    binding.dividerDob.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Records the URL in userImage so the full-image viewer gets the same URL, then loads it with
     * the person icon as placeholder and on error.
     */
    private fun loadProfileImage(url: String) {
        userImage = url
        if (url.isNotEmpty()) {
            Glide.with(this)
                .load(url)
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person)
                .into(binding.ivUserImageLarge)
        } else {
            // Clearing first cancels any pending Glide load, so a slower earlier request cannot
            // replace the placeholder afterwards.
            Glide.with(this).clear(binding.ivUserImageLarge)
            binding.ivUserImageLarge.setImageResource(R.drawable.ic_person)
        }
    }

    /**
     * Checks the reverse direction from checkIfContactExists: whether the target user has saved
     * the viewer as a contact. A failed query reports false, so the item is hidden. With no
     * signed-in viewer the callback is never called.
     */
    private fun checkIfIAmInTheirContacts(targetUserId: String, callback: (Boolean) -> Unit) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("contacts")
            .whereEqualTo("addedByUserId", targetUserId) // THEM
            .whereEqualTo("userId", currentUserId)       // ME
            .get()
            .addOnSuccessListener { document ->
                callback(!document.isEmpty)
            }
            .addOnFailureListener { callback(false) }
    }

    /**
     * Hides the block controls on your own profile. Otherwise it keeps isBlocked in step with the
     * "blocks" collection through a snapshot listener, so the button also reflects changes made
     * elsewhere.
     */
    private fun checkIfBlocked() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        if (userId == currentUserId) {
            binding.dividerBlock.visibility = View.GONE
            binding.btnBlockUser.visibility = View.GONE
            return
        }
        
        // Called from loadUserDetails, which runs once per onCreate, so only one registration is
        // held at a time.
        blockListener = FirebaseUtils.firestore.collection("blocks")
            .whereEqualTo("blockedBy", currentUserId)
            .whereEqualTo("blockedUser", userId)
            .addSnapshotListener { snapshots, _ ->
                isBlocked = snapshots != null && !snapshots.isEmpty
                updateBlockUI()
            }
    }

    /**
     * Switches the button's label, icon and tint between the block and unblock looks, based only
     * on isBlocked.
     */
    private fun updateBlockUI() {
        if (isBlocked) {
            binding.tvBlock.text = "Unblock User"
            binding.ivBlock.setImageResource(R.drawable.ic_add)
            binding.tvBlock.setTextColor(resources.getColor(R.color.primary))
            binding.ivBlock.imageTintList = android.content.res.ColorStateList.valueOf(resources.getColor(R.color.primary))
        } else {
            binding.tvBlock.text = "Block User"
            binding.ivBlock.setImageResource(R.drawable.ic_block)
            // Professional "Block" Red
            val professionalRed = android.graphics.Color.parseColor("#D32F2F")
            binding.tvBlock.setTextColor(professionalRed)
            binding.ivBlock.imageTintList = android.content.res.ColorStateList.valueOf(professionalRed)
        }
    }

    /**
     * Unblocking happens at once, while blocking first asks for confirmation. Neither path sets
     * isBlocked; the snapshot listener updates it after the write.
     */
    private fun toggleBlockUser() {
        if (isBlocked) {
            unblockUser()
        } else {
            showBlockConfirmDialog()
        }
    }

    private fun showBlockConfirmDialog() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Block User?")
            .setMessage("Blocked contacts will no longer be able to call you or send you messages.")
            .setPositiveButton("Block") { _, _ -> blockUser() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun blockUser() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        val blockData = hashMapOf(
            "blockedBy" to currentUserId,
            "blockedUser" to userId,
            "timestamp" to System.currentTimeMillis()
        )
        FirebaseUtils.firestore.collection("blocks").add(blockData)
            .addOnSuccessListener {
                Toast.makeText(this, "User blocked", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Deletes every matching block record, so several records for the same pair are all removed.
     */
    private fun unblockUser() {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("blocks")
            .whereEqualTo("blockedBy", currentUserId)
            .whereEqualTo("blockedUser", userId)
            .get()
            .addOnSuccessListener { snapshots ->
                for (doc in snapshots) {
                    doc.reference.delete()
                }
                // The toast shows once the query succeeds, without waiting for the deletes to
                // finish.
                Toast.makeText(this, "User unblocked", Toast.LENGTH_SHORT).show()
            }
    }
}
