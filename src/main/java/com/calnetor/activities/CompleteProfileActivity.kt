/*
 * Collects the rest of a user's profile after sign-in or email sign-up and writes it to the
 * Firestore users collection. The profile is a username, a phone number with a dial code, a date
 * of birth and an optional cropped photo. Launchers registered as fields bring back results from
 * the image picker, the crop screen and the country picker into the activity's mutable state,
 * which the finish button then reads. On finish, local phone checks run first. Then
 * completeProfile checks Firestore that the username and then the phone are free, creates the
 * email account if needed, and hands off to saveUserToFirestore. That method gets a numeric user
 * id, uploads any cropped photo, and calls finalizeFirestoreUpdate to merge the document and open
 * the main screen; every failure branch calls hideProgress so the user can try again.
 */
package com.calnetor.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.databinding.ActivityCompleteProfileBinding
import com.calnetor.models.ManagedAccount
import com.calnetor.utils.AccountManager
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.ContactsHelper
import com.calnetor.utils.CountryCodes
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SessionManager
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Calendar

class CompleteProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCompleteProfileBinding
    
    /**
     * Filled from the launching intent in onCreate. A successful email sign-up in completeProfile
     * replaces it with the new account's id, so a later retry saves to that account.
     */
    private var uid: String? = null
    private var email: String? = null
    private var displayName: String? = null
    private var photoUrl: String? = null
    /**
     * Used only together with isNewEmailRegistration and email, to create the account and to store
     * it through AccountManager.
     */
    private var password: String? = null
    /**
     * Set to false once the account exists, so pressing finish again after a failed photo upload
     * does not call createUserWithEmailAndPassword a second time.
     */
    private var isNewEmailRegistration: Boolean = false

    /**
     * Set only from the crop result, never from the raw pick, so any photo that gets uploaded has
     * been through startCrop.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Default dial code. The Bangladesh checks in the finish handler and the prefix stripping in
     * setupUI compare against this same string.
     */
    private var selectedCountryCode: String = "+880"
    /**
     * Holds the day/month/year text from showDatePicker. Empty means no date was chosen, and
     * completeProfile stops with a toast.
     */
    private var selectedDob: String = ""

    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A cancelled pick, or a result without a data uri, does nothing. Otherwise the picked
            // image goes straight to the crop screen and is not used directly.
            val uri = result.data?.data
            uri?.let { startCrop(it) }
        }
    }

    private val cropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The output is the destination file that startCrop built in the cache directory.
            val resultUri = UCrop.getOutput(result.data!!)
            if (resultUri != null) {
                // The local file is only shown here. Uploading waits until saveUserToFirestore
                // runs after the finish checks pass.
                selectedImageUri = resultUri
                binding.ivProfilePreview.setImageURI(selectedImageUri)
            }
        } else if (result.resultCode == UCrop.RESULT_ERROR) {
            val cropError = UCrop.getError(result.data!!)
            Toast.makeText(this, "Crop error: ${cropError?.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private val countryPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The picker returns its choice under the "dial_code" extra. A result without it
            // leaves the current code and flag unchanged.
            val dialCode = result.data?.getStringExtra("dial_code")
            if (dialCode != null) {
                selectedCountryCode = dialCode
                binding.tvCountryCode.text = dialCode
                val country = CountryCodes.getCountryByDialCode(dialCode)
                // A dial code that CountryCodes does not know shows the globe symbol instead of
                // the previous country's flag.
                binding.tvCountryFlag.text = country?.flag ?: "🌍"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompleteProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extras must be read before setupUI runs, because it uses photoUrl.
        uid = intent.getStringExtra("uid")
        email = intent.getStringExtra("email")
        displayName = intent.getStringExtra("displayName")
        photoUrl = intent.getStringExtra("photoUrl")
        password = intent.getStringExtra("password")
        isNewEmailRegistration = intent.getBooleanExtra("isNewEmailRegistration", false)

        setupUI()
        setupClickListeners()
    }

    private fun setupUI() {
        if (!photoUrl.isNullOrEmpty()) {
            // Shows the account's existing photo. If no new photo is cropped, saveUserToFirestore
            // also saves this URL as profileImageUrl.
            Glide.with(this).load(photoUrl).placeholder(R.drawable.ic_person).into(binding.ivProfilePreview)
        }
        displayName?.let {
        }
        binding.tvCountryCode.text = selectedCountryCode
        binding.tvCountryFlag.text = CountryCodes.getCountryByDialCode(selectedCountryCode)?.flag ?: "🌍"
        
        // Handle pre-filled phone if passed in intent
        val initialPhone = intent.getStringExtra("phone")
        if (!initialPhone.isNullOrEmpty()) {
            // If it starts with +880, strip it to be safe as we have a separate prefix display
            if (initialPhone.startsWith("+880")) {
                // Example: a passed "+8801712345678" shows as "1712345678". This way the prefix
                // already in tvCountryCode is not doubled when completeProfile joins the two.
                binding.etPhone.setText(initialPhone.substring(4))
            } else {
                binding.etPhone.setText(initialPhone)
            }
        }
    }

    private fun setupClickListeners() {
        // Clear errors on text change
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // One watcher is shared by both fields, so typing in either one clears the errors on
            // both.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etUsername.error = null
                binding.etPhone.error = null
            }
        }
        binding.etUsername.addTextChangedListener(watcher)
        binding.etPhone.addTextChangedListener(watcher)

        binding.countryCodeCard.setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            countryPickerLauncher.launch(intent)
        }

        binding.cardDob.setOnClickListener {
            showDatePicker()
        }

        binding.ivProfilePreview.setOnClickListener {
            openImagePicker()
        }

        binding.btnFinish.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            
            // Validation: Digits only, and correct Bangladesh length when +880 is selected
            val cleanPhone = phone.replace(Regex("[^\\d]"), "")
            val isBangladesh = selectedCountryCode == "+880"
            
            // For other dial codes only an empty number is rejected. For +880 the accepted shapes
            // are 10 digits not starting with 0, or 11 digits starting with 0.
            if (cleanPhone.isEmpty() || (isBangladesh && cleanPhone.length < 10)) {
                binding.etPhone.error = "Phone number too short"
                Toast.makeText(this, "Phone number must be at least 10 digits", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (isBangladesh && cleanPhone.length > 11) {
                binding.etPhone.error = "Phone number too long"
                Toast.makeText(this, "⚠️ Bangladesh numbers are 10-11 digits only", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // If it's 11 digits, it must start with 0 (as per BD local format)
            if (isBangladesh && cleanPhone.length == 11 && !cleanPhone.startsWith("0")) {
                binding.etPhone.error = "Invalid format"
                Toast.makeText(this, "11-digit numbers must start with 0", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // If it's 10 digits, it shouldn't start with 0 (usually)
            if (isBangladesh && cleanPhone.length == 10 && cleanPhone.startsWith("0")) {
                binding.etPhone.error = "Incomplete number"
                Toast.makeText(this, "Number starting with 0 should be 11 digits", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The trimmed text, not cleanPhone, is passed on. completeProfile joins it to the dial
            // code and sends it through ContactsHelper.normalizePhoneNumber before querying and
            // storing it.
            completeProfile(phone)
        }
    }

    private fun completeProfile(phone: String) {
        // The input is lowercased before the regex and the lookup, so "Alice" and "alice" are
        // checked and stored as the same username.
        val username = binding.etUsername.text.toString().trim().lowercase()
        
        if (username.isEmpty()) {
            binding.etUsername.error = "Username is required"
            return
        }
        
        val usernameRegex = "^[a-zA-Z0-9_.]+$".toRegex()
        if (!username.matches(usernameRegex)) {
            binding.etUsername.error = "Only letters, numbers, dots and underscores allowed"
            return
        }

        // DOB is required
        if (selectedDob.isEmpty()) {
            Toast.makeText(this, "Please select your date of birth", Toast.LENGTH_SHORT).show()
            return
        }
        
        // Combine country code and phone number
        val fullPhoneNumber = "$selectedCountryCode$phone"
        // The same normalized value is used for the uniqueness query and for the saved phoneNumber
        // field, so both are compared in one form.
        val normalizedPhone = ContactsHelper.normalizePhoneNumber(fullPhoneNumber)

        // Disables finish so a second tap cannot start a parallel chain of queries. Every failure
        // path below calls hideProgress to re-enable it.
        showProgress()

        // 1. Check if username is already taken
        FirebaseUtils.firestore.collection("users")
            .whereEqualTo("username", username)
            .get()
            .addOnSuccessListener { usernameSnapshot ->
                if (!usernameSnapshot.isEmpty) {
                    // The phone query only runs once the username is known to be free, so each
                    // attempt shows at most one of the two errors.
                    hideProgress()
                    binding.etUsername.error = "Username is already taken"
                } else {
                    // 2. Check if phone number is already taken
                    FirebaseUtils.firestore.collection("users")
                        .whereEqualTo("phoneNumber", normalizedPhone)
                        .get()
                        .addOnSuccessListener { phoneSnapshot ->
                            if (!phoneSnapshot.isEmpty) {
                                hideProgress()
                                binding.etPhone.error = "This phone number is already registered"
                            } else {
                                // Both are unique, proceed with registration/update
                                val pass = password
                                val mail = email
                                // An account is created only for a new email sign-up that has both
                                // an email and a password. Every other case saves under the uid
                                // that came in the intent.
                                if (isNewEmailRegistration && !mail.isNullOrEmpty() && !pass.isNullOrEmpty()) {
                                    FirebaseUtils.auth.createUserWithEmailAndPassword(mail, pass)
                                        .addOnSuccessListener { authResult ->
                                            authResult.user?.let { user ->
                                                user.sendEmailVerification()
                                                val newUid = user.uid
                                                // A retry (after a failed photo upload) saves to this account instead of creating it again
                                                uid = newUid
                                                isNewEmailRegistration = false
                                                // The profile save starts right away, without
                                                // waiting for the verification email to be sent.
                                                saveUserToFirestore(newUid, username, normalizedPhone)
                                                
                                                // Save credentials in the account manager
                                                val managed = ManagedAccount(
                                                    uid = user.uid,
                                                    email = mail,
                                                    password = pass,
                                                    displayName = displayName ?: "User",
                                                    authProvider = "password"
                                                )
                                                // The credentials are stored through AccountManager
                                                // right after the profile save is started, without
                                                // waiting for it to finish.
                                                AccountManager.saveAccount(this, managed)
                                            }
                                        }
                                        .addOnFailureListener { e ->
                                            hideProgress()
                                            Toast.makeText(this, "Registration failed: ${e.message}", Toast.LENGTH_LONG).show()
                                        }
                                } else {
                                    // A missing uid becomes "", which saveUserToFirestore rejects
                                    // with a toast before making any Firestore call.
                                    saveUserToFirestore(uid ?: "", username, normalizedPhone)
                                }
                            }
                        }
                        .addOnFailureListener { e ->
                            hideProgress()
                            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                }
            }
            .addOnFailureListener { e ->
                hideProgress()
                Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun saveUserToFirestore(uid: String, username: String, fullPhoneNumber: String) {
        // Guards the document path, because an empty uid cannot name a document.
        if (uid.isEmpty()) {
            hideProgress()
            Toast.makeText(this, "Error: User ID is missing", Toast.LENGTH_SHORT).show()
            return
        }
        
        // getNextUserIntId supplies the value saved as userIntId, which is also shown in the
        // welcome toast. The document is only built once this id exists.
        FirebaseUtils.getNextUserIntId(
            onSuccess = { newIntId ->
                val updates = hashMapOf<String, Any>(
                    "uid" to uid,
                    "userIntId" to newIntId,
                    "email" to (email ?: ""),
                    "username" to username,
                    "phoneNumber" to fullPhoneNumber,
                    "dateOfBirth" to selectedDob,
                    "isOnline" to true,
                    "accountCreatedAt" to FieldValue.serverTimestamp()
                )

                displayName?.let { updates["displayName"] = it }

                // Use Cloudinary for profile pic
                if (selectedImageUri != null) {
                    // runOnUiThread moves the view and Firestore work back to the main thread,
                    // whatever thread the upload callback runs on.
                    CloudinaryHelper.uploadImage(selectedImageUri!!) { imageUrl ->
                        runOnUiThread {
                            if (imageUrl != null) {
                                updates["profileImageUrl"] = imageUrl
                                finalizeFirestoreUpdate(uid, updates, newIntId)
                            } else {
                                // If the upload fails, nothing is written. The user can tap finish
                                // again, and because uid is kept, the retry skips account
                                // creation.
                                hideProgress()
                                Toast.makeText(this, "Failed to upload profile image", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    // With no cropped photo, the sign-in photo is saved if there is one. Otherwise
                    // profileImageUrl is left out of the map.
                    photoUrl?.let { updates["profileImageUrl"] = it }
                    finalizeFirestoreUpdate(uid, updates, newIntId)
                }
            },
            onError = { e ->
                hideProgress()
                Toast.makeText(this, "Failed to generate User ID. Check connection.", Toast.LENGTH_SHORT).show()
            }
        )
    }

    private fun finalizeFirestoreUpdate(uid: String, updates: HashMap<String, Any>, intId: String) {
        // Merge writes only the keys in updates and keeps any other fields already in the
        // document.
        FirebaseUtils.firestore.collection("users").document(uid)
            .set(updates, SetOptions.merge())
            .addOnSuccessListener {
                // The session is created and the FCM token updated only after the Firestore write
                // succeeds, so a failed write leaves the user on this screen.
                SessionManager.createSession(this, uid)
                FirebaseUtils.updateFCMToken()
                hideProgress()
                Toast.makeText(this, "Welcome to CalneTor! 🎉\nYour ID: $intId", Toast.LENGTH_LONG).show()
                startActivity(Intent(this, MainActivity::class.java))
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back from MainActivity does not return to sign-up.
                finishAffinity()
            }
            .addOnFailureListener {
                hideProgress()
                Toast.makeText(this, "Profile update failed. Please try again.", Toast.LENGTH_LONG).show()
            }
    }

    private fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        imagePickerLauncher.launch(intent)
    }

    private fun startCrop(uri: Uri) {
        // The timestamp gives each crop its own cache file, so a second crop never overwrites the
        // file behind the current preview.
        val destinationUri = Uri.fromFile(File(cacheDir, "cropped_profile_image_${System.currentTimeMillis()}.jpg"))
        
        val options = UCrop.Options().apply {
            setCompressionFormat(Bitmap.CompressFormat.JPEG)
            setCompressionQuality(90)
            setHideBottomControls(false)
            setFreeStyleCropEnabled(true)
            setCircleDimmedLayer(true) // Circular preview
            setShowCropFrame(false)
            setShowCropGrid(false)
            setToolbarTitle("Edit Profile Photo")
            setToolbarColor(ContextCompat.getColor(this@CompleteProfileActivity, R.color.primary))
            setToolbarWidgetColor(android.graphics.Color.WHITE)
            setStatusBarColor(ContextCompat.getColor(this@CompleteProfileActivity, R.color.primary_dark))
            setActiveControlsWidgetColor(ContextCompat.getColor(this@CompleteProfileActivity, R.color.primary))
        }

        // The crop is forced to a square and capped at 1000 by 1000 pixels, saved as JPEG at
        // quality 90.
        val intent = UCrop.of(uri, destinationUri)
            .withAspectRatio(1f, 1f) // Standard for profile pics
            .withMaxResultSize(1000, 1000)
            .withOptions(options)
            .getIntent(this)

        cropLauncher.launch(intent)
    }

    /**
     * Must be paired with hideProgress on every outcome, or the finish button stays disabled.
     */
    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.btnFinish.isEnabled = false
    }

    private fun hideProgress() {
        binding.progressBar.visibility = View.GONE
        binding.btnFinish.isEnabled = true
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Open the picker at the year 2000 at the latest
        val targetYear = if (year > 2000) 2000 else year

        val datePickerDialog = DatePickerDialog(this, { _, selectedYear, selectedMonth, selectedDay ->
            val date = "$selectedDay/${selectedMonth + 1}/$selectedYear"
            binding.tvDob.text = date
            binding.tvDob.setTextColor(android.graphics.Color.BLACK)
            selectedDob = date
        }, targetYear, month, day)

        // No future dates allowed.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        
        datePickerDialog.show()
    }
}
