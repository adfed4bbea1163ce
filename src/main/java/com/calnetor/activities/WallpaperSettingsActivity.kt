/*
 * Lets the user pick a gallery image as the chat wallpaper. The image is copied to
 * filesDir/chat_wallpaper.jpg, and that file's absolute path is stored in the "CalneTorPrefs"
 * preferences under "chat_wallpaper_uri". On open, a stored path is previewed. Reset removes the
 * key and shows the bg_whatsapp_doodle drawable. The picker round trip uses startActivityForResult
 * with a request code that onActivityResult matches before it copies anything.
 */
package com.calnetor.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ActivityWallpaperSettingsBinding

class WallpaperSettingsActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityWallpaperSettingsBinding
    /**
     * Sent with the picker intent; onActivityResult ignores results that carry any other code.
     */
    private val PICK_IMAGE_REQUEST = 102
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWallpaperSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupToolbar()
        loadCurrentWallpaper()
        setupClickListeners()
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Custom Wallpaper"
    }
    
    private fun loadCurrentWallpaper() {
        val sharedPrefs = getSharedPreferences("CalneTorPrefs", MODE_PRIVATE)
        // Holds a plain file path written by onActivityResult, not a content URI, which is why it
        // is wrapped with Uri.fromFile; it is null before the first pick and after a reset, and
        // then the preview keeps its layout default.
        val wallpaperUriString = sharedPrefs.getString("chat_wallpaper_uri", null)
        
        if (wallpaperUriString != null) {
            Glide.with(this)
                .load(Uri.fromFile(java.io.File(wallpaperUriString)))
                .into(binding.ivWallpaperPreview)
        }
    }
    
    private fun setupClickListeners() {
        binding.btnChangeWallpaper.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, PICK_IMAGE_REQUEST)
        }
        
        binding.btnResetWallpaper.setOnClickListener {
            // Reset to default doodle pattern
            val sharedPrefs = getSharedPreferences("CalneTorPrefs", MODE_PRIVATE)
            // With the key gone, loadCurrentWallpaper skips loading next time; the copied file
            // stays on disk.
            sharedPrefs.edit().remove("chat_wallpaper_uri").apply()
            
            binding.ivWallpaperPreview.setImageResource(R.drawable.bg_whatsapp_doodle)
            Toast.makeText(this, "Wallpaper reset to default", Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                try {
                    // Copy image to internal storage
                    val inputStream = contentResolver.openInputStream(uri)
                    // A fixed name means each new pick overwrites the previous copy, so the saved
                    // path never changes.
                    val file = java.io.File(filesDir, "chat_wallpaper.jpg")
                    val outputStream = java.io.FileOutputStream(file)

                    inputStream?.copyTo(outputStream)
                    inputStream?.close()
                    outputStream.close()

                    // Save the path to SharedPreferences
                    val sharedPrefs = getSharedPreferences("CalneTorPrefs", MODE_PRIVATE)
                    // apply writes asynchronously; the preview below loads from the file itself
                    // rather than from the stored path.
                    sharedPrefs.edit()
                        .putString("chat_wallpaper_uri", file.absolutePath)
                        .apply()

                    Glide.with(this@WallpaperSettingsActivity)
                        .load(file)
                        .into(binding.ivWallpaperPreview)

                    Toast.makeText(this, "Wallpaper updated!", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Failed to save wallpaper", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar Up arrow behave like the Back key.
        onBackPressed()
        return true
    }
}
