/*
 * Keeps a group's invite link on screen in step with the group document. onCreate starts a
 * Firestore snapshot listener. Each snapshot updates the title and the reset button's visibility,
 * then passes the code to showLink, which draws the text and a QR bitmap and keeps the link in
 * inviteLink for the copy and share buttons. A reset, and an admin's first visit to a group with
 * no code, only write a new code through writeNewCode, and the same listener then shows it. The
 * listener stays registered until onDestroy removes it.
 */
package com.calnetor.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calnetor.databinding.ActivityGroupInviteBinding
import com.calnetor.models.Group
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.ListenerRegistration
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.util.UUID

/**
 * Shows a group's invite link, calnetor://invite/<inviteCode>, as text and as a QR code. Resetting
 * writes a new code to the group, so links shared before stop matching it.
 */
class GroupInviteActivity : BaseActivity() {

    private lateinit var binding: ActivityGroupInviteBinding
    /**
     * Set from the required groupId extra. If it is missing or empty, onCreate finishes before any
     * listener starts, so the methods below never see an empty id.
     */
    private var groupId: String = ""
    /**
     * Stays empty until a snapshot with a code arrives, and copyLink and shareLink do nothing
     * while it is empty.
     */
    private var inviteLink: String = ""
    private var groupName: String = ""
    private var groupListener: ListenerRegistration? = null

    companion object {
        private const val INVITE_LINK_PREFIX = "calnetor://invite/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupInviteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        groupId = intent.getStringExtra("groupId") ?: ""
        if (groupId.isEmpty()) {
            finish()
            return
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Invite link"

        binding.btnCopyLink.setOnClickListener { copyLink() }
        binding.btnShareLink.setOnClickListener { shareLink() }
        binding.btnResetLink.setOnClickListener { confirmReset() }

        listenForGroup()
    }

    private fun listenForGroup() {
        // Fires once with the current document and again on every later change, including writes
        // from writeNewCode. Errors and a missing document are ignored, so the last link shown
        // stays on screen.
        groupListener = FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .addSnapshotListener { snapshot, error ->
                if (error != null || snapshot == null || !snapshot.exists()) return@addSnapshotListener
                val group = snapshot.toObject(Group::class.java) ?: return@addSnapshotListener
                groupName = group.groupName
                binding.tvInviteTitle.text = group.groupName

                // Only admins may hand out a new link.
                val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
                val isAdmin = group.isAdmin(currentUserId)
                binding.btnResetLink.visibility = if (isAdmin) View.VISIBLE else View.GONE

                // When the code is empty and the user is not an admin, nothing is drawn and copy
                // and share stay inert until an admin's write arrives.
                if (group.inviteCode.isEmpty()) {
                    // A group without a code gets one from an admin; the listener then shows it.
                    if (isAdmin) writeNewCode(showToast = false)
                } else {
                    // With a code of 1A2B3C4D, the link is the invite prefix followed by 1A2B3C4D,
                    // and QRCodeActivity strips that prefix again when the code is scanned.
                    showLink(INVITE_LINK_PREFIX + group.inviteCode)
                }
            }
    }

    private fun showLink(link: String) {
        inviteLink = link
        binding.tvInviteLink.text = link
        try {
            // On failure the link text is already updated, but the previous QR image stays.
            val bitmap = BarcodeEncoder().encodeBitmap(link, BarcodeFormat.QR_CODE, 512, 512)
            binding.ivQrCode.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to generate QR code", Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyLink() {
        if (inviteLink.isEmpty()) return
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Invite link", inviteLink))
        Toast.makeText(this, "Link copied", Toast.LENGTH_SHORT).show()
    }

    private fun shareLink() {
        if (inviteLink.isEmpty()) return
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "Join my group \"$groupName\" on CalneTor: $inviteLink")
        }
        startActivity(Intent.createChooser(shareIntent, "Share invite link"))
    }

    private fun confirmReset() {
        AlertDialog.Builder(this)
            .setTitle("Reset link?")
            .setMessage("The current link will stop working for anyone who has it.")
            .setPositiveButton("Reset") { _, _ -> writeNewCode(showToast = true) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The first 8 characters of a random UUID are hex digits, so 3f2a9c1e-… becomes 3F2A9C1E. The
     * update also sets inviteLinkEnabled to true, which QRCodeActivity checks before letting a
     * non-member join. showToast is false for the automatic first code, so only a reset the user
     * asked for reports success, while a failure is reported either way.
     */
    private fun writeNewCode(showToast: Boolean) {
        // Same shape as the code the group profile creates: 8 upper-case hex digits.
        val newCode = UUID.randomUUID().toString().substring(0, 8).uppercase()
        FirebaseUtils.getFirestore().collection("groups").document(groupId)
            .update(mapOf("inviteCode" to newCode, "inviteLinkEnabled" to true))
            .addOnSuccessListener {
                if (showToast) Toast.makeText(this, "Invite link reset", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to reset link", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the snapshot callbacks, which otherwise keep arriving and writing to this
        // activity's views after it is destroyed.
        groupListener?.remove()
    }
}
