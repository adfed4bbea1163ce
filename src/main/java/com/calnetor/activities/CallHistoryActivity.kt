/*
 * Shows the signed-in user's finished call records in a list that Firestore feeds live, and lets
 * the user call the other party back, open their profile, or hide records. onCreate sets up the
 * toolbar, list, bottom navigation and snapshot listener. Each snapshot clears and refills
 * callsList and refreshes the adapter, so the click and swipe handlers read the same list by
 * position. Deleting never removes a document: it adds the user's id to that document's hiddenFor
 * array, and the next snapshot leaves the record out. The listener is removed in onDestroy.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.adapters.CallHistoryAdapter
import com.calnetor.databinding.ActivityCallHistoryBinding
import com.calnetor.models.Call
import com.calnetor.models.CallStatus
import com.calnetor.models.CallType
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SwipeToActionCallback

class CallHistoryActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityCallHistoryBinding
    private lateinit var adapter: CallHistoryAdapter
    /**
     * Passed to the adapter and indexed by the swipe handler, but only the snapshot listener
     * clears and refills it.
     */
    private val callsList = ArrayList<Call>()
    /**
     * Kept so that onDestroy can stop the Firestore listener.
     */
    private var callsListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The adapter is built before the listener is registered, so no snapshot callback can
        // reach the lateinit adapter before it is set.
        setupToolbar()
        setupRecyclerView()
        setupBottomNavigation()
        loadCallHistory()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.fabNewCall.setOnClickListener {
            val intent = Intent(this, com.calnetor.activities.NewChatActivity::class.java)
            intent.putExtra("isForCall", true)
            startActivity(intent)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Calls"
        
        binding.toolbar.setNavigationOnClickListener {
            handleBackPressed()
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and drops the
     * activities above it instead of stacking a new copy. A zero transition removes the animation,
     * and finish closes this screen.
     */
    private fun handleBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBackPressed()
        super.onBackPressed()
    }

    private fun setupRecyclerView() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        // Each callback picks the other party by checking callerId: with callerId A, receiverId B
        // and current user B, the call goes to A. desiredType comes from the adapter, so the row
        // decides between voice and video.
        adapter = CallHistoryAdapter(
            callsList, 
            currentUserId,
            onCallClick = { call, desiredType ->
                val otherUserId = if (call.callerId == currentUserId) call.receiverId else call.callerId
                val otherUserName = if (call.callerId == currentUserId) call.receiverName else call.callerName
                val otherUserImage = if (call.callerId == currentUserId) call.receiverImage else call.callerImage
                startCall(otherUserId, otherUserName, otherUserImage, desiredType)
            },
            onProfileClick = { call ->
                val otherUserId = if (call.callerId == currentUserId) call.receiverId else call.callerId
                val intent = Intent(this, ViewUserProfileActivity::class.java)
                intent.putExtra("userId", otherUserId)
                startActivity(intent)
            },
            onDeleteLog = { call ->
                showDeleteLogDialog(call)
            }
        )
        
        binding.rvCallHistory.layoutManager = LinearLayoutManager(this)
        binding.rvCallHistory.adapter = adapter
        
        setupSwipeActions()
    }

    private fun setupSwipeActions() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        // A left swipe hides the record. A right swipe calls the other party back with the
        // record's own call type.
        val swipeHandler = object : SwipeToActionCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                // adapterPosition can be NO_POSITION (-1) while the list is rebinding, so only
                // positions inside callsList are used.
                if (position in callsList.indices) {
                    val call = callsList[position]
                    when (direction) {
                        // The row is not reset here. It disappears once the update lands and the
                        // listener rebuilds the list without this record.
                        ItemTouchHelper.LEFT -> {
                            // Delete log
                            FirebaseUtils.firestore.collection("calls").document(call.callId)
                                .update("hiddenFor", FieldValue.arrayUnion(currentUserId))
                                .addOnSuccessListener {
                                    Toast.makeText(this@CallHistoryActivity, "🗑️ Call deleted", Toast.LENGTH_SHORT).show()
                                }
                        }
                        ItemTouchHelper.RIGHT -> {
                            // Quick Call/Video Call
                            adapter.notifyItemChanged(position) // Reset the swipe
                            val otherUserId = if (call.callerId == currentUserId) call.receiverId else call.callerId
                            val otherUserName = if (call.callerId == currentUserId) call.receiverName else call.callerName
                            val otherUserImage = if (call.callerId == currentUserId) call.receiverImage else call.callerImage
                            startCall(otherUserId, otherUserName, otherUserImage, call.callType)
                        }
                    }
                }
            }
        }
        ItemTouchHelper(swipeHandler).attachToRecyclerView(binding.rvCallHistory)
    }

    private fun showDeleteLogDialog(call: Call) {
        // This does the same hiding as a left swipe, but only after the user confirms. arrayUnion
        // adds the id only if it is absent, so deleting twice does not duplicate it.
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Delete Call Log?")
            .setMessage("Do you want to delete this call record?")
            .setPositiveButton("Delete") { _, _ ->
                FirebaseUtils.firestore.collection("calls").document(call.callId)
                    .update("hiddenFor", FieldValue.arrayUnion(FirebaseUtils.getCurrentUserId() ?: ""))
                    .addOnSuccessListener { Toast.makeText(this, "Log deleted", Toast.LENGTH_SHORT).show() }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun loadCallHistory() {
        // With no signed-in user, no listener is registered and callsListener stays null.
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        // The query covers the whole collection, newest startTime first. The client filters by
        // participant, hiddenFor and status in the callback, so the list keeps that order.
        // Firestore leaves documents without a startTime field out of an orderBy query.
        callsListener = FirebaseUtils.firestore.collection("calls")
            .orderBy("startTime", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshots, error ->
                if (error != null) return@addSnapshotListener

                // Each snapshot holds the full result set, so the list is rebuilt from scratch
                // rather than patched.
                callsList.clear()
                snapshots?.documents?.forEach { doc ->
                    val call = doc.toObject(Call::class.java)
                    if (call != null && currentUserId !in call.hiddenFor && (call.callerId == currentUserId || call.receiverId == currentUserId)) {
                        // Only ENDED, MISSED and REJECTED records are listed. Any other CallStatus
                        // value is left out.
                        if (call.callStatus == CallStatus.ENDED || 
                            call.callStatus == CallStatus.MISSED || 
                            call.callStatus == CallStatus.REJECTED) {
                            callsList.add(call)
                        }
                    }
                }
                // The list was rebuilt as a whole, so the adapter is refreshed in full rather than
                // per item.
                adapter.notifyDataSetChanged()
                updateEmptyState()
            }
    }

    private fun updateEmptyState() {
        // The empty-state layout and the list swap visibility, so exactly one of them is shown.
        if (callsList.isEmpty()) {
            binding.layoutEmptyState.visibility = android.view.View.VISIBLE
            binding.rvCallHistory.visibility = android.view.View.GONE
        } else {
            binding.layoutEmptyState.visibility = android.view.View.GONE
            binding.rvCallHistory.visibility = android.view.View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean {
        menuInflater.inflate(R.menu.call_history_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        return when (item.itemId) {
            // The clear-log item asks for confirmation before anything is changed.
            R.id.action_clear_log -> {
                showClearLogConfirmDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showClearLogConfirmDialog() {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("Clear Call Log?")
            .setMessage("Do you want to delete all call records?")
            .setPositiveButton("Clear") { _, _ ->
                clearCallHistory()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Two queries are run, one for records where the user is the caller and one where they are the
     * receiver. Each result set is committed as its own batch that adds the user to hiddenFor. The
     * toast shows at once, before either query returns. The list empties when the snapshot
     * listener sees the committed updates.
     */
    private fun clearCallHistory() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        
        // Firestore batch delete
        val batch = FirebaseUtils.firestore.batch()
        callsList.forEach { call ->
        }
        
        // Hide all documents where caller or receiver is current user; the other side keeps them
        FirebaseUtils.firestore.collection("calls")
            .whereIn("callerId", listOf(currentUserId))
            .get().addOnSuccessListener { snapshots ->
                val batch = FirebaseUtils.firestore.batch()
                // Every matching document gets the same arrayUnion update, so a record already
                // hidden is left unchanged.
                snapshots.documents.forEach { doc -> batch.update(doc.reference, "hiddenFor", FieldValue.arrayUnion(currentUserId)) }
                batch.commit()
            }
            
        FirebaseUtils.firestore.collection("calls")
            .whereIn("receiverId", listOf(currentUserId))
            .get().addOnSuccessListener { snapshots ->
                val batch = FirebaseUtils.firestore.batch()
                snapshots.documents.forEach { doc -> batch.update(doc.reference, "hiddenFor", FieldValue.arrayUnion(currentUserId)) }
                batch.commit()
            }
            
        android.widget.Toast.makeText(this, "Call log cleared", android.widget.Toast.LENGTH_SHORT).show()
    }

    /**
     * This opens the outgoing call screen for the other party, unless that party is the current
     * user or a call screen reports itself active.
     */
    private fun startCall(userId: String, userName: String, userImage: String, callType: CallType) {
        val currentUserId = FirebaseUtils.getCurrentUserId()
        // If no user is signed in, currentUserId is null and never equals userId, so this check
        // passes.
        if (userId == currentUserId) {
            Toast.makeText(this, "You cannot call yourself", Toast.LENGTH_SHORT).show()
            return
        }

        if (com.calnetor.activities.VoiceCallActivity.isActive() || com.calnetor.activities.VideoCallActivity.isActive()) {
            Toast.makeText(this, "A call is already in progress", Toast.LENGTH_SHORT).show()
            return
        }

        // Any call type other than VIDEO opens the voice call screen.
        val activityClass = if (callType == com.calnetor.models.CallType.VIDEO) {
            com.calnetor.activities.VideoCallActivity::class.java
        } else {
            com.calnetor.activities.VoiceCallActivity::class.java
        }

        val intent = Intent(this, activityClass)
        intent.putExtra("receiver_id", userId)
        intent.putExtra("receiver_name", userName)
        intent.putExtra("receiver_image", userImage)
        // is_incoming set to false marks the call as one this device places.
        intent.putExtra("is_incoming", false)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The Calls tab is selected again whenever the screen returns to the front. That fires the
        // listener's nav_calls branch, which does nothing.
        binding.bottomNavigation.selectedItemId = R.id.nav_calls
    }

    /**
     * Home uses CLEAR_TOP with SINGLE_TOP. Status and Settings use REORDER_TO_FRONT, so an
     * existing instance is brought forward rather than created again. None of these branches
     * finish this activity.
     */
    private fun setupBottomNavigation() {
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_status -> {
                    val intent = Intent(this, StatusActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_calls -> {
                    // Already on calls
                    true
                }
                R.id.nav_settings -> {
                    val intent = Intent(this, SettingsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                else -> false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the registration stops snapshot callbacks that would otherwise keep reaching
        // the adapter and binding of a destroyed activity.
        callsListener?.remove()
    }
}
