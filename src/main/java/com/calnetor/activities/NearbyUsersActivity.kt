/*
 * Lets the signed-in user join or leave a shared Firestore "nearby_users" pool and lists other
 * visible users within a chosen radius, nearest first. onCreate builds the UI, restores the saved
 * switch and radius, then checks location permission, which leads to one fused-location fix. When
 * the user is visible, each fix publishes the user's own pool document through
 * updateMyNearbyStatus and then runs loadNearbyUsers, which reads every visible document and
 * filters by distance on the device. The fields isVisible, searchRadius, the current coordinates
 * and the nearbyUsers list are shared by all these callbacks, and 0.0 coordinates mean no fix yet.
 * Tapping a row opens a profile, and a wave writes a message into a chat keyed by both user ids.
 */
package com.calnetor.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.SetOptions
import com.calnetor.adapters.NearbyUsersAdapter
import com.calnetor.databinding.ActivityNearbyUsersBinding
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.models.NearbyUser
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.util.Date
import java.util.UUID

class NearbyUsersActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityNearbyUsersBinding
    private lateinit var adapter: NearbyUsersAdapter
    
    /**
     * Mirrors the switch and the persisted "is_visible" flag, and decides whether a location fix
     * publishes the user and reloads the list.
     */
    private var isVisible = false
    /**
     * Whole kilometres; the slider's float value is cut down by toInt, so 7.9 becomes 7.
     */
    private var searchRadius = 10 // km
    /**
     * Both coordinates stay 0.0 until a fix arrives; loadNearbyUsers and updateMyNearbyStatus
     * treat 0.0 as having no location.
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    
    /**
     * Rebuilt by loadNearbyUsers and emptied by clearNearbyUsers; after each change it is handed
     * to the adapter again through updateUsers.
     */
    private val nearbyUsers = mutableListOf<NearbyUser>()
    
    /**
     * Registered as a field initializer because an activity-result launcher has to be registered
     * before the activity reaches STARTED. Holding either location permission is enough to go on.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        // A permission missing from the result map counts as denied.
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
        
        if (fineLocationGranted || coarseLocationGranted) {
            getCurrentLocation()
        } else {
            Toast.makeText(this, "Location permission is required for this feature", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNearbyUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupToolbar()
        setupRecyclerView()
        setupListeners()
        // Runs after setupListeners, so setting the switch to a saved true fires the switch
        // listener, which publishes the user and loads the list. With no fix yet, that load turns
        // into a location request.
        loadSavedSettings()
        // Comes last so that the first location fix can publish and load using the restored
        // settings.
        checkLocationPermission()
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
    }
    
    private fun setupRecyclerView() {
        adapter = NearbyUsersAdapter(
            users = nearbyUsers,
            onUserClick = { user -> openUserProfile(user) },
            onWaveClick = { user -> sendWave(user) }
        )
        
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@NearbyUsersActivity)
            adapter = this@NearbyUsersActivity.adapter
        }
    }
    
    private fun setupListeners() {
        // Each toggle either joins or leaves the pool. updateMyNearbyStatus then saves the new
        // flag, so no separate save is needed here.
        binding.switchVisibility.setOnCheckedChangeListener { _, isChecked ->
            isVisible = isChecked
            updateVisibilityUI()
            
            if (isChecked) {
                updateMyNearbyStatus(true)
                loadNearbyUsers()
            } else {
                updateMyNearbyStatus(false)
                clearNearbyUsers()
            }
        }
        
        // The fromUser check ignores the programmatic value set in loadSavedSettings. Every drag
        // step the user makes saves the radius and, when visible, runs a new query.
        binding.sliderDistance.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                searchRadius = value.toInt()
                binding.tvDistanceValue.text = "$searchRadius km"
                saveSettings()
                if (isVisible) {
                    loadNearbyUsers()
                }
            }
        }
        
        // Fetches a new fix, and its callback republishes the user and reloads the list.
        binding.fabRefresh.setOnClickListener {
            if (isVisible) {
                getCurrentLocation()
            }
        }
    }
    
    private fun loadSavedSettings() {
        // Uses the same file and keys as saveSettings; defaults are hidden and 10 km.
        val prefs = getSharedPreferences("nearby_settings", Context.MODE_PRIVATE)
        isVisible = prefs.getBoolean("is_visible", false)
        searchRadius = prefs.getInt("search_radius", 10)
        
        binding.switchVisibility.isChecked = isVisible
        binding.sliderDistance.value = searchRadius.toFloat()
        binding.tvDistanceValue.text = "$searchRadius km"
        
        // Called directly because the switch listener only fires, and updates the controls, when
        // the checked state actually changes.
        updateVisibilityUI()
    }
    
    /**
     * apply() writes in the background and does not report failure.
     */
    private fun saveSettings() {
        getSharedPreferences("nearby_settings", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_visible", isVisible)
            .putInt("search_radius", searchRadius)
            .apply()
    }
    
    /**
     * Visible shows the radius controls and the refresh button; hidden shows the info card
     * instead.
     */
    private fun updateVisibilityUI() {
        if (isVisible) {
            binding.layoutDistance.visibility = View.VISIBLE
            binding.cardInfo.visibility = View.GONE
            binding.fabRefresh.visibility = View.VISIBLE
            binding.tvVisibilityStatus.text = "You are visible to people nearby"
        } else {
            binding.layoutDistance.visibility = View.GONE
            binding.cardInfo.visibility = View.VISIBLE
            binding.fabRefresh.visibility = View.GONE
            binding.tvVisibilityStatus.text = "Show your profile to people nearby"
        }
    }
    
    /**
     * Asks for both permissions only when neither is held; otherwise it goes straight to the
     * location fix.
     */
    private fun checkLocationPermission() {
        val fineLocation = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        val coarseLocation = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        if (!fineLocation && !coarseLocation) {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            getCurrentLocation()
        }
    }
    
    /**
     * Requests one fresh fix. Permission is checked again because the refresh button also reaches
     * this method; with neither permission it returns without a message.
     */
    private fun getCurrentLocation() {
        try {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                return
            }
            
            // The null cancellation token means the request cannot be cancelled. High accuracy
            // asks for a current fix instead of a cached last location.
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        currentLatitude = location.latitude
                        currentLongitude = location.longitude
                        
                        // The coordinates are stored even while hidden, so turning the switch on
                        // later can publish at once.
                        if (isVisible) {
                            updateMyNearbyStatus(true)
                            loadNearbyUsers()
                        }
                    } else {
                        // A null location means no fix could be obtained, so the previous
                        // coordinates are kept.
                        Toast.makeText(this, "Unable to get location. Please enable GPS.", Toast.LENGTH_SHORT).show()
                    }
                }
                .addOnFailureListener { exception ->
                    val message = when (exception) {
                        is FirebaseNetworkException -> {
                            "Network error. Please check your internet connection."
                        }
                        else -> {
                            "Failed to get location. Please try again."
                        }
                    }
                    // Failure messages are chosen by exception type: network errors get their own
                    // text.
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
        } catch (e: Exception) {
            // Anything thrown while setting up the request is only logged.
            e.printStackTrace()
        }
    }
    
    /**
     * With a fix, this reads the user's profile and then replaces the pool document, which also
     * renews lastActiveTime. Otherwise it only sets isVisible to false on the existing document.
     */
    private fun updateMyNearbyStatus(visible: Boolean) {
        val userId = FirebaseUtils.currentUserId ?: return
        
        // A publish request that arrives before any fix falls into the else branch and marks the
        // user not visible. The later location callback publishes them again.
        if (visible && currentLatitude != 0.0 && currentLongitude != 0.0) {
            // Get current user info
            FirebaseUtils.firestore.collection("users").document(userId)
                .get()
                .addOnSuccessListener { doc ->
                    val user = doc.toObject(User::class.java)
                    
                    // A missing user document gives a null user, so the profile fields are stored
                    // as empty strings.
                    val nearbyData = hashMapOf(
                        "userId" to userId,
                        "displayName" to (user?.displayName ?: ""),
                        "username" to (user?.username ?: ""),
                        "profileImageUrl" to (user?.profileImageUrl ?: ""),
                        "bio" to (user?.bio ?: ""),
                        "latitude" to currentLatitude,
                        "longitude" to currentLongitude,
                        "lastActiveTime" to System.currentTimeMillis(),
                        "isVisible" to true,
                        "searchRadius" to searchRadius
                    )
                    
                    // set without merge replaces the whole document, dropping any field not in
                    // this map.
                    FirebaseUtils.firestore.collection("nearby_users")
                        .document(userId)
                        .set(nearbyData)
                        .addOnSuccessListener {
                            // Settings are saved only after the pool write succeeds.
                            saveSettings()
                        }
                }
        } else {
            // Remove from nearby pool
            FirebaseUtils.firestore.collection("nearby_users")
                .document(userId)
                .update("isVisible", false)
                .addOnFailureListener { /* Failure is ignored */ }
            // Saved at once, without waiting for the Firestore update.
            saveSettings()
        }
    }
    
    private fun loadNearbyUsers() {
        // With no fix, a location request is made instead. Its success callback calls this method
        // again if the user is visible.
        if (currentLatitude == 0.0 || currentLongitude == 0.0) {
            getCurrentLocation()
            return
        }
        
        showLoading()
        
        val currentUserId = FirebaseUtils.currentUserId ?: return
        
        // The query filters only on isVisible, so every visible document is downloaded and the
        // distance is checked here.
        FirebaseUtils.firestore.collection("nearby_users")
            .whereEqualTo("isVisible", true)
            .get()
            .addOnSuccessListener { documents ->
                nearbyUsers.clear()
                
                for (doc in documents) {
                    try {
                        // A document that cannot be converted is logged and skipped, and the rest
                        // of the loop continues.
                        val nearbyUser = doc.toObject(NearbyUser::class.java)
                        
                        // Don't show self
                        if (nearbyUser.userId == currentUserId) continue
                        
                        // Calculate distance
                        nearbyUser.distance = nearbyUser.calculateDistance(
                            currentLatitude, currentLongitude
                        )
                        
                        // Filter by search radius
                        if (nearbyUser.distance <= searchRadius) {
                            // The distance is compared straight with searchRadius in km. With a
                            // radius of 10, users at 3.2 and 12.5 leave only the 3.2 entry.
                            nearbyUsers.add(nearbyUser)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                
                // Sort by distance
                nearbyUsers.sortBy { it.distance }
                
                hideLoading()
                // Sorting happens before this call, so the adapter gets the list nearest first.
                updateUI()
            }
            .addOnFailureListener { exception ->
                hideLoading()
                val message = when (exception) {
                    is FirebaseNetworkException -> {
                        "Network error. Please check your internet connection."
                    }
                    else -> {
                        "Failed to load nearby users. Please try again."
                    }
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
    }
    
    /**
     * Hides the list, header and empty view together, so a hidden user sees neither results nor
     * the empty message.
     */
    private fun clearNearbyUsers() {
        nearbyUsers.clear()
        adapter.updateUsers(nearbyUsers)
        binding.recyclerView.visibility = View.GONE
        binding.tvSectionHeader.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
    }
    
    private fun updateUI() {
        // In the empty case the adapter is not refreshed; only the list and header are hidden.
        if (nearbyUsers.isEmpty()) {
            binding.recyclerView.visibility = View.GONE
            binding.tvSectionHeader.visibility = View.GONE
            binding.layoutEmpty.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.tvSectionHeader.visibility = View.VISIBLE
            // For example, three matches give "3 PEOPLE NEARBY".
            binding.tvSectionHeader.text = "${nearbyUsers.size} PEOPLE NEARBY"
            binding.layoutEmpty.visibility = View.GONE
            adapter.updateUsers(nearbyUsers)
        }
    }
    
    /**
     * Hides the list and empty view while loading. hideLoading only removes the spinner, and
     * updateUI then restores the right view.
     */
    private fun showLoading() {
        binding.layoutLoading.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
    }
    
    private fun hideLoading() {
        binding.layoutLoading.visibility = View.GONE
    }
    
    /**
     * The profile screen gets only the user id, under the extra key "userId".
     */
    private fun openUserProfile(user: NearbyUser) {
        val intent = Intent(this, ViewUserProfileActivity::class.java).apply {
            putExtra("userId", user.userId)
        }
        startActivity(intent)
    }
    
    /**
     * Ordering the two ids as strings gives both users the same chat id: "abc" and "xyz" always
     * give "abc_xyz", whoever waves.
     */
    private fun sendWave(user: NearbyUser) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        
        // Chat id built from both user ids in sorted order
        val chatId = if (currentUserId < user.userId) {
            "${currentUserId}_${user.userId}"
        } else {
            "${user.userId}_${currentUserId}"
        }
        
        // Send a wave message
        val messageId = UUID.randomUUID().toString()
        // A new random UUID serves as both the message id and its document id, so each wave is a
        // separate message.
        val waveMessage = Message(
            messageId = messageId,
            senderId = currentUserId,
            receiverId = user.userId,
            message = "👋 Waved at you from nearby!",
            timestamp = Date(),
            type = MessageType.TEXT,
            status = MessageStatus.SENT
        )
        
        // The message is written first, and the chat summary is updated only after that write
        // succeeds.
        FirebaseUtils.firestore.collection("chats")
            .document(chatId)
            .collection("messages")
            .document(messageId)
            .set(waveMessage)
            .addOnSuccessListener {
                // Update chat document
                val chatUpdates = hashMapOf(
                    "chatId" to chatId,
                    "lastMessage" to "👋 Waved at you from nearby!",
                    "lastMessageTime" to Date(),
                    "lastMessageSenderId" to currentUserId,
                    "participants" to listOf(currentUserId, user.userId)
                )
                
                // merge keeps any other fields already on the chat document. The result of this
                // write is not observed, so the toast appears without waiting for it.
                FirebaseUtils.firestore.collection("chats")
                    .document(chatId)
                    .set(chatUpdates, SetOptions.merge())
                
                Toast.makeText(this, "👋 Wave sent to ${user.displayName}!", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener { exception ->
                val message = when (exception) {
                    is FirebaseNetworkException -> {
                        "Network error. Please check your internet connection."
                    }
                    else -> {
                        "Failed to send wave. Please try again."
                    }
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
    }
    
    override fun onResume() {
        super.onResume()
        // Republishing on resume renews lastActiveTime and location in the pool, but only once a
        // fix exists.
        if (isVisible && currentLatitude != 0.0) {
            updateMyNearbyStatus(true)
        }
    }
    
    /**
     * Pausing does not leave the pool; it only stamps lastActiveTime with the current time, and
     * the result of that update is not observed.
     */
    override fun onPause() {
        super.onPause()
        // Update last active time
        if (isVisible) {
            // Returning here is allowed because super.onPause has already been called.
            val userId = FirebaseUtils.currentUserId ?: return
            FirebaseUtils.firestore.collection("nearby_users")
                .document(userId)
                .update("lastActiveTime", System.currentTimeMillis())
        }
    }
}
