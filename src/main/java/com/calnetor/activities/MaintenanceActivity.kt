/*
 * A holding screen whose only action is Retry. Retry reads system/config once from Firestore and
 * either keeps the user here with a toast or restarts the app at AppStartActivity in a fresh task.
 * The button is disabled while each read is in flight and both listeners enable it again, so taps
 * cannot stack up requests.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.calnetor.databinding.ActivityMaintenanceBinding
import com.calnetor.utils.FirebaseUtils

/**
 * Shown by BaseActivity while system/config.maintenanceMode is on. The message is the layout's;
 * Retry reads the config again and restarts the app once maintenance is over.
 */
class MaintenanceActivity : BaseActivity() {

    private lateinit var binding: ActivityMaintenanceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMaintenanceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnRetry.setOnClickListener { checkMaintenance() }
    }

    private fun checkMaintenance() {
        binding.btnRetry.isEnabled = false
        FirebaseUtils.firestore.collection("system").document("config")
            .get()
            .addOnSuccessListener { doc ->
                binding.btnRetry.isEnabled = true
                // A missing config document, or a missing or null maintenanceMode field, counts as
                // maintenance being over.
                val maintenanceMode = doc.exists() && (doc.getBoolean("maintenanceMode") ?: false)
                if (maintenanceMode) {
                    Toast.makeText(this, "Still under maintenance. Please try again later.", Toast.LENGTH_SHORT).show()
                } else {
                    // The task was cleared on the way here, so the app starts over from its entry.
                    val intent = Intent(this, AppStartActivity::class.java)
                    // NEW_TASK with CLEAR_TASK empties the task, this screen included, before
                    // AppStartActivity starts in it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
            }
            .addOnFailureListener {
                binding.btnRetry.isEnabled = true
                Toast.makeText(this, "Could not check the service status. Check your connection.", Toast.LENGTH_SHORT).show()
            }
    }
}
