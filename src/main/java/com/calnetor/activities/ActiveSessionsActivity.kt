/*
 * Shows the signed-in user's device sessions from the Firestore "device_sessions" collection and
 * lets the user delete the sessions that belong to other devices. onCreate sets up the views, asks
 * for location permission, removes duplicate records for this device, and then attaches a live
 * snapshot listener. On every change, that listener refills the shared sessions list and redraws
 * the RecyclerView. Row taps and the terminate-all card open confirmation dialogs, and the
 * deletions they make come back through that same listener. Each record's deviceId is compared
 * with this device's ANDROID_ID to decide which row is the current device.
 */
package com.calnetor.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.adapters.DeviceSessionAdapter
import com.calnetor.databinding.ActivityActiveSessionsBinding
import com.calnetor.models.DeviceSession
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SessionManager
import java.util.Date

class ActiveSessionsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityActiveSessionsBinding
    private lateinit var adapter: DeviceSessionAdapter
    /**
     * The adapter holds this same list instance, and the listener clears and refills it in place,
     * so it must never be reassigned.
     */
    private val sessions = mutableListOf<DeviceSession>()
    /**
     * Read lazily because contentResolver needs an attached context; its first use is in the
     * cleanup query or the listener, both after onCreate.
     */
    private val currentDeviceId: String by lazy {
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }
    /**
     * Kept so that loadActiveSessions can drop the previous listener before adding a new one, and
     * so that onDestroy can stop updates.
     */
    private var sessionsListener: ListenerRegistration? = null

    /**
     * Registered during construction, as registerForActivityResult requires before the activity
     * starts. The callback receives a map from permission to granted flag, and a missing key is
     * read as denied.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false

        // Either precision is enough; for example, coarse granted with fine denied still proceeds.
        if (fineLocationGranted || coarseLocationGranted) {
            // Permission granted, proceed with session creation
            val userId = FirebaseUtils.getCurrentUserId()
            // A session is created only here, after a fresh grant; if permission was already held,
            // nothing is launched and this callback never runs.
            if (userId != null) {
                SessionManager.createSession(this, userId)
            }
            Toast.makeText(this, "✅ Location enabled for better tracking", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActiveSessionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupClickListeners()
        // None of these calls waits for another: the permission dialog, the cleanup query and the
        // listener all run independently.
        requestLocationPermission()  // Sabse pehle location maangein
        cleanupDuplicateSessions()
        loadActiveSessions()
    }

    private fun requestLocationPermission() {
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val coarseLocationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Asks only when both permissions are missing; holding either one skips the request.
        if (!fineLocationGranted && !coarseLocationGranted) {
            // Location permission nahi hai, request karein
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    private fun cleanupDuplicateSessions() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.getFirestore().collection("device_sessions")
            .whereEqualTo("userId", userId)
            .whereEqualTo("deviceId", currentDeviceId)
            .get()
            .addOnSuccessListener { documents ->
                if (documents.size() > 1) {
                    val docs = documents.documents
                    // Sort by loginTime descending and keep only the latest
                    val sortedDocs = docs.sortedByDescending {
                        // A record without loginTime sorts as the epoch, so it lands at the end
                        // and is deleted ahead of any dated record.
                        it.getDate("loginTime") ?: Date(0)
                    }
                    val batch = FirebaseUtils.getFirestore().batch()
                    // Starting at 1 keeps index 0, the newest record.
                    for (i in 1 until sortedDocs.size) {
                        batch.delete(sortedDocs[i].reference)
                    }
                    // The commit result is not observed; the snapshot listener reflects the
                    // deletions once they land.
                    batch.commit()
                }
            }
    }

    private fun setupClickListeners() {
        binding.cardTerminateAll.setOnClickListener {
            showTerminateAllConfirmation()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Active Sessions"
        }
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupRecyclerView() {
        // Taps on the current device's row do nothing, so this screen cannot delete its own
        // session.
        adapter = DeviceSessionAdapter(sessions) { session ->
            if (!session.isCurrentDevice) {
                showLogoutConfirmation(session)
            }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    private fun loadActiveSessions() {
        binding.progressBar.visibility = View.VISIBLE
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        // Without removing the old registration, two listeners would each clear and refill the
        // same list.
        sessionsListener?.remove()

        // Sirf ek query use kar rahe hain
        sessionsListener = FirebaseUtils.getFirestore().collection("device_sessions")
            .whereEqualTo("userId", userId)
            .addSnapshotListener { documents, e ->
                binding.progressBar.visibility = View.GONE

                if (e != null) {
                    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    return@addSnapshotListener
                }

                // Each snapshot delivers the full matching set, so the list is rebuilt from
                // scratch each time.
                sessions.clear()
                var otherSessionsCount = 0

                documents?.forEach { doc ->
                    try {
                        // A document that fails to map is logged and skipped, so the remaining
                        // records still show.
                        val session = doc.toObject(DeviceSession::class.java)
                        session.sessionId = doc.id
                        session.isCurrentDevice = session.deviceId == currentDeviceId
                        sessions.add(session)

                        if (!session.isCurrentDevice) {
                            otherSessionsCount++
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Sort by lastActiveTime descending (locally)
                if (sessions.size > 1) {
                    // The query has no ordering, so the list is sorted in memory, newest activity
                    // first.
                    sessions.sortByDescending { it.lastActiveTime }
                }

                if (sessions.isEmpty()) {
                    binding.tvNoSessions.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                    binding.tvSessionCount.text = "0 active sessions"
                    binding.cardTerminateAll.visibility = View.GONE
                } else {
                    binding.tvNoSessions.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                    adapter.notifyDataSetChanged()
                    // For example, one record gives "1 active session" and three give "3 active
                    // sessions".
                    binding.tvSessionCount.text = "${sessions.size} active ${if (sessions.size == 1) "session" else "sessions"}"
                    // The terminate-all card appears only when at least one record belongs to
                    // another device.
                    binding.cardTerminateAll.visibility = if (otherSessionsCount > 0) View.VISIBLE else View.GONE
                }
            }
    }

    private fun showTerminateAllConfirmation() {
        AlertDialog.Builder(this)
            .setTitle("Terminate Other Sessions")
            .setMessage("Are you sure you want to logout from ALL other devices?")
            .setPositiveButton("Logout All") { _, _ ->
                terminateAllOtherSessions()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun terminateAllOtherSessions() {
        binding.progressBar.visibility = View.VISIBLE
        val userId = FirebaseUtils.getCurrentUserId() ?: return

        // Queries the stored records at this moment instead of using the in-memory list.
        FirebaseUtils.getFirestore().collection("device_sessions")
            .whereEqualTo("userId", userId)
            .get()
            .addOnSuccessListener { documents ->
                val batch = FirebaseUtils.getFirestore().batch()
                var count = 0

                for (doc in documents) {
                    val deviceId = doc.getString("deviceId")
                    // A record without a deviceId string yields null, which never equals
                    // currentDeviceId, so that record is deleted as well.
                    if (deviceId != currentDeviceId) {
                        batch.delete(doc.reference)
                        count++
                    }
                }

                // With nothing to delete, no commit is made and only the spinner is cleared.
                if (count > 0) {
                    batch.commit()
                        .addOnSuccessListener {
                            binding.progressBar.visibility = View.GONE
                            // Reports the number of deletes queued, for example "2 sessions
                            // terminated".
                            Toast.makeText(this, "✅ $count sessions terminated", Toast.LENGTH_SHORT).show()
                        }
                        .addOnFailureListener {
                            binding.progressBar.visibility = View.GONE
                            Toast.makeText(this, "❌ Failed to terminate sessions", Toast.LENGTH_SHORT).show()
                        }
                } else {
                    binding.progressBar.visibility = View.GONE
                }
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Error fetching sessions", Toast.LENGTH_SHORT).show()
            }
    }

    private fun showLogoutConfirmation(session: DeviceSession) {
        AlertDialog.Builder(this)
            .setTitle("Terminate Session")
            .setMessage("Are you sure you want to logout from ${session.deviceName}?")
            .setPositiveButton("Logout") { _, _ -> terminateSession(session) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun terminateSession(session: DeviceSession) {
        binding.progressBar.visibility = View.VISIBLE
        // Deletes by the Firestore document id, which was copied into sessionId when the list was
        // built.
        FirebaseUtils.getFirestore().collection("device_sessions")
            .document(session.sessionId)
            .delete()
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "✅ Session terminated", Toast.LENGTH_SHORT).show()
                // Removes the existing listener and registers a new one, which immediately
                // delivers a fresh snapshot.
                loadActiveSessions()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "❌ Failed to terminate session", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops snapshot callbacks so they no longer update this activity's views after it is
        // destroyed.
        sessionsListener?.remove()
    }

    /**
     * The Up action finishes the activity, matching the toolbar's navigation click handler.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
