/*
 * Shows how much storage and network traffic the app has used, and offers to clear its cache.
 * loadData measures the files and cache directories and reads this app's TrafficStats byte
 * counters on a background thread. It then posts the formatted text to the views on the UI thread.
 * After the user confirms in a dialog, clearAppCache deletes the cache directories and calls
 * loadData again so the figures refresh.
 */
package com.calnetor.activities

import android.net.TrafficStats
import android.os.Bundle
import android.text.format.Formatter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calnetor.databinding.ActivityStorageSettingsBinding
import java.io.File

class StorageSettingsActivity : BaseActivity() {

    private lateinit var binding: ActivityStorageSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        loadData()

        binding.btnClearCache.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Clear Cache")
                .setMessage("Are you sure you want to clear the app cache? This will free up storage but may slow down initial loading.")
                .setPositiveButton("Clear") { _, _ ->
                    clearAppCache()
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Storage and data"
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun loadData() {
        // Walking the directories can be slow, so it runs on a new thread each time loadData is
        // called.
        Thread {
            // 1. Storage Usage
            val internalFiles = filesDir
            val internalSize = getFolderSize(internalFiles)
            
            // Add cache size to total usage
            val cacheSize = getFolderSize(cacheDir)
            // The total counts filesDir and cacheDir only; externalCacheDir is not measured.
            val totalSize = internalSize + cacheSize
            val formattedstorage = Formatter.formatFileSize(this, totalSize)

            // 2. Network Usage
            val uid = android.os.Process.myUid()
            // TrafficStats reports bytes counted for this app's UID since the device booted.
            val rxBytes = TrafficStats.getUidRxBytes(uid)
            val txBytes = TrafficStats.getUidTxBytes(uid)
            
            // formatted strings
            val receivedStr = if (rxBytes != TrafficStats.UNSUPPORTED.toLong()) Formatter.formatFileSize(this, rxBytes) else "0 B"
            val sentStr = if (txBytes != TrafficStats.UNSUPPORTED.toLong()) Formatter.formatFileSize(this, txBytes) else "0 B"

            // Views may only be changed on the main thread, so the results are posted back to it.
            runOnUiThread {
                binding.tvStorageUsage.text = "$formattedstorage used"
                binding.tvNetworkUsage.text = "$sentStr sent \u2022 $receivedStr received"
            }
        }.start()
    }

    /**
     * Adds up file sizes recursively. A plain file returns its length. A directory that listFiles
     * cannot read (null) counts as 0, and a missing path also gives 0.
     */
    private fun getFolderSize(file: File): Long {
        var size = 0L
        if (file.isDirectory) {
            val files = file.listFiles()
            files?.forEach { child ->
                size += getFolderSize(child)
            }
        } else {
            size = file.length()
        }
        return size
    }

    private fun clearAppCache() {
        try {
            // deleteRecursively removes the cache directory itself as well as everything in it.
            cacheDir.deleteRecursively()
            externalCacheDir?.deleteRecursively()
            Toast.makeText(this, "Cache cleared successfully", Toast.LENGTH_SHORT).show()
            // Recomputes the figures so the storage line shows the size after deletion.
            loadData() // Reload storage and network stats
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to clear cache", Toast.LENGTH_SHORT).show()
        }
    }
}
