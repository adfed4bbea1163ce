/*
 * Shows the account settings menu, where each row of the inflated layout opens its own screen
 * through an explicit intent. The toolbar's up arrow behaves like the back button. Creation goes
 * through BaseActivity's onCreate before the binding is built and the listeners are attached.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import com.calnetor.databinding.ActivityAccountSettingsBinding

class AccountSettingsActivity : BaseActivity() {

    private lateinit var binding: ActivityAccountSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before setupToolbar and setupClickListeners run, because
        // both read views from it, and reading a lateinit field before assignment throws.
        binding = ActivityAccountSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Account"
    }

    private fun setupClickListeners() {
        binding.layoutSecurity.setOnClickListener {
            startActivity(Intent(this, SecurityNotificationsActivity::class.java))
        }

        binding.layoutTwoStep.setOnClickListener {
            startActivity(Intent(this, TwoStepVerificationActivity::class.java))
        }

        binding.layoutChangePassword.setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }

        binding.layoutChangeNumber.setOnClickListener {
            startActivity(Intent(this, ChangeNumberActivity::class.java))
        }

        binding.layoutActiveSessions.setOnClickListener {
            startActivity(Intent(this, ActiveSessionsActivity::class.java))
        }

        binding.layoutRequestInfo.setOnClickListener {
            startActivity(Intent(this, RequestAccountInfoActivity::class.java))
        }

        binding.layoutDeleteAccount.setOnClickListener {
            startActivity(Intent(this, DeleteAccountActivity::class.java))
        }
    }

    /**
     * Up is routed to onBackPressed, so it returns to whichever screen started this one rather
     * than to a declared parent. Returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
