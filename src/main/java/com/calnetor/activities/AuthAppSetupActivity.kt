/*
 * Walks a signed-in user through turning on an authenticator app: a fresh TOTP secret is made when
 * the screen opens and shown both as text and as a QR code holding an otpauth URI. The user's
 * Firestore profile is fetched at the same time, so the QR can be redrawn with their email or
 * username. Finish checks a six-digit code against the secret, then writes the secret, both
 * enabled flags and hashed recovery codes to the user's document. New recovery codes are shown
 * once in a dialog that can copy them or save them through the system document picker; otherwise
 * the screen just closes.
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
import androidx.recyclerview.widget.GridLayoutManager
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.calnetor.adapters.RecoveryCodesAdapter
import com.calnetor.databinding.ActivityAuthAppSetupBinding
import com.calnetor.databinding.DialogRecoveryCodesBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SecurityUtils
import com.calnetor.utils.TOTPUtils
import java.security.SecureRandom
import java.util.Date
import kotlin.random.asKotlinRandom

class AuthAppSetupActivity : BaseActivity() {

    private lateinit var binding: ActivityAuthAppSetupBinding
    private var currentUser: User? = null
    /**
     * Set in generateSecretAndQR during onCreate, before any listener or the profile callback can
     * read it; moving that call later would make those reads throw.
     */
    private lateinit var secretKey: String
    
    // Variable to hold content temporarily during the file creation process
    private var pendingCodesToSave: String = ""

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires.
     * It writes pendingCodesToSave to the chosen file; if the picker is cancelled or returns no
     * URI, nothing happens and the dialog stays open.
     */
    private val saveDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data
            uri?.let { safeUri ->
                try {
                    // Use the standard OutputStream to write the content
                    contentResolver.openOutputStream(safeUri)?.use { outputStream ->
                        outputStream.write(pendingCodesToSave.toByteArray())
                    }
                    Toast.makeText(this, "Codes saved successfully", Toast.LENGTH_SHORT).show()
                    // Closes the whole setup screen, dialog included, once the file is written.
                    finish() // Close the setup flow
                } catch (e: Exception) {
                    Toast.makeText(this, "Failed to save file", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthAppSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // Starts an async fetch, so the QR drawn next uses the fallback account label until this
        // callback redraws it; without a signed-in user no fetch is made.
        loadUserData()
        generateSecretAndQR()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Authenticator Setup"
    }

    private fun loadUserData() {
        val uid = FirebaseUtils.currentUserId ?: return
        FirebaseUtils.firestore.collection("users")
            .document(uid)
            .get()
            .addOnSuccessListener { doc ->
                currentUser = doc.toObject(User::class.java)
                showQRCode()
            }
    }

    private fun generateSecretAndQR() {
        secretKey = TOTPUtils.generateSecretKey()
        binding.tvSecretKey.text = secretKey
        showQRCode()
    }

    private fun showQRCode() {
        val issuer = "CalneTor"
        val account = currentUser?.email ?: currentUser?.username ?: "User"
        
        val otpAuthUri = "otpauth://totp/$issuer:$account?secret=$secretKey&issuer=$issuer"
        
        try {
            val barcodeEncoder = BarcodeEncoder()
            // Renders a 512×512 pixel bitmap; any encoding error is caught below and leaves the
            // previous image in place.
            val bitmap = barcodeEncoder.encodeBitmap(otpAuthUri, BarcodeFormat.QR_CODE, 512, 512)
            binding.ivQRCode.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to generate QR code", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupClickListeners() {
        binding.layoutSecretKey.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Lets the user type the key by hand when scanning the QR isn't possible.
            val clip = ClipData.newPlainText("Secret Key", secretKey)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Secret Key copied to clipboard", Toast.LENGTH_SHORT).show()
        }

        binding.etVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Removes a stale error as soon as the user edits the code.
                binding.etVerifyCode.error = null
            }
        })

        binding.btnFinish.setOnClickListener {
            val enteredCode = binding.etVerifyCode.text.toString()
            // Only the length is checked here; whether the characters are valid is left to
            // TOTPUtils.verifyCode.
            if (enteredCode.length == 6) {
                if (TOTPUtils.verifyCode(secretKey, enteredCode)) {
                    saveTotpSettings()
                } else {
                    binding.etVerifyCode.error = "Invalid code. Please try again."
                }
            } else {
                binding.etVerifyCode.error = "Enter 6-digit code"
            }
        }
    }

    private fun saveTotpSettings() {
        // With no signed-in user, nothing is saved and the progress bar never appears.
        val uid = FirebaseUtils.currentUserId ?: return
        binding.progressBar.visibility = View.VISIBLE
        
        // Existing recovery codes are kept. Twenty new ones are made only when the user has none;
        // only their hashes are stored, so only new ones can be shown.
        val newRecoveryCodes = if (currentUser?.recoveryCodes.isNullOrEmpty()) {
            generateRecoveryCodes(20)
        } else {
            null
        }

        val updates = hashMapOf<String, Any>(
            "totpSecret" to secretKey,
            "isTotpEnabled" to true,
            "isTwoStepEnabled" to true,
            "recoveryCodes" to (newRecoveryCodes?.map { SecurityUtils.hashSecret(it) } ?: currentUser?.recoveryCodes ?: emptyList<String>())
        )

        FirebaseUtils.firestore.collection("users")
            .document(uid)
            .update(updates)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                // The plain codes exist only in memory here, so this dialog is the single chance
                // to show them.
                if (newRecoveryCodes != null) showRecoveryCodeDialog(newRecoveryCodes) else finish()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to save settings", Toast.LENGTH_SHORT).show()
            }
    }

    private fun generateRecoveryCodes(count: Int): List<String> {
        // 32 symbols, with I, O, 0 and 1 left out; ten picks give 32^10 = 2^50 possible codes.
        val charPool = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        // Wraps SecureRandom as a Kotlin Random so charPool.random draws from it.
        val random = SecureRandom().asKotlinRandom()
        return (1..count).map {
            (1..10)
                .map { charPool.random(random) }
                .joinToString("")
        }
    }

    private fun showRecoveryCodeDialog(codes: List<String>) {
        val dialogBinding = DialogRecoveryCodesBinding.inflate(layoutInflater)
        // Not cancelable, so Close is the only way out, and it also ends the activity.
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()

        val adapter = RecoveryCodesAdapter(codes)
        dialogBinding.rvRecoveryCodes.layoutManager = GridLayoutManager(this, 2)
        dialogBinding.rvRecoveryCodes.adapter = adapter

        // One code per line, shared by the copy and download actions.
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
            finish()
        }

        dialog.show()
    }

    private fun downloadRecoveryCodes(codesText: String) {
        val fileName = "calnetor_recovery_codes.txt"
        // Adds a header with the current time from Date().toString() ahead of the codes.
        val content = "CalneTor Recovery Codes\nGenerated on: ${Date()}\n\n$codesText\n\nKEEP THESE CODES SECURE!"
        
        try {
            // Using standard android.content.Intent for document creation
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "text/plain"
                putExtra(Intent.EXTRA_TITLE, fileName)
            }
            // Opens the system save dialog; the file is written later in saveDocumentLauncher's
            // callback.
            saveDocumentLauncher.launch(intent)
            // Store content to be written when the file is created and URI is returned
            pendingCodesToSave = content
        } catch (e: Exception) {
            // For example, reached when no app can handle the create-document intent; the dialog
            // stays open.
            Toast.makeText(this, "Failed to start download", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed()
        return true
    }
}
