/*
 * A help screen of three tappable rows. One hands an e-mail draft to whichever mail app handles a
 * mailto intent. The other two show fixed text in dialogs, and the privacy dialog has a button
 * that opens PrivacySettingsActivity. Nothing is loaded or kept, and each row acts only when
 * tapped.
 */
package com.calnetor.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calnetor.databinding.ActivityHelpBinding

/**
 * Help rows: contact us writes an e-mail to support, help center and privacy show their answers.
 */
class HelpActivity : BaseActivity() {

    private lateinit var binding: ActivityHelpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Help"

        binding.layoutContactUs.setOnClickListener { contactUs() }
        binding.layoutHelpCenter.setOnClickListener { showHelpCenter() }
        binding.layoutPrivacyHelp.setOnClickListener { showPrivacyHelp() }
    }

    private fun contactUs() {
        // ACTION_SENDTO with a bare mailto: URI lets only e-mail apps answer; the recipient and
        // subject travel as extras for the app to prefill.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            // EXTRA_EMAIL is read as an array of addresses, so even one recipient is wrapped in
            // arrayOf.
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
            putExtra(Intent.EXTRA_SUBJECT, "CalneTor Support")
        }
        // startActivity throws ActivityNotFoundException when no app handles the intent; the catch
        // turns that into a toast instead of a crash.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No e-mail app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showHelpCenter() {
        // trimIndent strips the raw string's common indentation, so the text starts at the
        // dialog's left edge and the blank lines stay as gaps between questions.
        AlertDialog.Builder(this)
            .setTitle("Help Center")
            .setMessage(
                """
                How do I start a chat?
                Tap the new chat button and pick a contact, or add a new contact.

                How do I call someone?
                Open the chat and tap the voice or video call button. Your calls are listed under Calls.

                How do I post a status?
                Open Status and add a photo or a text status. Statuses disappear after 24 hours.

                How do I lock the app?
                Settings > Privacy > App lock: set a PIN and, if your device has one, fingerprint.

                How do I back up my chats?
                Settings > Chats > Backup.
                """.trimIndent()
            )
            .setPositiveButton("OK", null)
            .show()
    }

    private fun showPrivacyHelp() {
        // Close only dismisses the dialog; the positive button opens PrivacySettingsActivity, and
        // Back from there returns here.
        AlertDialog.Builder(this)
            .setTitle("Privacy")
            .setMessage(
                """
                You choose who sees your last seen, profile photo, about and status in Settings > Privacy.

                Blocked contacts cannot call you or send you messages.

                Chats can be locked, and the whole app can be protected with a PIN.
                """.trimIndent()
            )
            .setPositiveButton("Privacy settings") { _, _ ->
                startActivity(Intent(this, PrivacySettingsActivity::class.java))
            }
            .setNegativeButton("Close", null)
            .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up acts like Back, returning to whichever screen opened help rather than to a fixed
        // parent.
        onBackPressed()
        return true
    }
}
