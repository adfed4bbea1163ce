/*
 * Builds the chat settings screen. onCreate fills every row from stored preferences before any
 * listener is attached. Theme and font size are chosen in single-choice dialogs that show the
 * picked label in the row and save it at once. The three switches save each change as soon as it
 * happens. The wallpaper, backup and history rows each open their own activity.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.calnetor.databinding.ActivityChatSettingsBinding

/**
 * Every setting lives in "CalneTorPrefs" except the message sound, which is in the default
 * shared preferences.
 */
class ChatSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityChatSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // This runs before setupClickListeners, so setting isChecked on the switches here does not
        // fire their listeners and write the same values back.
        loadSettings()
        setupClickListeners()
    }

    private fun loadSettings() {
        val sharedPrefs = getSharedPreferences("CalneTorPrefs", MODE_PRIVATE)
        // The defaults "System default" and "Medium" match entries in the dialog arrays, so a
        // first-time user sees those entries preselected.
        binding.tvThemeValue.text = sharedPrefs.getString("app_theme", "System default")
        binding.tvFontSizeValue.text = sharedPrefs.getString("font_size", "Medium")
        binding.switchEnterSend.isChecked = sharedPrefs.getBoolean("enter_is_send", false)
        binding.switchMediaVisibility.isChecked = sharedPrefs.getBoolean("media_visibility", true)

        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The message sound is on by default, so it stays on until the user turns it off.
        binding.switchMessageSounds.isChecked = defaultPrefs.getBoolean("message_sent_sound", true)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Chats"
    }

    private fun setupClickListeners() {
        binding.layoutTheme.setOnClickListener {
            showThemeDialog()
        }

        binding.layoutWallpaper.setOnClickListener {
            startActivity(Intent(this, WallpaperSettingsActivity::class.java))
        }

        binding.layoutFontSize.setOnClickListener {
            showFontSizeDialog()
        }

        binding.layoutChatBackup.setOnClickListener {
            startActivity(Intent(this, BackupActivity::class.java))
        }

        binding.layoutChatHistory.setOnClickListener {
            startActivity(Intent(this, ChatHistoryActivity::class.java))
        }

        binding.switchEnterSend.setOnCheckedChangeListener { _, isChecked ->
            getSharedPreferences("CalneTorPrefs", MODE_PRIVATE).edit().putBoolean("enter_is_send", isChecked).apply()
        }

        binding.switchMediaVisibility.setOnCheckedChangeListener { _, isChecked ->
            getSharedPreferences("CalneTorPrefs", MODE_PRIVATE).edit().putBoolean("media_visibility", isChecked).apply()
        }

        binding.switchMessageSounds.setOnCheckedChangeListener { _, isChecked ->
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("message_sent_sound", isChecked).apply()
        }
    }

    private fun showThemeDialog() {
        val themes = arrayOf("System default", "Light", "Dark")
        // The dialog preselects from the label on screen, not from preferences. An unknown label
        // gives indexOf -1, which coerceAtLeast turns into 0, so "System default" is preselected.
        val currentIdx = themes.indexOf(binding.tvThemeValue.text.toString()).coerceAtLeast(0)
        
        AlertDialog.Builder(this)
            .setTitle("Choose theme")
            .setSingleChoiceItems(themes, currentIdx) { dialog, which ->
                val selectedTheme = themes[which]
                binding.tvThemeValue.text = selectedTheme
                val sharedPrefs = getSharedPreferences("CalneTorPrefs", MODE_PRIVATE)
                sharedPrefs.edit().putString("app_theme", selectedTheme).apply()
                
                // Only "Light" and "Dark" force a night mode; any other label follows the system.
                // setDefaultNightMode applies to the whole app, not just this screen.
                when (selectedTheme) {
                    "Light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    "Dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
                // Picking an item saves it and closes the dialog. Cancel closes the dialog without
                // writing anything.
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showFontSizeDialog() {
        val sizes = arrayOf("Small", "Medium", "Large")
        val currentSize = binding.tvFontSizeValue.text.toString()
        // An unknown label falls back to index 1 ("Medium"), unlike the theme dialog, which falls
        // back to index 0.
        val currentIdx = sizes.indexOf(currentSize).let { if (it == -1) 1 else it }

        AlertDialog.Builder(this)
            .setTitle("Font size")
            .setSingleChoiceItems(sizes, currentIdx) { dialog, which ->
                val selectedSize = sizes[which]
                binding.tvFontSizeValue.text = selectedSize
                // Only the label is stored here. This screen does not apply a font size itself.
                getSharedPreferences("CalneTorPrefs", MODE_PRIVATE).edit().putString("font_size", selectedSize).apply()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's Up arrow acts like the back button, and returning true marks the
        // navigation as handled.
        onBackPressed()
        return true
    }
}
