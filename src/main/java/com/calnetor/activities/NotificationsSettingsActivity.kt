/*
 * Shows two notification switches, each kept in step with a boolean in the default
 * SharedPreferences. onCreate sets up the toolbar, then loadSettings fills the switches from
 * stored values, using true when a value is unset. Only after that does setupListeners attach the
 * writers, so the first fill does not write anything back. Each toggle saves at once with apply(),
 * which writes in the background.
 */
package com.calnetor.activities

import android.os.Bundle
import android.preference.PreferenceManager
import com.calnetor.databinding.ActivityNotificationsSettingsBinding

/**
 * Notification Settings Activity
 * Settings are saved in the default SharedPreferences
 */
class NotificationsSettingsActivity : BaseActivity() {

    private lateinit var binding: ActivityNotificationsSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        loadSettings()
        setupListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Notifications"
    }

    private fun loadSettings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        binding.switchConversationTones.isChecked =
            prefs.getBoolean("notifications_conversation_tones", true)
        binding.switchHighPriority.isChecked =
            prefs.getBoolean("notifications_high_priority", true)
    }

    private fun setupListeners() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // These keys must match the ones read in loadSettings, or a saved choice would not be
        // shown the next time.
        binding.switchConversationTones.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("notifications_conversation_tones", isChecked).apply()
        }

        binding.switchHighPriority.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("notifications_high_priority", isChecked).apply()
        }

        binding.layoutVibrate.setOnClickListener {
            // No action
        }

        binding.layoutRingtone.setOnClickListener {
            // No action
        }
    }

    /**
     * The toolbar's up arrow acts like back and closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
