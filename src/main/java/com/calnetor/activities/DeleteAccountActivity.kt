/*
 * Lets a signed-in user delete their account after retyping their phone number, with the dial code
 * chosen on a separate picker screen. onCreate sets the default dial code, starts an asynchronous
 * Firestore load of the user's profile, and wires the listeners. The delete button checks the
 * typed number against the stored one and only then opens a confirmation dialog. Deletion is a
 * chain of callbacks: status documents in one batch, then the users document, then the Firebase
 * Auth account, and on success the app reopens the login screen. If the Auth deletion fails, the
 * profile map loaded earlier is written back.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.calnetor.databinding.ActivityDeleteAccountBinding
import com.calnetor.models.User
import com.calnetor.utils.ContactsHelper
import com.calnetor.utils.CountryCodes
import com.calnetor.utils.FirebaseUtils

class DeleteAccountActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityDeleteAccountBinding
    /**
     * Stays null until the profile load succeeds, or if the document cannot be mapped; while it is
     * null, the phone check on the delete button is skipped.
     */
    private var currentUser: User? = null
    /**
     * Raw field map kept only so the profile can be restored if the Auth deletion fails; if the
     * load never succeeded, nothing is restored.
     */
    private var userData: Map<String, Any>? = null
    /**
     * onCreate overwrites this with CountryCodes.getDefaultCountry(), so the literal only matters
     * before onCreate runs.
     */
    private var selectedCountryCode = "+880" // Default to Bangladesh

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started. A cancelled picker or a missing dial_code extra leaves the
     * current selection unchanged.
     */
    private val countryPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val dialCode = result.data?.getStringExtra("dial_code")
                dialCode?.let { code ->
                    selectedCountryCode = code
                    binding.tvCountryCode.text = code
                    
                    val country = CountryCodes.getCountryByDialCode(code)
                    // An unknown dial code falls back to a fixed placeholder flag instead of
                    // leaving the previous country's flag.
                    binding.tvCountryFlag.text = country?.flag ?: "\ud83c\udf0d"
                }
            }
        }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeleteAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val defaultCountry = CountryCodes.getDefaultCountry()
        binding.tvCountryCode.text = defaultCountry.dialCode
        binding.tvCountryFlag.text = defaultCountry.flag
        selectedCountryCode = defaultCountry.dialCode
        
        setupToolbar()
        // The load is asynchronous, so a tap on delete before it finishes sees a null currentUser.
        loadUserData()
        setupClickListeners()
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Delete my account"
    }
    
    private fun loadUserData() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        
        FirebaseUtils.getFirestore().collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener { document ->
                currentUser = document.toObject(User::class.java)
                userData = document.data
            }
    }
    
    private fun setupClickListeners() {
        binding.countryCodeCard.setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            countryPickerLauncher.launch(intent)
        }

        binding.etPhoneConfirm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clear error as user types
                binding.etPhoneConfirm.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        
        binding.btnDeleteAccount.setOnClickListener {
            val phoneWithoutCode = binding.etPhoneConfirm.text.toString().trim()
            // Example: code "+1" and typed "5550100" give "+15550100"; the same normalization is
            // applied to both sides so they are compared in one format.
            val phoneInput = selectedCountryCode + phoneWithoutCode
            
            // The empty check uses the text without the code, because phoneInput always contains
            // the code.
            if (phoneWithoutCode.isEmpty()) {
                binding.etPhoneConfirm.error = "Please enter your phone number"
                return@setOnClickListener
            }
            
            val normalizedInput = ContactsHelper.normalizePhoneNumber(phoneInput)
            val normalizedStored = currentUser?.phoneNumber?.let { ContactsHelper.normalizePhoneNumber(it) }
            
            // If the profile loaded but has no phone number, normalizedStored is null and can
            // never match, so the mismatch error is shown.
            if (currentUser != null && normalizedInput != normalizedStored) {
                binding.etPhoneConfirm.error = "Phone number does not match"
                return@setOnClickListener
            }
            
            showConfirmationDialog()
        }
    }
    
    private fun showConfirmationDialog() {
        AlertDialog.Builder(this)
            .setTitle("Are you absolutely sure?")
            .setMessage("This action cannot be undone. All your messages, groups, and account data will be permanently deleted.")
            .setPositiveButton("DELETE") { _, _ ->
                performAccountDeletion()
            }
            .setNegativeButton("CANCEL", null)
            .show()
    }
    
    private fun performAccountDeletion() {
        // Uses the live Auth user rather than the loaded profile; if nobody is signed in it
        // returns silently and the UI is left unchanged.
        val user = FirebaseUtils.getAuth().currentUser ?: return
        val userId = user.uid
        
        // The spinner and the disabled button keep the chain from being started twice; every
        // failure branch re-enables both.
        binding.progressBar.visibility = View.VISIBLE
        binding.btnDeleteAccount.isEnabled = false
        
        // 1. Delete status documents
        FirebaseUtils.getFirestore().collection("statuses")
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener { snapshot ->
                val batch = FirebaseUtils.getFirestore().batch()
                // An empty query result gives an empty batch; its commit still completes, so the
                // chain continues.
                for (doc in snapshot) {
                    batch.delete(doc.reference)
                }
                
                batch.commit().addOnCompleteListener {
                    // 2. Delete the user document, whether or not the status batch succeeded
                    FirebaseUtils.getFirestore().collection("users")
                        .document(userId)
                        .delete()
                        .addOnSuccessListener {
                            // 3. Delete from Firebase Auth
                            user.delete()
                                .addOnSuccessListener {
                                    Toast.makeText(this, "Account deleted successfully", Toast.LENGTH_LONG).show()
                                    // 4. Redirect to Login
                                    val intent = Intent(this, LoginActivity::class.java)
                                    // Clearing the task removes the screens of the deleted
                                    // account, so Back cannot return to them.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                    finish()
                                }
                                .addOnFailureListener { e ->
                                    // The auth account remains, so its profile document is written back.
                                    userData?.let { FirebaseUtils.getFirestore().collection("users").document(userId).set(it) }
                                    // The write-back is not awaited; the UI is restored right
                                    // away, whatever its result.
                                    binding.progressBar.visibility = View.GONE
                                    binding.btnDeleteAccount.isEnabled = true
                                    
                                    // A recent-login exception means Auth wants the user to sign
                                    // in again before deleting, so the message asks them to log
                                    // out and back in.
                                    val errorMsg = when (e) {
                                        is FirebaseAuthRecentLoginRequiredException -> 
                                            "Security update required: Please logout and login again to delete your account."
                                        is FirebaseNetworkException -> 
                                            "Network error. Please check your internet connection."
                                        else -> 
                                            "Failed to delete account. Please try again later."
                                    }
                                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
                                }
                        }
                        .addOnFailureListener { e ->
                            binding.progressBar.visibility = View.GONE
                            binding.btnDeleteAccount.isEnabled = true
                            // At this point the status documents may already be deleted, while the
                            // Auth account and the profile are untouched.
                            val msg = if (e is FirebaseNetworkException) "Network error." else "Failed to delete user data."
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        }
                }
            }
            .addOnFailureListener { e ->
                 binding.progressBar.visibility = View.GONE
                 binding.btnDeleteAccount.isEnabled = true
                 // This failure comes from the status query, before anything has been deleted.
                 val msg = if (e is FirebaseNetworkException) "Network error." else "Failed to fetch account info."
                 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
    }
    
    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow act like Back; returning true marks the navigation as
        // handled.
        onBackPressed()
        return true
    }
}
