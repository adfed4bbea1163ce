/*
 * Lets the signed-in user request an account report and track that request live through a
 * Firestore document keyed by their user id. Once the report is ready, it shows a summary built
 * from the user's profile. onCreate registers a snapshot listener whose updates drive updateUI.
 * The click handler either writes a new PENDING request or, when the status label reads "Download
 * report", loads the user document and offers a dialog to close, share or save the summary. That
 * label text is the only state shared between updateUI and the click handler, and the listener is
 * removed in onDestroy.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.R
import com.calnetor.databinding.ActivityRequestAccountInfoBinding
import com.calnetor.models.AccountReportRequest
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RequestAccountInfoActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRequestAccountInfoBinding
    private var requestListener: ListenerRegistration? = null
    /**
     * One formatter serves both the ready-by date and the joined date, each printed as month name,
     * day and year in the device locale.
     */
    private val sdf = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRequestAccountInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        listenForRequestStatus()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Request account info"
        
        binding.tvRequestStatus.setTextColor(ContextCompat.getColor(this, R.color.text_primary))
    }

    private fun listenForRequestStatus() {
        // With no signed-in user no listener is registered, so requestListener stays null and the
        // label keeps its layout text.
        val userId = FirebaseUtils.currentUserId ?: return
        requestListener = FirebaseUtils.firestore.collection("account_info_requests")
            .document(userId)
            .addSnapshotListener { snapshot, _ ->
                val request = snapshot?.toObject(AccountReportRequest::class.java)
                // A missing document or a failed snapshot both arrive here as null, which updateUI
                // treats as no request.
                updateUI(request)
            }
    }

    private fun updateUI(request: AccountReportRequest?) {
        // No request means the row is fully enabled and offers to start one.
        if (request == null) {
            binding.tvRequestStatus.text = "Request report"
            binding.tvReadyDate.visibility = View.GONE
            binding.layoutRequestReport.isEnabled = true
            binding.layoutRequestReport.alpha = 1.0f
            return
        }

        // Statuses other than these three leave the views as they were.
        when (request.status) {
            "PENDING", "PROCESSING" -> {
                val calendar = Calendar.getInstance()
                // The due time is the request time plus three days, so a request made at time T is
                // due at T + 3 days. When requestedAt is absent the current time is used, making
                // the due time always three days ahead.
                calendar.time = request.requestedAt ?: Date()
                calendar.add(Calendar.DAY_OF_YEAR, 3)
                
                // Once due, this writes READY to the same document. The listener then fires again
                // and the READY branch updates the views, so this branch changes no views itself.
                if (System.currentTimeMillis() >= calendar.timeInMillis) {
                    // Automatically mark as READY if time has passed
                    val userId = FirebaseUtils.currentUserId ?: return
                    FirebaseUtils.firestore.collection("account_info_requests")
                        .document(userId)
                        .update("status", "READY")
                } else {
                    binding.tvRequestStatus.text = "Request sent"
                    binding.tvReadyDate.visibility = View.VISIBLE
                    binding.tvReadyDate.text = "Your report will be ready by ${sdf.format(calendar.time)}"
                    // Disabled and dimmed so the user cannot resubmit while waiting.
                    binding.layoutRequestReport.isEnabled = false
                    binding.layoutRequestReport.alpha = 0.5f
                }
            }
            "READY" -> {
                binding.tvRequestStatus.text = "Download report"
                binding.tvReadyDate.visibility = View.VISIBLE
                binding.tvReadyDate.text = "Your report is ready for download"
                binding.layoutRequestReport.isEnabled = true
                binding.layoutRequestReport.alpha = 1.0f
            }
        }
    }

    private fun setupClickListeners() {
        binding.layoutRequestReport.setOnClickListener {
            val userId = FirebaseUtils.currentUserId ?: return@setOnClickListener
            
            // This compares the label text set by updateUI, so the branch depends on both places
            // using exactly the same string.
            if (binding.tvRequestStatus.text == "Download report") {
                Toast.makeText(this, "Generating report summary...", Toast.LENGTH_LONG).show()
                showMockReportDialog()
                return@setOnClickListener
            }

            // set overwrites any existing request document for this user, including a READY one,
            // and the listener then moves the views back to the pending state.
            val request = AccountReportRequest(
                userId = userId,
                status = "PENDING"
            )
            
            FirebaseUtils.firestore.collection("account_info_requests")
                .document(userId)
                .set(request)
                .addOnSuccessListener {
                    // Only a toast; the visible state change comes through the snapshot listener.
                    Toast.makeText(this, "Request sent successfully!", Toast.LENGTH_SHORT).show()
                }
                .addOnFailureListener {
                    Toast.makeText(this, "Failed to send request", Toast.LENGTH_SHORT).show()
                }
        }
    }

    private fun showMockReportDialog() {
        val userId = FirebaseUtils.currentUserId ?: return
        
        FirebaseUtils.firestore.collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                val user = doc.toObject(User::class.java)
                
                val displayName = user?.displayName
                val username = user?.username
                val phoneNumber = user?.phoneNumber
                
                // If accountCreatedAt is missing, fall back to the Auth creation timestamp
                val joinedDate = user?.accountCreatedAt ?: FirebaseUtils.auth.currentUser?.metadata?.creationTimestamp?.let { Date(it) }
                // Falls back to "Unknown" only when neither the profile date nor the Auth creation
                // timestamp exists.
                val joinedDateStr = joinedDate?.let { sdf.format(it) } ?: "Unknown"
                
                // trimIndent strips the common leading indentation so each report line starts at
                // column zero.
                val reportContent = """
                    Account Report Summary
                    ---------------------
                    Name: $displayName
                    Username: @$username
                    Phone: $phoneNumber
                    Joined: $joinedDateStr
                    Privacy: ${user?.privacyLastSeen} (Last Seen)
                    
                    Note: Your messages are end-to-end encrypted and not included in this report.
                """.trimIndent()

                AlertDialog.Builder(this)
                    .setTitle("Account Info Report")
                    .setMessage(reportContent)
                    .setPositiveButton("Close", null)
                    .setNeutralButton("Share") { _, _ ->
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, reportContent)
                        }
                        // The chooser lets the user pick any app that accepts plain text.
                        startActivity(Intent.createChooser(shareIntent, "Share Report"))
                    }
                    .setNegativeButton("Save as File") { _, _ ->
                        saveReportToFile(reportContent)
                    }
                    .show()
            }
    }

    /**
     * Writes the report through MediaStore into the Downloads collection; the millisecond
     * timestamp gives each save its own file name.
     */
    private fun saveReportToFile(content: String) {
        // Android 10+ MediaStore approach to save directly to Downloads folder
        val fileName = "CalneTor_Report_${System.currentTimeMillis()}.txt"
        
        try {
            val resolver = contentResolver
            val contentValues = android.content.ContentValues().apply {
                put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                // RELATIVE_PATH and MediaStore.Downloads exist only from API 29 onward.
                put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            val uri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            
            if (uri != null) {
                // use closes the stream after writing; toByteArray encodes the text as UTF-8.
                resolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(content.toByteArray())
                }
                Toast.makeText(this, "Report saved to Downloads folder", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Failed to create file", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception from inserting or writing is reported as a toast carrying its message.
            Toast.makeText(this, "Error saving file: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the registration stops snapshot callbacks from updating views after the
        // activity is gone.
        requestListener?.remove()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back, finishing this screen.
        onBackPressed()
        return true
    }
}
