/*
 * Loads the signed-in user's Firestore "users" document once to fill eight privacy labels and a
 * read-receipts switch. Each label can then be changed through a three-choice dialog, which writes
 * the pick back to the matching field of the same document. A snapshot listener on the "blocks"
 * collection keeps the blocked count live; its registration is stored so onDestroy can remove it.
 * App lock status is read on setup and on every resume, so returning from the lock settings screen
 * refreshes it.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.calnetor.databinding.ActivityPrivacySettingsBinding
import com.calnetor.models.User
import com.calnetor.utils.AppLockManager
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.ListenerRegistration

class PrivacySettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPrivacySettingsBinding
    /**
     * Stays null when no user is signed in, because listenToBlockedCount returns before attaching
     * anything.
     */
    private var blockedCountRegistration: ListenerRegistration? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        loadCurrentPrivacySettings()
        setupClickListeners()
    }

    private fun loadCurrentPrivacySettings() {
        // With no signed-in user this returns silently, and the labels keep whatever text the
        // layout gives them.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(currentUserId)
            .get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                // A missing document or one that cannot be mapped yields null here, so no label or
                // switch is touched.
                if (user != null) {
                    binding.tvLastSeenValue.text = user.privacyLastSeen
                    binding.tvProfilePhotoValue.text = user.privacyProfilePhoto
                    binding.tvAboutValue.text = user.privacyAbout
                    binding.tvStatusValue.text = user.privacyStatus
                    binding.tvPhoneNumberValue.text = user.privacyPhoneNumber
                    binding.tvEmailValue.text = user.privacyEmail
                    binding.tvDobValue.text = user.privacyDob
                    binding.tvUserIdValue.text = user.privacyUserId
                    binding.switchReadReceipts.isChecked = user.readReceiptsEnabled
                }
            }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Privacy"
    }

    private fun setupClickListeners() {
        binding.layoutLastSeen.setOnClickListener {
            // The label's current text is passed so the dialog can pre-select it. The label is
            // updated at once without waiting for the write, so a failed write still leaves the
            // new value on screen, with only a toast to report it.
            showPrivacyDialog("Last seen and online", binding.tvLastSeenValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyLastSeen", newValue)
                binding.tvLastSeenValue.text = newValue
            }
        }

        binding.layoutProfilePhotoPrivacy.setOnClickListener {
            showPrivacyDialog("Profile photo", binding.tvProfilePhotoValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyProfilePhoto", newValue)
                binding.tvProfilePhotoValue.text = newValue
            }
        }

        binding.layoutUserIdPrivacy.setOnClickListener {
            showPrivacyDialog("User ID", binding.tvUserIdValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyUserId", newValue)
                binding.tvUserIdValue.text = newValue
            }
        }

        binding.layoutPhoneNumberPrivacy.setOnClickListener {
            showPrivacyDialog("Phone number", binding.tvPhoneNumberValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyPhoneNumber", newValue)
                binding.tvPhoneNumberValue.text = newValue
            }
        }

        binding.layoutEmailPrivacy.setOnClickListener {
            showPrivacyDialog("Email", binding.tvEmailValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyEmail", newValue)
                binding.tvEmailValue.text = newValue
            }
        }

        binding.layoutDobPrivacy.setOnClickListener {
            showPrivacyDialog("Date of Birth", binding.tvDobValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyDob", newValue)
                binding.tvDobValue.text = newValue
            }
        }

        binding.layoutAboutPrivacy.setOnClickListener {
            showPrivacyDialog("About", binding.tvAboutValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyAbout", newValue)
                binding.tvAboutValue.text = newValue
            }
        }

        binding.layoutStatusPrivacy.setOnClickListener {
            showPrivacyDialog("Status", binding.tvStatusValue.text.toString()) { newValue ->
                updatePrivacySetting("privacyStatus", newValue)
                binding.tvStatusValue.text = newValue
            }
        }

        binding.layoutBlockedContacts.setOnClickListener {
            startActivity(Intent(this, BlockedUsersActivity::class.java))
        }

        // This is the only caller that writes a Boolean rather than one of the dialog strings,
        // which is why updatePrivacySetting takes Any.
        binding.switchReadReceipts.setOnCheckedChangeListener { _, isChecked ->
            updatePrivacySetting("readReceiptsEnabled", isChecked)
        }

        binding.layoutAppLock.setOnClickListener {
            startActivity(Intent(this, AppLockSettingsActivity::class.java))
        }

        // Called from setupClickListeners, so the blocked-count listener is attached once per
        // onCreate.
        listenToBlockedCount()
        updateAppLockStatus()
    }

    private fun updateAppLockStatus() {
        val isEnabled = AppLockManager.isLockEnabled(this)
        binding.tvAppLockStatus.text = if (isEnabled) "Enabled" else "Disabled"
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so on first launch the status is set twice. The
        // repeat here picks up changes made in AppLockSettingsActivity.
        updateAppLockStatus()
    }

    override fun onDestroy() {
        // Detaching stops snapshot callbacks from writing into this activity's views after it is
        // destroyed.
        blockedCountRegistration?.remove()
        blockedCountRegistration = null
        super.onDestroy()
    }

    private fun listenToBlockedCount() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        blockedCountRegistration = FirebaseUtils.getFirestore().collection("blocks")
            .whereEqualTo("blockedBy", currentUserId)
            .addSnapshotListener { snapshots, _ ->
                val count = snapshots?.size() ?: 0
                // Snapshots are null when the listener reports an error, so the count becomes 0
                // and the label shows "None". For example, three matching block documents show
                // "3".
                binding.tvBlockedCount.text = if (count > 0) count.toString() else "None"
            }
    }

    /**
     * The field string must match the stored document's field name. Firestore's update fails if
     * the document does not exist, which ends in the toast below.
     */
    private fun updatePrivacySetting(field: String, value: Any) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(currentUserId)
            .update(field, value)
            .addOnSuccessListener {
                // Success
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update settings", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showPrivacyDialog(title: String, currentValue: String, onSelect: (String) -> Unit) {
        val options = arrayOf("Everyone", "My contacts", "Nobody")
        // Any label text outside the three options maps to index 0, so "Everyone" is pre-selected;
        // for example, "Nobody" maps to 2.
        val checkedItem = options.indexOf(currentValue).let { if (it == -1) 0 else it }
        
        AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(options, checkedItem) { dialog, which ->
                onSelect(options[which])
                // Dismissing inside the item callback makes a single tap both choose and close.
                // Closing the dialog any other way calls nothing, so no change is written.
                dialog.dismiss()
            }
            .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow behave the same as the back button.
        onBackPressed()
        return true
    }
}
