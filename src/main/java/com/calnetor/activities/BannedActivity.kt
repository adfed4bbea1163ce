/*
 * Shows a full-screen notice to a banned user, with the ban reason taken from the launching
 * intent. Offers two ways out: an email appeal pre-filled with the user's details, or a logout
 * that clears the task and returns to login. The back button is disabled, so leaving this screen
 * without logging out is not possible.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calnetor.databinding.ActivityBannedBinding
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager

class BannedActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBannedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBannedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Get ban details from intent
        val reason = intent.getStringExtra("reason") ?: "Your account has been suspended for violating our community guidelines."
        val userName = intent.getStringExtra("userName") ?: "Unknown"
        val username = intent.getStringExtra("username") ?: "N/A"
        val phoneNumber = intent.getStringExtra("phoneNumber") ?: "N/A"
        val email = intent.getStringExtra("email") ?: "N/A"
        val uid = intent.getStringExtra("uid") ?: ""

        // Set ban reason
        binding.tvBanReason.text = reason

        // Contact Support button
        binding.btnContactSupport.setOnClickListener {
            // ACTION_SEND with a chooser lets the user pick any app that accepts plain text. The
            // support address, subject and body arrive already filled in.
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@helpdesk.example"))
                putExtra(Intent.EXTRA_SUBJECT, "Account Suspension Appeal")
                
                val body = """
                    Hello Support,
                    
                    My account has been suspended and I would like to appeal this decision.
                    
                    User Details:
                    - Name: $userName
                    - Username: @$username
                    - Email: $email
                    - Phone: $phoneNumber
                """.trimIndent()
                
                putExtra(Intent.EXTRA_TEXT, body)
            }
            
            startActivity(Intent.createChooser(emailIntent, "Send Email"))
        }



        // Logout
        binding.tvLogout.setOnClickListener {
            // Clear 2FA verification state
            PreferenceManager.clear2FAVerification(this)
            
            // Sign out
            FirebaseUtils.getAuth().signOut()
            
            // Navigate to login
            val intent = Intent(this, LoginActivity::class.java)
            // Clearing the task removes this screen and any earlier activities, so back from login
            // cannot return to them.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * The empty override drops the back press instead of calling super, so this screen cannot be
     * dismissed with back.
     */
    override fun onBackPressed() {
        // Prevent going back to the app
        // Do nothing - user must explicitly logout
    }
}
