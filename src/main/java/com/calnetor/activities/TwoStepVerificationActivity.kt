/*
 * Lets a signed-in user manage two-step verification for their account: a six-digit PIN, an
 * authenticator-app method and recovery codes, all kept as fields of the user's Firestore document
 * under users/{uid}. The Firestore document is read into currentUser in both onCreate and
 * onResume, and updateUI redraws the status labels and buttons from it. Each action opens a
 * confirmation or input dialog, sends a field update to Firestore, then patches currentUser on
 * success and redraws. When a PIN is saved with no recovery codes on record, fresh codes are
 * generated, only their hashes are stored, and the plain codes are shown once in a dialog. From
 * that dialog the codes can be copied, or written to a file the user picks through
 * saveDocumentLauncher, which reads pendingCodesToSave.
 */
package com.calnetor.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.calnetor.R
import com.calnetor.adapters.RecoveryCodesAdapter
import com.calnetor.databinding.ActivityTwoStepVerificationBinding
import com.calnetor.databinding.DialogRecoveryCodesBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager
import com.calnetor.utils.SecurityUtils
import java.security.SecureRandom
import java.util.Date
import kotlin.random.asKotlinRandom

class TwoStepVerificationActivity : BaseActivity() {

    private lateinit var binding: ActivityTwoStepVerificationBinding
    /**
     * Local copy of the Firestore user document. It is null until a load succeeds, or if the
     * document does not exist; while null, updateUI does nothing and the PIN button treats the PIN
     * as unset.
     */
    private var currentUser: User? = null
    /**
     * Full file text, with header and codes, that the document-save callback writes.
     * downloadRecoveryCodes fills it before the picker returns.
     */
    private var pendingCodesToSave: String = ""

    /**
     * Registered as a property initializer so it exists before the activity is started, as the
     * Activity Result API requires. A cancelled picker or a missing uri writes nothing; any
     * exception while opening or writing shows the failure toast instead.
     */
    private val saveDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.data?.let { uri ->
                try {
                    contentResolver.openOutputStream(uri)?.use { outputStream ->
                        outputStream.write(pendingCodesToSave.toByteArray())
                    }
                    Toast.makeText(this, "Codes saved successfully", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "Failed to save file", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * binding must be inflated and set as content first, because the toolbar, loader and listeners
     * below all go through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTwoStepVerificationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // onResume calls this again, so state is also refreshed after returning from
        // AuthAppSetupActivity.
        loadUserData()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Two-step verification"
    }

    /**
     * Shows the spinner, fetches users/{uid}, maps it to User and redraws. The spinner is hidden
     * on both success and failure.
     */
    private fun loadUserData() {
        binding.progressBar.visibility = View.VISIBLE
        val userId = FirebaseUtils.currentUserId ?: return
        
        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener { doc ->
                binding.progressBar.visibility = View.GONE
                currentUser = doc.toObject(User::class.java)
                updateUI()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to load settings", Toast.LENGTH_SHORT).show()
            }
    }

    private fun updateUI() {
        // Nothing is drawn until a user document has been loaded.
        val user = currentUser ?: return

        // Update PIN status
        binding.tvPinStatus.text = if (user.twoStepPin.isNotEmpty()) "Enabled" else "Not set"
        
        // Update Auth status
        binding.tvAuthStatus.text = if (user.isTotpEnabled) "Enabled" else "30s Auth Code"
        
        val primaryColor = ContextCompat.getColor(this, R.color.primary)
        val secondaryColor = ContextCompat.getColor(this, R.color.text_secondary)
        
        // Only presence is tested: twoStepPin holds a hash, so any non-empty value counts as a set
        // PIN.
        binding.tvPinStatus.setTextColor(if (user.twoStepPin.isNotEmpty()) primaryColor else secondaryColor)
        binding.tvAuthStatus.setTextColor(if (user.isTotpEnabled) primaryColor else secondaryColor)
        
        // The disable-all button is visible only while the overall flag is on, not per method.
        if (user.isTwoStepEnabled) {
            binding.btnEnableDisable.visibility = View.VISIBLE
            binding.btnEnableDisable.text = "Disable Two-Step"
            binding.tvDescription.text = "Two-step verification is enabled. You'll need to enter your PIN or Auth code when logging in."
        } else {
            binding.btnEnableDisable.visibility = View.GONE
            binding.tvDescription.text = "Protect your account with an extra layer of security. Choose a method below."
        }
    }

    private fun setupClickListeners() {
        binding.btnPinMethod.setOnClickListener {
            // isSetup is true when no PIN is stored or the user is not loaded yet. It picks the
            // dialog title "Set PIN" or "Change PIN" and is passed on to savePin.
            showSetPinDialog(currentUser?.twoStepPin.isNullOrEmpty())
        }

        binding.btnAuthAppMethod.setOnClickListener {
            // Acts as a toggle: when TOTP is enabled it asks to disable it, otherwise it opens the
            // setup screen.
            if (currentUser?.isTotpEnabled == true) {
                showDisableTotpDialog()
            } else {
                val intent = Intent(this, AuthAppSetupActivity::class.java)
                startActivity(intent)
            }
        }

        binding.btnEnableDisable.setOnClickListener {
            disableTwoStep()
        }
    }

    private fun showSetPinDialog(isSetup: Boolean) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_set_pin, null)
        val etPin = dialogView.findViewById<TextInputEditText>(R.id.etPin)
        val etConfirmPin = dialogView.findViewById<TextInputEditText>(R.id.etConfirmPin)
        val tilPin = dialogView.findViewById<TextInputLayout>(R.id.tilPin)
        val tilConfirmPin = dialogView.findViewById<TextInputLayout>(R.id.tilConfirmPin)

        val dialog = AlertDialog.Builder(this)
            .setTitle(if (isSetup) "Set PIN" else "Change PIN")
            .setView(dialogView)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()

        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            
            // Setup TextWatcher to clear errors as user types
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Any edit in either field clears both errors, so a stale "do not match" message
                // disappears while typing.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    tilPin.error = null
                    tilConfirmPin.error = null
                }

                override fun afterTextChanged(s: Editable?) {}
            }
            etPin.addTextChangedListener(watcher)
            etConfirmPin.addTextChangedListener(watcher)

            button.setOnClickListener {
                val pin = etPin.text.toString()
                val confirmPin = etConfirmPin.text.toString()

                // Reset errors
                tilPin.error = null
                tilConfirmPin.error = null

                // Only the length is checked in this code, so a five- or seven-character entry is
                // rejected while any six characters pass.
                if (pin.length != 6) {
                    tilPin.error = "PIN must be 6 digits"
                    return@setOnClickListener
                }

                if (pin != confirmPin) {
                    tilConfirmPin.error = "PINs do not match"
                    return@setOnClickListener
                }

                // The dialog closes right away. The Firestore result is reported later by a toast
                // from savePin.
                savePin(pin, isSetup)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        loadUserData()
    }

    private fun showDisableTotpDialog() {
        AlertDialog.Builder(this)
            .setTitle("Disable Authenticator App")
            .setMessage("Are you sure you want to disable the authenticator app method?")
            .setPositiveButton("Disable") { _, _ ->
                performDisableTotp()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Clears only the TOTP flag and secret; isTwoStepEnabled and the PIN stay as they are. Runs
     * after the confirmation dialog.
     */
    private fun performDisableTotp() {
        val userId = FirebaseUtils.currentUserId ?: return
        val updates = hashMapOf<String, Any>(
            "isTotpEnabled" to false,
            "totpSecret" to ""
        )

        binding.progressBar.visibility = View.VISIBLE
        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                currentUser?.isTotpEnabled = false
                updateUI()
                Toast.makeText(this, "Authenticator app disabled", Toast.LENGTH_SHORT).show()
            }
    }

    private fun savePin(pin: String, isSetup: Boolean) {
        val userId = FirebaseUtils.currentUserId ?: return
        
        // Generate recovery codes if none exist yet; only their hashes are stored
        val codes = if (currentUser?.recoveryCodes.isNullOrEmpty()) {
            generateRecoveryCodes(20)
        } else null
        // New codes are hashed; otherwise the stored list, already hashes, is written back
        // unchanged.
        val storedCodes = codes?.map { SecurityUtils.hashSecret(it) } ?: currentUser?.recoveryCodes
        // Only the hash is stored. The same hash goes into currentUser, so the raw PIN is not kept
        // after this call.
        val pinHash = SecurityUtils.hashSecret(pin)

        // The map needs non-null values. Given the branches above, storedCodes is non-null here:
        // codes are generated whenever the existing list is null or empty.
        val updates = hashMapOf<String, Any>(
            "twoStepPin" to pinHash,
            "isTwoStepEnabled" to true,
            "recoveryCodes" to (storedCodes ?: emptyList<String>())
        )

        binding.progressBar.visibility = View.VISIBLE
        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                currentUser?.twoStepPin = pinHash
                currentUser?.isTwoStepEnabled = true
                currentUser?.recoveryCodes = storedCodes ?: emptyList()
                
                updateUI()
                // Records in PreferenceManager, keyed by this userId, that two-step has been
                // verified, so the user who just set the PIN is flagged as verified.
                PreferenceManager.set2FAVerified(this, userId, true)
                
                // Codes given before are kept as hashes, so only new ones can be shown
                codes?.let { showRecoveryCodeDialog(it) }
                Toast.makeText(this, "PIN saved successfully", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to update", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Each code is 10 characters drawn from the 32-symbol alphabet with a SecureRandom source.
     * That gives 32^10 = 2^50, about 1.1e15, possible codes. Codes are not checked against each
     * other for duplicates.
     */
    private fun generateRecoveryCodes(count: Int): List<String> {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" // Removed similar looking chars
        val random = SecureRandom().asKotlinRandom()
        return (1..count).map {
            (1..10).map { chars.random(random) }.joinToString("")
        }
    }

    private fun showRecoveryCodeDialog(codes: List<String>) {
        val dialogBinding = DialogRecoveryCodesBinding.inflate(layoutInflater)
        // Not cancelable, so back presses and outside taps do not close it; only the Close button
        // does.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()

        // Two columns, so the 20 codes from savePin fill 10 rows.
        dialogBinding.rvRecoveryCodes.layoutManager = GridLayoutManager(this, 2)
        dialogBinding.rvRecoveryCodes.adapter = RecoveryCodesAdapter(codes)

        // One code per line. This text is used both for the clipboard and the saved file.
        val codesText = codes.joinToString("\n")

        dialogBinding.btnCopy.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Recovery Codes", codesText)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Recovery codes copied", Toast.LENGTH_SHORT).show()
        }

        dialogBinding.btnDownload.setOnClickListener {
            downloadRecoveryCodes(codesText)
        }

        dialogBinding.btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun downloadRecoveryCodes(codesText: String) {
        val fileName = "calnetor_recovery_codes.txt"
        // Date() uses its default toString form, in the device's time zone, as the timestamp in
        // the header.
        val content = "CalneTor Recovery Codes\nGenerated on: ${Date()}\n\n$codesText\n\nKEEP THESE CODES SECURE!"

        try {
            // ACTION_CREATE_DOCUMENT lets the user pick where the file goes. EXTRA_TITLE only
            // suggests the name.
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/plain"
                putExtra(Intent.EXTRA_TITLE, fileName)
            }
            saveDocumentLauncher.launch(intent)
            // Assigning after launch still works, because the result callback runs later on the
            // main thread, once the picker returns.
            pendingCodesToSave = content
        } catch (e: Exception) {
            Toast.makeText(this, "Failed to start download", Toast.LENGTH_SHORT).show()
        }
    }

    private fun disableTwoStep() {
        AlertDialog.Builder(this)
            .setTitle("Disable Two-step verification")
            .setMessage("Are you sure you want to disable all Two-step verification methods?")
            .setPositiveButton("Disable All") { _, _ ->
                performDisableAll()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Clears both methods, the TOTP secret, the PIN and the recovery codes in one update call,
     * after the user confirms.
     */
    private fun performDisableAll() {
        val userId = FirebaseUtils.currentUserId ?: return
        val updates = hashMapOf<String, Any>(
            "isTwoStepEnabled" to false,
            "isTotpEnabled" to false,
            "totpSecret" to "",
            "twoStepPin" to "",
            "recoveryCodes" to emptyList<String>()
        )

        binding.progressBar.visibility = View.VISIBLE
        FirebaseUtils.firestore.collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                currentUser?.isTwoStepEnabled = false
                currentUser?.isTotpEnabled = false
                currentUser?.twoStepPin = ""
                updateUI()
                Toast.makeText(this, "Two-step verification disabled", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to update", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed()
        return true
    }
}
