/*
 * Shows one switch for security notifications and keeps its state in app-private
 * SharedPreferences. onCreate loads the saved value into the switch before attaching the change
 * listener, so restoring the state does not trigger a write. After that, each toggle is saved at
 * once.
 */
package com.calnetor.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calnetor.databinding.ActivitySecurityNotificationsBinding

class SecurityNotificationsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySecurityNotificationsBinding
    
    // Local preference stored in SharedPreferences
    private val PREFS_NAME = "CalneTorPrefs"
    /**
     * When this key is absent the switch reads as off.
     */
    private val KEY_SECURITY_NOTIF = "security_notifications_enabled"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecurityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        loadSwitchState()
        setupSwitchListener()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Security"
    }

    private fun loadSwitchState() {
        val sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Default to false (unchecked)
        val isEnabled = sharedPrefs.getBoolean(KEY_SECURITY_NOTIF, false)
        binding.switchSecurity.isChecked = isEnabled
    }

    private fun setupSwitchListener() {
        binding.switchSecurity.setOnCheckedChangeListener { _, isChecked ->
            val sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // apply commits the change to memory at once and writes it to disk in the background.
            sharedPrefs.edit().putBoolean(KEY_SECURITY_NOTIF, isChecked).apply()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
