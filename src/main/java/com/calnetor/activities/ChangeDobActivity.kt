/*
 * Lets a signed-in user view and change the date of birth stored in their Firestore user document,
 * allowing one change every 30 days. onCreate loads the document into currentDob and
 * lastDobChangeTime. Tapping the date opens a picker, unless the 30-day window is still open. A
 * pick sets newDob and enables Save only when it differs from the stored value. Saving writes the
 * new date together with the current time to the same document and closes the screen on success.
 */
package com.calnetor.activities

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseNetworkException
import com.calnetor.databinding.ActivityChangeDobBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChangeDobActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityChangeDobBinding
    /**
     * Both hold day/month/year strings. An empty value means nothing has been loaded or picked
     * yet.
     */
    private var currentDob: String = ""
    private var newDob: String = ""
    /**
     * Epoch milliseconds of the last saved change. 0 means never, which skips the 30-day
     * restriction.
     */
    private var lastDobChangeTime: Long = 0
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityChangeDobBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupToolbar()
        loadCurrentInfo()
        setupListeners()
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Change Date of Birth"
        binding.toolbar.setNavigationOnClickListener { finish() }
    }
    
    private fun loadCurrentInfo() {
        // Returns quietly when no user id is available. The fields are filled only if the document
        // maps to a User, so a missing document leaves the defaults and an enabled picker.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        
        FirebaseUtils.getFirestore().collection("users")
            .document(userId)
            .get()
            .addOnSuccessListener { document ->
                // Guard against Activity being destroyed before Firestore responds
                if (isDestroyed || isFinishing) return@addOnSuccessListener
                val user = document?.toObject(User::class.java)
                user?.let {
                    lastDobChangeTime = it.lastDobChangeTime
                    currentDob = it.dateOfBirth
                    
                    if (currentDob.isNotEmpty()) {
                        binding.tvSelectedDate.text = currentDob
                    }
                    
                    if (lastDobChangeTime > 0) {
                        val date = Date(lastDobChangeTime)
                        val sdf = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
                        binding.tvLastChanged.text = "Last changed: ${sdf.format(date)}"
                    } else {
                        binding.tvLastChanged.text = "Last changed: Never"
                    }
                }
            }
            .addOnFailureListener { e ->
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to load user info. Please try again."
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
    }
    
    private fun setupListeners() {
        binding.tvSelectedDate.setOnClickListener {
            showDatePicker()
        }
        
        binding.btnSave.setOnClickListener {
            saveDob()
        }
    }
    
    private fun showDatePicker() {
        // Check if user can change DOB (30 days = 2592000000 ms)
        val currentTime = System.currentTimeMillis()
        // 30 days is 2,592,000,000 ms, which needs Long arithmetic, hence the 30L.
        val thirtyDaysInMillis = 30L * 24 * 60 * 60 * 1000
        
        if (lastDobChangeTime > 0 && currentTime - lastDobChangeTime < thirtyDaysInMillis) {
            // Partial days round up. For example, if the last change was 10.5 days ago, 19.5 days
            // remain; integer division gives 19, plus 1 gives 20.
            val daysLeft = ((thirtyDaysInMillis - (currentTime - lastDobChangeTime)) / (1000 * 60 * 60 * 24)).toInt() + 1
            Toast.makeText(this, "You can only change your date of birth once every 30 days. Please wait $daysLeft more day(s).", Toast.LENGTH_LONG).show()
            return
        }
        
        val calendar = Calendar.getInstance()
        var currentYear = calendar.get(Calendar.YEAR)
        var currentMonth = calendar.get(Calendar.MONTH)
        var currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        
        // Set initial date to the selected or current DOB if available
        if (newDob.isNotEmpty()) {
            // A date picked earlier in this session takes precedence over the stored one. The
            // month is shifted down because DatePickerDialog months are zero-based, so "7/3/1999"
            // opens at day 7, month index 2, year 1999. Any part that does not parse falls back to
            // today's value.
            val parts = newDob.split("/")
            if (parts.size == 3) {
                currentDay = parts[0].toIntOrNull() ?: currentDay
                currentMonth = (parts[1].toIntOrNull() ?: (currentMonth + 1)) - 1
                currentYear = parts[2].toIntOrNull() ?: currentYear
            }
        } else if (currentDob.isNotEmpty()) {
            val parts = currentDob.split("/")
            if (parts.size == 3) {
                currentDay = parts[0].toIntOrNull() ?: currentDay
                currentMonth = (parts[1].toIntOrNull() ?: (currentMonth + 1)) - 1
                currentYear = parts[2].toIntOrNull() ?: currentYear
            }
        }
        
        val datePickerDialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val selectedDate = "${dayOfMonth}/${month + 1}/${year}"
                binding.tvSelectedDate.text = selectedDate
                newDob = selectedDate
                // Compares the strings as text, so picking the stored date again keeps Save
                // disabled.
                binding.btnSave.isEnabled = newDob != currentDob
            },
            currentYear,
            currentMonth,
            currentDay
        )
        
        // Set max date to today (can't select future dates)
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.show()
    }
    
    private fun saveDob() {
        // Ignores Save when no date has been picked in this session.
        if (newDob.isEmpty()) return
        
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        val currentTime = System.currentTimeMillis()
        
        // Disabling the button while the write is pending stops repeated taps from sending
        // duplicate updates.
        binding.btnSave.isEnabled = false
        binding.btnSave.text = "Updating..."
        
        // The date and the change time go in one update call, so they are written to the document
        // together.
        val updates = mapOf(
            "dateOfBirth" to newDob,
            "lastDobChangeTime" to currentTime
        )
        
        FirebaseUtils.getFirestore().collection("users")
            .document(userId)
            .update(updates)
            .addOnSuccessListener {
                // Updates the in-memory copy to match what was written before the screen closes.
                lastDobChangeTime = currentTime
                currentDob = newDob
                Toast.makeText(this, "Date of birth updated!", Toast.LENGTH_SHORT).show()
                finish()
            }
            .addOnFailureListener { e ->
                binding.btnSave.isEnabled = true
                binding.btnSave.text = "Save Changes"
                val errorMessage = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Failed to update date of birth. Please try again."
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
    }
}
