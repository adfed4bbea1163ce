/*
 * Shows and edits the signed-in user's profile: it reads the user's document from the "users"
 * collection in Firestore, fills labels and hidden edit fields, and writes changes back. Tapping a
 * row opens a text dialog whose value goes into the matching edit field and then into saveProfile.
 * saveProfile validates the fields and checks that the username is unique. It then uploads a newly
 * cropped photo through CloudinaryHelper when one is pending and finally calls updateProfile,
 * which closes the screen on success. Picking a photo runs the gallery, then UCrop, then an
 * immediate save. Sharing draws a QR card off the main thread and hands it to other apps through a
 * FileProvider URI.
 */
package com.calnetor.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.firebase.FirebaseNetworkException
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.calnetor.R
import com.calnetor.databinding.ActivityProfileBinding
import com.calnetor.models.User
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.FirebaseUtils
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.EnumMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProfileBinding
    /**
     * Snapshot of the Firestore document from the last loadUserProfile. It stays null until the
     * first read succeeds, so every use falls back with ?. or ?:.
     */
    private var currentUser: User? = null
    /**
     * Set only by a successful crop. When non-null, proceedWithSaving uploads it before writing
     * the profile. It is cleared after a successful upload.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Epoch millis of the last date-of-birth change. Zero means no change has been recorded, and
     * showDatePicker then applies no 30-day limit.
     */
    private var lastDobChangeTime: Long = 0
    /**
     * Date-of-birth string from the loaded profile or the picker. updateProfile writes it back on
     * every save, so a save also rewrites the stored date with this value.
     */
    private var currentDob: String = ""

    companion object {
        /**
         * Request code for the gallery pick. onActivityResult tells it apart from
         * UCrop.REQUEST_CROP, which comes back from the crop screen.
         */
        private const val PICK_IMAGE_REQUEST = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Profile"

        // The listeners read the edit fields that loadUserProfile fills later and asynchronously.
        // A save made before the read returns therefore sees empty fields and stops at the name
        // check.
        loadUserProfile()
        setupClickListeners()
    }

    /**
     * Reads the user's document once. Both onCreate and onResume call this, so returning from the
     * date-of-birth or avatar screens refreshes the labels. With no signed-in user it returns and
     * nothing is shown.
     */
    private fun loadUserProfile() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener { document ->
                currentUser = document.toObject(User::class.java)

                // A missing document gives a null User, and then no view is touched.
                currentUser?.let { user ->
                    binding.apply {
                        // Setup TextViews
                        tvName.text = user.displayName.ifEmpty { "Enter name" }
                        tvUsername.text = user.username.ifEmpty { "alex_morgan" }
                        tvNickname.text = user.nickname.ifEmpty { "Alex" }
                        tvStatus.text = user.status.ifEmpty { "Hey there! I'm using CalneTor" }
                        tvBio.text = user.bio.ifEmpty { "Tell us something about yourself" }
                        tvPhone.text = user.phoneNumber.ifEmpty { "Not set" }
                        tvEmail.text = user.email.ifEmpty { "Not set" }
                        tvDob.text = user.dateOfBirth.ifEmpty { "Set date of birth" }
                        // These two fields feed showDatePicker's 30-day rule and the dateOfBirth
                        // value that updateProfile writes.
                        currentDob = user.dateOfBirth
                        lastDobChangeTime = user.lastDobChangeTime

                        // Setup User ID with migration for old strings
                        if (user.userIntId.isNotEmpty() && user.userIntId.startsWith("2448")) {
                            // Only IDs that are non-empty and start with the fixed prefix are
                            // shown as stored. Any other value gets a new ID from
                            // FirebaseUtils.getNextUserIntId.
                            tvUserId.text = user.userIntId
                        } else {
                            // Assign a new numeric ID when it is missing or not in the 2448 format
                            FirebaseUtils.getNextUserIntId({ newIntId ->
                                FirebaseUtils.firestore.collection("users").document(userId).update("userIntId", newIntId)
                                // The local copy is updated too, so later reads of currentUser in
                                // this screen see the new ID without another fetch. If the ID
                                // request fails, the old value is shown, or "Error" when it is
                                // empty.
                                user.userIntId = newIntId
                                tvUserId.text = newIntId
                            }, { _ ->
                                tvUserId.text = if (user.userIntId.isNotEmpty()) user.userIntId else "Error"
                            })
                        }

                        // Setup EditTexts
                        etName.setText(user.displayName)
                        // The edit fields hold the raw stored values, while the labels above show
                        // placeholders for empty ones. saveProfile reads only these edit fields.
                        etUsername.setText(user.username)
                        etNickname.setText(user.nickname)
                        etStatus.setText(user.status)
                        etBio.setText(user.bio)

                        // Load profile image
                        if (user.profileImageUrl.isNotEmpty()) {
                            // Runs only for a non-empty URL. Otherwise the image view keeps
                            // whatever its layout sets.
                            Glide.with(this@ProfileActivity)
                                .load(user.profileImageUrl)
                                .placeholder(R.drawable.ic_person)
                                .into(ivProfileImage)
                        }
                    }
                }
            }
    }

    /**
     * Each row opens a dialog seeded from its edit field. On a non-empty result it writes the
     * field back and calls saveProfile, so one edit saves all fields together.
     */
    private fun setupClickListeners() {
        binding.apply {
            // Profile Photo
            ivProfileImage.setOnClickListener { openImagePicker() }
            btnEditPhoto.setOnClickListener { openImagePicker() }

            // Name
            layoutName.setOnClickListener {
                showEditDialog("Display Name", etName.text.toString()) { newValue ->
                    etName.setText(newValue)
                    saveProfile()
                }
            }

            // Username
            layoutUsername.setOnClickListener {
                showEditDialog("Username", etUsername.text.toString()) { newValue ->
                    etUsername.setText(newValue)
                    saveProfile()
                }
            }

            // Nickname
            layoutNickname.setOnClickListener {
                showEditDialog("Nickname", etNickname.text.toString()) { newValue ->
                    etNickname.setText(newValue)
                    saveProfile()
                }
            }

            // Status
            layoutStatus.setOnClickListener {
                showEditDialog("Status", etStatus.text.toString()) { newValue ->
                    etStatus.setText(newValue)
                    saveProfile()
                }
            }

            // Bio
            layoutBio.setOnClickListener {
                showEditDialog("Bio", etBio.text.toString()) { newValue ->
                    etBio.setText(newValue)
                    saveProfile()
                }
            }

            // Save button
            btnSave.setOnClickListener { saveProfile() }

            // Avatar creator
            btnCreateAvatar.setOnClickListener {
                startActivity(Intent(this@ProfileActivity, AvatarCreatorActivity::class.java))
            }

            // DOB
            layoutDob.setOnClickListener { 
                // Date-of-birth changes are made in a separate screen. When it closes, onResume
                // reloads the profile and picks up the new date.
                startActivity(Intent(this@ProfileActivity, ChangeDobActivity::class.java))
            }

            // User ID Copy
            layoutUserId.setOnClickListener {
                // Copies the label as shown, which can be the "Error" text when the ID request
                // failed.
                copyToClipboard(tvUserId.text.toString())
            }
        }
    }

    /**
     * Builds a one-field text dialog. onSave is called only with a trimmed, non-empty value.
     */
    private fun showEditDialog(title: String, currentValue: String, onSave: (String) -> Unit) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Enter $title")

        // Create EditText
        val input = EditText(this)
        input.setText(currentValue)
        // Places the cursor after the existing text so typing appends to it.
        input.setSelection(input.text.length)

        // Layout params
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        // Margins are raw pixels, not dp, so their visual size depends on screen density.
        lp.setMargins(48, 20, 48, 0)
        input.layoutParams = lp
        container.addView(input)

        builder.setView(container)

        // Set buttons
        builder.setPositiveButton("Save") { _, _ -> }

        // The positive button gets an empty handler here so it exists. Its real handler is
        // attached after show, because a handler set through the builder would dismiss the dialog
        // even on empty input.
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }

        val dialog = builder.create()
        // getButton returns the button only once the dialog has been shown, so show must come
        // before the override below.
        dialog.show()

        // Override positive button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // For example, input "  Sam " becomes "Sam" and is saved. Input "   " becomes empty,
            // sets an error on the field and leaves the dialog open.
            val newValue = input.text.toString().trim()
            if (newValue.isNotEmpty()) {
                onSave(newValue)
                dialog.dismiss()
            } else {
                input.error = "$title cannot be empty"
            }
        }
    }

    /**
     * Lets the user pick a date of birth, at most once per 30 days. The limit is counted from
     * lastDobChangeTime.
     */
    private fun showDatePicker() {
        // Allow changing the date at most once every 30 days
        val currentTime = System.currentTimeMillis()
        // The L suffix keeps the product in Long. 30·24·60·60·1000 = 2,592,000,000, which is
        // larger than Int can hold.
        val thirtyDaysInMillis = 30L * 24 * 60 * 60 * 1000

        if (lastDobChangeTime > 0 && (currentTime - lastDobChangeTime) < thirtyDaysInMillis) {
            // Whole days left, rounded up. For example, a change 10.5 days ago leaves 19.5 days,
            // which truncates to 19, and adding 1 gives 20.
            val daysLeft = ((thirtyDaysInMillis - (currentTime - lastDobChangeTime)) / (24 * 60 * 60 * 1000)).toInt() + 1
            Toast.makeText(
                this,
                "You can only change your date of birth once every 30 days. Please wait $daysLeft more day(s).",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Show DatePickerDialog
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            { _, selectedYear, selectedMonth, selectedDay ->
                val selectedDate = "$selectedDay/${selectedMonth + 1}/$selectedYear"
                // The picker's month is zero-based, hence the +1. Picking 5 March 2001 gives
                // "5/3/2001", with no zero padding.
                binding.tvDob.text = selectedDate
                currentDob = selectedDate
                // The limit is set locally before the write finishes, so a failed write still
                // blocks another pick until the screen reloads the profile.
                lastDobChangeTime = System.currentTimeMillis()
                
                // Enable save button and trigger save
                binding.btnSave.isEnabled = true
                binding.btnSave.text = "Save"
                
                // Writes only the date and its timestamp, without touching the other profile
                // fields.
                saveDobWithTimestamp(selectedDate)
            },
            year, month, day
        )
        
        // Set max date to today
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        // maxDate is set just before showing, so future dates cannot be selected.
        datePickerDialog.show()
    }

    private fun saveDobWithTimestamp(dob: String) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val currentTime = System.currentTimeMillis()
        
        // Both fields go in one update call, so the stored date and its change time are written
        // together.
        val updates = mapOf(
            "dateOfBirth" to dob,
            "lastDobChangeTime" to currentTime
        )
        
        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                // Stores the same timestamp that was sent to Firestore, replacing the slightly
                // earlier value set in the picker callback.
                this.lastDobChangeTime = currentTime
                Toast.makeText(this, "Date of birth updated!", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to update date of birth", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onResume() {
        super.onResume()
        loadUserProfile()
    }

    /**
     * The result arrives in onActivityResult under PICK_IMAGE_REQUEST.
     */
    private fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    private fun startCrop(uri: Uri) {
        // The timestamp makes each crop a new file in the cache directory, so a new crop does not
        // overwrite an earlier output.
        val destinationFileName = "cropped_profile_image_${System.currentTimeMillis()}.jpg"
        val destinationUri = Uri.fromFile(File(cacheDir, destinationFileName))

        val options = UCrop.Options()

        // Compression settings
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        // JPEG quality 90 out of 100 for the cropped output.
        options.setCompressionQuality(90)

        // Crop UI settings
        options.setHideBottomControls(false)
        options.setFreeStyleCropEnabled(true)
        options.setCircleDimmedLayer(true)
        options.setShowCropFrame(false)
        options.setShowCropGrid(false)

        // Toolbar and control colors
        options.setToolbarTitle("Edit Profile Photo")
        options.setToolbarColor(ContextCompat.getColor(this, R.color.primary))
        options.setToolbarWidgetColor(Color.WHITE)
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark))
        options.setActiveControlsWidgetColor(ContextCompat.getColor(this, R.color.primary))

        // Square crop, scaled down to at most 1000×1000. UCrop returns to onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(1000, 1000)
            .withOptions(options)
            .start(this)
    }

    /**
     * Handles two results in turn: the gallery pick, which starts a crop, and the crop, which sets
     * selectedImageUri and saves at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A pick with no URI in its data does nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let { startCrop(it) }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The upload starts as soon as the crop returns, using whatever the edit fields
            // currently hold. This path goes through saveProfile, so the same checks apply.
            UCrop.getOutput(data!!)?.let { resultUri ->
                selectedImageUri = resultUri
                binding.ivProfileImage.setImageURI(selectedImageUri)
                // Save everything immediately after crop
                saveProfile()
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch checks only resultCode, so a UCrop error result is reported whatever the
            // request code was.
            val cropError = UCrop.getError(data!!)
            Toast.makeText(this, "Crop error: ${cropError?.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the five edit fields, checks them, and continues to proceedWithSaving either at once
     * or after an asynchronous username query.
     */
    private fun saveProfile() {
        val name = binding.etName.text.toString().trim()
        // Lowercased before the check below, so in practice only lowercase letters, digits, "_"
        // and "." get through. For example, "Alex.M" becomes "alex.m" and passes.
        val username = binding.etUsername.text.toString().trim().lowercase()
        val nickname = binding.etNickname.text.toString().trim()
        val status = binding.etStatus.text.toString().trim()
        val bio = binding.etBio.text.toString().trim()

        // Only the name is required. Empty nickname, status and bio are saved as empty strings.
        if (name.isEmpty()) {
            Toast.makeText(this, "Name is required", Toast.LENGTH_SHORT).show()
            return
        }

        // Validate username characters
        if (username.isNotEmpty() && !username.matches(Regex("^[a-zA-Z0-9_.]+$"))) {
            Toast.makeText(this, "Invalid username format", Toast.LENGTH_SHORT).show()
            return
        }

        // Check uniqueness if username changed
        if (username.isNotEmpty() && username != currentUser?.username) {
            // Runs only when the username differs from the loaded one. A query that finds any
            // document with this username blocks the save; otherwise saving continues inside the
            // callback.
            FirebaseUtils.firestore.collection("users")
                .whereEqualTo("username", username)
                .get()
                .addOnSuccessListener { documents ->
                    if (!documents.isEmpty) {
                        Toast.makeText(this, "Username is already taken", Toast.LENGTH_SHORT).show()
                    } else {
                        proceedWithSaving(name, username, nickname, status, bio)
                    }
                }
                .addOnFailureListener {
                    Toast.makeText(this, "Error checking username uniqueness", Toast.LENGTH_SHORT).show()
                }
            // Returns so that the synchronous save below does not also run. Saving then continues
            // only from the query callback.
            return
        }

        // Reached for an empty username or an unchanged one. No query is made.
        proceedWithSaving(name, username, nickname, status, bio)
    }

    /**
     * Picks the image URL to store: a fresh upload when a crop is pending, otherwise the loaded
     * URL, or an empty string when no profile was loaded.
     */
    private fun proceedWithSaving(name: String, username: String, nickname: String, status: String, bio: String) {
        if (selectedImageUri != null) {
            uploadImageAndSaveProfile(name, username, nickname, status, bio, currentDob)
        } else {
            val profileImageUrl = currentUser?.profileImageUrl ?: ""
            updateProfile(name, username, nickname, status, bio, profileImageUrl, currentDob)
        }
    }

    /**
     * Uploads the pending image and saves the profile with the URL it returns. Nothing is written
     * when the upload gives back null.
     */
    private fun uploadImageAndSaveProfile(name: String, username: String, nickname: String, status: String, bio: String, dob: String) {
        // Stops without a signed-in user, so updateProfile never runs with a missing ID.
        FirebaseUtils.getCurrentUserId() ?: return

        selectedImageUri?.let { uri ->
            Toast.makeText(this, "Uploading image...", Toast.LENGTH_SHORT).show()
            Log.d("ProfileActivity", "Starting upload for URI: $uri")

            // The callback is wrapped in runOnUiThread, so the toasts and the view changes in
            // updateProfile run on the main thread.
            CloudinaryHelper.uploadImage(uri) { imageUrl ->
                runOnUiThread {
                    if (imageUrl != null) {
                        Log.d("ProfileActivity", "Upload successful, URL: $imageUrl")
                        
                        // Clear selected image Uri after successful upload so we don't save it again
                        selectedImageUri = null
                        
                        // The cleared URI means a later proceedWithSaving takes the no-upload
                        // branch.
                        updateProfile(name, username, nickname, status, bio, imageUrl, dob)
                    } else {
                        Log.e("ProfileActivity", "Upload failed, imageUrl is null")
                        Toast.makeText(this, "Failed to upload image", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } ?: run {
            Log.e("ProfileActivity", "selectedImageUri is null")
            Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show()
        }
    }

                /**
                 * Writes all editable fields with the given image URL and the date of birth in one
                 * Firestore update, then closes the screen on success.
                 */
                private fun updateProfile(name: String, username: String, nickname: String, status: String, bio: String, imageUrl: String, dob: String) {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        // Empty strings are written as given, so clearing a field in the dialog flow is not
        // possible, but an empty username from the edit field is stored as empty.
        val updates = mapOf(
            "displayName" to name,
            "username" to username,
            "nickname" to nickname,
            "status" to status,
            "bio" to bio,
            "profileImageUrl" to imageUrl,
            "dateOfBirth" to dob
        )

        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                Toast.makeText(this, "Profile updated successfully!", Toast.LENGTH_SHORT).show()

                // Enable save button
                binding.btnSave.isEnabled = true
                binding.btnSave.text = "Save"

                // Closes the screen after a successful save, so no further edits happen in this
                // instance.
                finish()
            }
            .addOnFailureListener { e ->
                // Enable save button
                binding.btnSave.isEnabled = true
                binding.btnSave.text = "Save"

                // Network failures get their own message. Every other exception gets the generic
                // one.
                val msg = if (e is FirebaseNetworkException) {
                    "Network error. Please check your internet connection."
                } else {
                    "Profile update failed. Please try again."
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "User ID" and confirms with a
     * toast.
     */
    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("User ID", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, getString(R.string.user_id_copied), Toast.LENGTH_SHORT).show()
    }

    /**
     * Adds the share action handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.profile_menu, menu)
        return true
    }

    /**
     * The share item starts shareProfile, and the toolbar's up arrow goes back. Other items go to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                shareProfile()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the QR card on the IO dispatcher, then shares it from the main thread. A null bitmap
     * leads to a toast instead.
     */
    private fun shareProfile() {
        val userName = currentUser?.displayName ?: binding.tvName.text.toString()
        // Falls back to the auth user ID when no profile is loaded. Without either, nothing is
        // shared.
        val userId = currentUser?.uid ?: FirebaseUtils.getCurrentUserId() ?: return
        val profileImageUrl = currentUser?.profileImageUrl ?: ""

        Toast.makeText(this, "Generating shareable QR code...", Toast.LENGTH_SHORT).show()
        
        // This scope is not tied to the activity's lifecycle, so the work continues after the
        // screen closes.
        CoroutineScope(Dispatchers.Main).launch {
            val qrBitmap = withContext(Dispatchers.IO) {
                generateAdvancedQRCode("smartchat:$userId", profileImageUrl)
            }
            if (qrBitmap != null) {
                shareQRBitmap(qrBitmap, "Connect with me on CalneTor!\nName: $userName")
            } else {
                Toast.makeText(this@ProfileActivity, "Failed to generate QR code", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Draws an 800×1100 white card: a round profile photo, the name, the phone number, a 600×600
     * QR code with the launcher icon in its centre, and a footer line. Any exception gives null.
     */
    private suspend fun generateAdvancedQRCode(content: String, profileImageUrl: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            val qrSize = 600
            val cardWidth = 800
            val cardHeight = 1100
            val finalBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(finalBitmap)

            // 1. Background
            canvas.drawColor(Color.WHITE)

            // 2. Profile Picture
            val paint = Paint().apply { isAntiAlias = true }
            val profileSize = 180
            // (800 − 180) / 2 = 310, which centres the 180-pixel photo horizontally.
            val profileLeft = (cardWidth - profileSize) / 2
            val profileTop = 60

            try {
                // Load the profile image synchronously through a FutureTarget
                val futureTarget = Glide.with(this@ProfileActivity)
                    .asBitmap()
                    .load(if (profileImageUrl.isEmpty()) R.drawable.ic_person else profileImageUrl)
                    .circleCrop()
                    .submit(profileSize, profileSize)

                // Glide's get() blocks until the image is ready and must not run on the main
                // thread, which is why this function runs on Dispatchers.IO.
                val profileBitmap = futureTarget.get() // Blocking call on IO thread
                canvas.drawBitmap(profileBitmap, profileLeft.toFloat(), profileTop.toFloat(), null)
                
                // Border
                val borderPaint = Paint().apply { 
                    color = ContextCompat.getColor(this@ProfileActivity, R.color.primary)
                    style = Paint.Style.STROKE
                    strokeWidth = 4f
                    isAntiAlias = true
                }
                // The circle is centred on the photo: x = 800 / 2 = 400, y = 60 + 90 = 150, radius
                // 90.
                canvas.drawCircle((cardWidth / 2).toFloat(), (profileTop + profileSize / 2).toFloat(), (profileSize / 2).toFloat(), borderPaint)
            } catch (e: Exception) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this@ProfileActivity.resources, R.drawable.ic_person), profileSize, profileSize, true), profileLeft.toFloat(), profileTop.toFloat(), null)
            }

            // 3. Name
            val namePaint = Paint().apply {
                color = Color.BLACK
                textSize = 42f
                isFakeBoldText = true
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            // The text sits below the photo: 60 + 180 + 60 = 300 for the name, and the phone line
            // is 45 pixels lower, at 345.
            val topTextY = (profileTop + profileSize + 60).toFloat()
            canvas.drawText(this@ProfileActivity.currentUser?.displayName ?: "User Name", (cardWidth / 2).toFloat(), topTextY, namePaint)

            // 4. Phone
            val phonePaint = Paint().apply {
                color = Color.GRAY
                textSize = 30f
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            canvas.drawText(this@ProfileActivity.currentUser?.phoneNumber ?: "+15550100000", (cardWidth / 2).toFloat(), topTextY + 45, phonePaint)

            // 5. QR Code Generation
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            // MARGIN 1 keeps the quiet zone thin. Level H lets a QR code be read with up to about
            // 30% of it damaged, which leaves room for the logo drawn over the centre.
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H // High correction for logo safety

            // The matrix is requested at 600×600, so each module spans several pixels and the loop
            // below can copy it pixel by pixel.
            val bitMatrix = MultiFormatWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                qrSize,
                qrSize,
                hints
            )

            // Draw QR matrix directly
            val qrBitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888)
            val qrCanvas = Canvas(qrBitmap)
            qrCanvas.drawColor(Color.WHITE)
            
            val codePaint = Paint().apply { color = Color.BLACK }
            // Draws one point per dark cell, which means 360,000 checks for a 600×600 matrix.
            for (x in 0 until qrSize) {
                for (y in 0 until qrSize) {
                    if (bitMatrix[x, y]) {
                        qrCanvas.drawPoint(x.toFloat(), y.toFloat(), codePaint)
                    }
                }
            }

            // App logo in center of QR
            val logoSizeRatio = 5 // 1/5th of QR code size
            // 600 / 5 = 120-pixel logo, placed at (600 − 120) / 2 = 240 on both axes.
            val actualLogoSize = qrSize / logoSizeRatio
            val vectorDrawable = ContextCompat.getDrawable(this@ProfileActivity, R.mipmap.ic_launcher)
            
            if (vectorDrawable != null) {
                val logoBitmap = Bitmap.createBitmap(actualLogoSize, actualLogoSize, Bitmap.Config.ARGB_8888)
                val logoCanvas = Canvas(logoBitmap)
                vectorDrawable.setBounds(0, 0, actualLogoSize, actualLogoSize)
                vectorDrawable.draw(logoCanvas)
                
                val logoLeft = (qrSize - actualLogoSize) / 2
                val logoTop = (qrSize - actualLogoSize) / 2
                
                // White background for logo
                val bgPaint = Paint().apply { color = Color.WHITE }
                // The white square reaches 10 pixels past the logo, from 230 to 370, and hides
                // about 19,600 of the 360,000 QR pixels, roughly 5%.
                qrCanvas.drawRect(logoLeft - 10f, logoTop - 10f, (logoLeft + actualLogoSize + 10f), (logoTop + actualLogoSize + 10f), bgPaint)

                qrCanvas.drawBitmap(logoBitmap, logoLeft.toFloat(), logoTop.toFloat(), null)
            }

            // The QR code is centred at x = 100 and starts at y = 300 + 45 + 60 = 405, so it ends
            // at 1005, above the footer at 1040.
            val qrLeft = (cardWidth - qrSize) / 2
            val qrTop = topTextY + 45 + 60
            canvas.drawBitmap(qrBitmap, qrLeft.toFloat(), qrTop, null)

            // 6. Footer Text
            val footerPaint = Paint().apply {
                color = Color.GRAY
                textSize = 28f
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            val footerText = "Try sharing this code with people you'd like to chat with."
            canvas.drawText(footerText, (cardWidth / 2).toFloat(), (cardHeight - 60).toFloat(), footerPaint)

            finalBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Saves the bitmap as a PNG under cache/images and offers it through the system share chooser
     * with the given text.
     */
    private fun shareQRBitmap(bitmap: Bitmap, text: String) {
        try {
            val cachePath = File(cacheDir, "images")
            // Creates the images folder on first use. Each share writes a new, timestamped file.
            cachePath.mkdirs()
            val file = File(cachePath, "profile_qr_${System.currentTimeMillis()}.png")
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()

            // The authority string has to match a FileProvider declared for this package, and the
            // file has to sit in a path that provider exposes.
            val contentUri = FileProvider.getUriForFile(
                this,
                "${packageName}.provider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, contentUri)
                putExtra(Intent.EXTRA_TEXT, text)
                // Lets the app that receives the share read the content URI without any storage
                // permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, "Share Profile QR"))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error sharing: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The toolbar's up button behaves the same as the back action.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
