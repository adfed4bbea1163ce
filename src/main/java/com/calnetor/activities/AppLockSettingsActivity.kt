/*
 * Builds the settings screen for the app's PIN lock, where the user can turn the lock on or off,
 * change the PIN, toggle fingerprint unlock, pick an auto-lock delay and set a security question.
 * Every change is written through AppLockManager and then followed by backupToCloud, so stored and
 * backed-up settings move together. PIN changes run as a chain of dialogs: verify the current PIN,
 * enter a new one, then confirm it. Any cancel or failure along that chain resets the lock switch
 * to the stored lock state. updateVisibility shows or hides the dependent rows so they match the
 * lock state.
 */
package com.calnetor.activities

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.calnetor.databinding.ActivityAppLockSettingsBinding
import com.calnetor.utils.AppLockManager

class AppLockSettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAppLockSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppLockSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // loadSettings runs before setupClickListeners, so filling in the switches from stored
        // values does not fire the change listeners.
        setupToolbar()
        loadSettings()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "App lock"
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupClickListeners() {
        // App lock toggle
        binding.switchAppLock.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // With no stored PIN, turning the switch on only opens the setup dialogs; the lock
                // flag is set later, in showConfirmPinDialog, once both entries match.
                if (!AppLockManager.hasPin(this)) {
                    showSetupPinDialog()
                } else {
                    AppLockManager.setLockEnabled(this, true)
                    AppLockManager.backupToCloud(this)
                    updateVisibility(true)
                    Toast.makeText(this, "✅ App lock enabled", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Verify PIN before disabling
                showVerifyPinDialog {
                    // Reached only after verifyPin accepts the entered PIN; a wrong PIN or Cancel
                    // turns the switch back on instead.
                    AppLockManager.setLockEnabled(this, false)
                    AppLockManager.backupToCloud(this)
                    updateVisibility(false)
                    Toast.makeText(this, "App lock disabled", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Change PIN
        binding.layoutChangePin.setOnClickListener {
            showVerifyPinDialog {
                // Reuses the setup and confirm dialogs, so a successful change also sets the lock
                // enabled and triggers a backup.
                showSetupPinDialog(isChange = true)
            }
        }

        // Biometric toggle
        binding.switchBiometric.setOnCheckedChangeListener { _, isChecked ->
            AppLockManager.setBiometricEnabled(this, isChecked)
            // The fingerprint flag is stored straight away, with no PIN check.
            AppLockManager.backupToCloud(this)
            Toast.makeText(
                this,
                if (isChecked) "✅ Fingerprint unlock enabled" else "Fingerprint unlock disabled",
                Toast.LENGTH_SHORT
            ).show()
        }

        // Lock timeout
        binding.layoutLockTimeout.setOnClickListener {
            showLockTimeoutDialog()
        }
        
        binding.layoutSecurityQuestion.setOnClickListener {
            showSecurityQuestionDialog()
        }
    }

    private fun showSecurityQuestionDialog() {
        // The "Custom Question" label is compared literally in the spinner listener and in the
        // Save handler, so all three strings must stay identical.
        val questions = arrayOf(
            "What is your mother's maiden name?",
            "What is the name of your first pet?",
            "What is your favorite food?",
            "What city were you born in?",
            "What is your childhood nickname?",
            "Custom Question"
        )
        
        // Padding values are raw pixels, not dp.
        val container = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(50, 40, 50, 10)
        }
        
        val spinner = android.widget.Spinner(this)
        val adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, questions)
        spinner.adapter = adapter
        container.addView(spinner)
        
        val customQuestionInput = android.widget.EditText(this).apply {
            hint = "Enter custom question"
            visibility = android.view.View.GONE
        }
        container.addView(customQuestionInput)
        
        val answerInput = android.widget.EditText(this).apply {
            hint = "Answer"
        }
        container.addView(answerInput)
        
        // Shows the custom-question field only while the "Custom Question" entry is selected in
        // the spinner.
        spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                if (questions[position] == "Custom Question") {
                    customQuestionInput.visibility = android.view.View.VISIBLE
                } else {
                    customQuestionInput.visibility = android.view.View.GONE
                }
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }
        
        AlertDialog.Builder(this)
            .setTitle("Set Security Question")
            .setView(container)
            .setPositiveButton("Save") { _, _ ->
                var question = spinner.selectedItem.toString()
                // When the custom entry is chosen, the typed text replaces the label; if that text
                // is empty, the check below rejects the save.
                if (question == "Custom Question") {
                    question = customQuestionInput.text.toString()
                }
                val answer = answerInput.text.toString()
                // Only emptiness is checked, so a value made of spaces is accepted.
                if (question.isNotEmpty() && answer.isNotEmpty()) {
                    AppLockManager.setSecurityQuestion(this, question, answer)
                    AppLockManager.backupToCloud(this)
                    // Refreshes the screen so the security-question status changes to "Set".
                    loadSettings()
                    Toast.makeText(this, "Security question saved", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * isChange only changes the dialog title and the final toast; storing the PIN works the same
     * way in both cases.
     */
    private fun showSetupPinDialog(isChange: Boolean = false) {
        // Step 1: Enter new PIN
        layoutInflater.inflate(android.R.layout.simple_list_item_1, null)
        val input = EditText(this).apply {
            hint = "Enter 4-digit PIN"
            // Brings up a numeric keyboard with hidden digits; the input does not limit length, so
            // length is checked after Next.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            maxLines = 1
            setPadding(48, 32, 48, 32)
        }

        AlertDialog.Builder(this)
            .setTitle(if (isChange) "Enter new PIN" else "Set up PIN")
            .setMessage("Enter a 4-digit PIN to lock your app")
            .setView(input)
            .setPositiveButton("Next") { _, _ ->
                val pin = input.text.toString()
                // Only the length is checked, so "123" or "12345" is rejected and "0000" is
                // accepted.
                if (pin.length == 4) {
                    showConfirmPinDialog(pin, isChange)
                } else {
                    Toast.makeText(this, "PIN must be 4 digits", Toast.LENGTH_SHORT).show()
                    // Puts the switch back to the stored state, so an aborted setup does not leave
                    // it showing on.
                    binding.switchAppLock.isChecked = AppLockManager.isLockEnabled(this)
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                binding.switchAppLock.isChecked = AppLockManager.isLockEnabled(this)
            }
            .setCancelable(false)
            .show()
    }

    private fun showConfirmPinDialog(originalPin: String, isChange: Boolean) {
        val input = EditText(this).apply {
            hint = "Confirm PIN"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            maxLines = 1
            setPadding(48, 32, 48, 32)
        }

        AlertDialog.Builder(this)
            .setTitle("Confirm PIN")
            .setMessage("Re-enter your PIN to confirm")
            .setView(input)
            .setPositiveButton("Confirm") { _, _ ->
                val confirmPin = input.text.toString()
                // Needs an exact string match; on a mismatch both entries are discarded and the
                // user has to start again from the switch or the Change PIN row.
                if (confirmPin == originalPin) {
                    // The PIN is stored before the lock is enabled and before the backup, so the
                    // backup includes both.
                    AppLockManager.setPin(this, originalPin)
                    AppLockManager.setLockEnabled(this, true)
                    AppLockManager.backupToCloud(this)
                    updateVisibility(true)
                    Toast.makeText(
                        this,
                        if (isChange) "✅ PIN changed successfully" else "✅ App lock enabled",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(this, "PINs don't match. Try again.", Toast.LENGTH_SHORT).show()
                    binding.switchAppLock.isChecked = AppLockManager.isLockEnabled(this)
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                binding.switchAppLock.isChecked = AppLockManager.isLockEnabled(this)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Acts as a gate for other actions: onSuccess runs only when the entered PIN is accepted, and
     * both failure and Cancel resync the lock switch.
     */
    private fun showVerifyPinDialog(onSuccess: () -> Unit) {
        val input = EditText(this).apply {
            hint = "Enter current PIN"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            maxLines = 1
            setPadding(48, 32, 48, 32)
        }

        AlertDialog.Builder(this)
            .setTitle("Verify PIN")
            .setMessage("Enter your current PIN to continue")
            .setView(input)
            .setPositiveButton("Verify") { _, _ ->
                val pin = input.text.toString()
                if (AppLockManager.verifyPin(this, pin)) {
                    onSuccess()
                } else {
                    Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show()
                    // When the user was disabling the lock, this turns the switch back on to match
                    // the still-enabled lock.
                    binding.switchAppLock.isChecked = AppLockManager.isLockEnabled(this)
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                binding.switchAppLock.isChecked = AppLockManager.isLockEnabled(this)
            }
            .setCancelable(false)
            .show()
    }

    private fun showLockTimeoutDialog() {
        val options = arrayOf("Immediately", "After 30 seconds", "After 1 minute", "After 5 minutes", "After 15 minutes", "After 1 hour")
        // Millisecond delays that line up by index with options; values[3] is 300_000 for "After 5
        // minutes".
        val values = longArrayOf(0, 30_000L, 60_000L, 300_000L, 900_000L, 3_600_000L)

        val currentTimeout = AppLockManager.getLockTimeout(this)
        // A stored 60_000 gives index 2. A value not in the list, such as 120_000, falls back to
        // index 0, so "Immediately" is shown as selected, but nothing is stored until the user
        // picks an option.
        val currentIndex = values.indexOf(currentTimeout).takeIf { it >= 0 } ?: 0

        AlertDialog.Builder(this)
            .setTitle("Auto-lock")
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                AppLockManager.setLockTimeout(this, values[which])
                AppLockManager.backupToCloud(this) // Sync setting to cloud
                // The label is taken from options here, while loadSettings takes it from
                // getLockTimeoutLabel.
                binding.tvLockTimeoutValue.text = options[which]
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * When the lock is on, the dependent rows are shown; when it is off, they are all hidden.
     */
    private fun updateVisibility(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        binding.layoutChangePin.visibility = visibility
        binding.dividerChangePin.visibility = visibility
        binding.layoutLockTimeout.visibility = visibility
        
        // The fingerprint row appears only when the lock is on and AppLockManager reports
        // biometric support.
        if (enabled && AppLockManager.isBiometricAvailable(this)) {
            binding.layoutBiometric.visibility = View.VISIBLE
            binding.dividerBiometric.visibility = View.VISIBLE
        } else {
            binding.layoutBiometric.visibility = View.GONE
            binding.dividerBiometric.visibility = View.GONE
        }
        
        binding.layoutSecurityQuestion.visibility = visibility
        binding.dividerLockTimeout.visibility = visibility
        
        // The status text is refreshed only while the rows are visible; when the lock is off, the
        // text is left unchanged.
        if (enabled) {
            val hasQuestion = AppLockManager.hasSecurityQuestion(this)
            binding.tvSecurityQuestionStatus.text = if (hasQuestion) "Set" else "Not set"
        }
    }

    private fun loadSettings() {
        val enabled = AppLockManager.isLockEnabled(this)
        binding.switchAppLock.isChecked = enabled
        updateVisibility(enabled)

        // While the lock is off, the fingerprint switch and the timeout label keep whatever values
        // they already show.
        if (enabled) {
            binding.switchBiometric.isChecked = AppLockManager.isBiometricEnabled(this)
            binding.tvLockTimeoutValue.text = AppLockManager.getLockTimeoutLabel(this)
        }
    }

    /**
     * Handles the action-bar up arrow the same way as the toolbar click, by closing the screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
