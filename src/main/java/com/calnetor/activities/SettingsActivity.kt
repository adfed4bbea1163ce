/*
 * Drives the settings screen: it sets up the toolbar, keeps the header's name, status and photo in
 * step with the signed-in user's Firestore document, wires the bottom navigation, and attaches
 * click handlers that open the settings sub-screens. A bottom sheet lists the accounts held by
 * AccountManager. Switching account, adding an account and logging out each clear the stored 2FA
 * verification and sign out of Firebase before starting a login or account screen in a fresh task
 * and finishing this one. The snapshot listener registration is kept in a field and removed in
 * onDestroy.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.databinding.ActivitySettingsBinding
import com.calnetor.models.ManagedAccount
import com.calnetor.models.User
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager
import de.hdodenhof.circleimageview.CircleImageView

class SettingsActivity : BaseActivity() {
    
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Assigned only when a user id is present at load time and otherwise stays null, which is why
     * onDestroy removes it through a safe call.
     */
    private var userListener: ListenerRegistration? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All the setup helpers below read views from binding, so inflation must happen before any
        // of them runs.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupToolbar()
        loadUserProfile()
        setupBottomNavigation()
        setupClickListeners()
    }    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Settings"
    }    private fun loadUserProfile() {
        // With no signed-in user no listener is registered, and the header keeps whatever the
        // layout shows by default.
        val currentUserId = FirebaseUtils.currentUserId ?: return
        
        // Use real-time listener for automatic updates
        userListener = FirebaseUtils.firestore.collection("users")
            .document(currentUserId)
            .addSnapshotListener { document, error ->
                if (error != null) return@addSnapshotListener
                
                // Safety check: ensure activity is still valid
                if (isDestroyed || isFinishing) return@addSnapshotListener
                
                // If the document does not exist, toObject yields null and the views are left as
                // they were.
                val user = document?.toObject(User::class.java)
                user?.let {
                    // An empty display name falls back to the phone number, so a user who has only
                    // a phone number still gets a visible header name.
                    val displayName = it.displayName.ifEmpty { it.phoneNumber }
                    binding.tvSettingsName.text = displayName
                    
                    val status = it.status.ifEmpty { "Hey there! I'm using CalneTor" }
                    binding.tvSettingsStatus.text = status
                    
                    // When the URL is empty Glide is never called, so any image already in the
                    // view, or the layout default, stays in place.
                    if (it.profileImageUrl.isNotEmpty()) {
                        Glide.with(this)
                            .load(it.profileImageUrl)
                            .placeholder(R.drawable.ic_person)
                            .circleCrop()
                            .into(binding.ivSettingsProfile)
                    }
                }
            }    }
    
    private fun setupClickListeners() {
        // QR Code button - navigate to QR code screen
        binding.ivQrCode.setOnClickListener {
            startActivity(Intent(this, QRCodeActivity::class.java))
        }
        
        // Account Switcher
        binding.ivAccountSwitcher.setOnClickListener {
            showAccountSwitcher()
        }
        
        // Profile settings - navigate to profile
        binding.layoutProfileSettings.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        
        // Settings options - navigate to respective screens
        binding.layoutAccount.setOnClickListener {
            startActivity(Intent(this, AccountSettingsActivity::class.java))
        }
        
        binding.layoutPrivacy.setOnClickListener {
            startActivity(Intent(this, PrivacySettingsActivity::class.java))
        }
        
        binding.layoutChats.setOnClickListener {
            startActivity(Intent(this, ChatSettingsActivity::class.java))
        }        
        binding.layoutNotifications.setOnClickListener {
            startActivity(Intent(this, NotificationsSettingsActivity::class.java))
        }
        
        binding.layoutStorage.setOnClickListener {
            startActivity(Intent(this, StorageSettingsActivity::class.java))
        }        
        binding.layoutHelp.setOnClickListener {
            startActivity(Intent(this, HelpActivity::class.java))
        }
        
        binding.layoutInvite.setOnClickListener {
            inviteFriend()
        }
        
        binding.layoutLogout.setOnClickListener {
            logout()
        }
    }
    
    private fun inviteFriend() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The link is built from packageName at run time, so it names whichever application id
            // is actually installed.
            val shareMessage = "Hey! Let's chat on CalneTor. It's a fast, simple and secure app we can use to message and call each other for free. Download it here: https://play.google.com/store/apps/details?id=$packageName"
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
        }

        // Wrapping the intent in a chooser shows the app picker each time instead of using a
        // remembered default.
        val shareIntent = Intent.createChooser(sendIntent, "Invite via")
        startActivity(shareIntent)
    }
    
    private fun showAccountSwitcher() {
        val bottomSheet = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_accounts, null)
        
        val accountsContainer = view.findViewById<LinearLayout>(R.id.accountsContainer)
        val btnAddAccount = view.findViewById<LinearLayout>(R.id.btnAddAccount)
        
        val accounts = AccountManager.getAccounts(this)
        // May be null; then no row is marked as selected, and every row can be switched to or
        // removed.
        val currentUid = FirebaseUtils.currentUserId
        
        for (account in accounts) {
            // Inflated with attachToRoot false so the container's layout params apply; the row is
            // added explicitly further down.
            val accountView = LayoutInflater.from(this).inflate(R.layout.item_managed_account, accountsContainer, false)
            
            val ivProfile = accountView.findViewById<CircleImageView>(R.id.ivAccountProfile)
            val tvName = accountView.findViewById<TextView>(R.id.tvAccountName)
            val ivSelected = accountView.findViewById<ImageView>(R.id.ivSelected)
            
            tvName.text = account.displayName
            
            if (account.profileImageUrl.isNotEmpty()) {
                Glide.with(this).load(account.profileImageUrl).into(ivProfile)
            }
            
            // The check mark appears only on the row whose uid equals the signed-in user's uid.
            ivSelected.visibility = if (account.uid == currentUid) View.VISIBLE else View.GONE
            
            accountView.setOnClickListener {
                // Tapping the account that is already active does nothing but close the sheet.
                if (account.uid != currentUid) {
                    switchAccount(account)
                }
                bottomSheet.dismiss()
            }
            
            // Add long-press to remove account from management list
            accountView.setOnLongClickListener {
                if (account.uid != currentUid) { // Can't remove current account
                    showRemoveAccountDialog(account, bottomSheet)
                }
                // Returns true even when nothing happens, so the long press is consumed and no
                // click follows it.
                true
            }
            
            accountsContainer.addView(accountView)
        }
        
        btnAddAccount.setOnClickListener {
            // The sheet is dismissed before addNewAccount, because that method finishes this
            // activity.
            bottomSheet.dismiss()
            addNewAccount()
        }
        
        bottomSheet.setContentView(view)
        bottomSheet.show()
    }
    
    private fun switchAccount(account: ManagedAccount) {
        // Clear 2FA status and sign out current user
        PreferenceManager.clear2FAVerification(this)
        // Sign-out runs before the login screen starts, so it opens with no authenticated user.
        FirebaseUtils.auth.signOut()
        
        // Navigate to login with the selected email
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.putExtra("autoLoginEmail", account.email)
        // A password account asks for automatic login only if a saved password exists; a
        // google.com account asks the login screen to start Google sign-in; any other provider
        // passes just the email.
        if (account.authProvider == "password" && account.password.isNotEmpty()) {
            loginIntent.putExtra("autoLoginSaved", true)
        } else if (account.authProvider == "google.com") {
            loginIntent.putExtra("triggerGoogleSignIn", true)
        }
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot return to
        // screens of the user who was signed out.
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(loginIntent)
        finish()
    }
    
    private fun showRemoveAccountDialog(account: ManagedAccount, bottomSheet: BottomSheetDialog) {
        // Confirmation runs on top of the still-open bottom sheet, which is passed in so it can be
        // closed after removal.
        AlertDialog.Builder(this)
            .setTitle("Remove Account")
            .setMessage("Remove ${account.displayName} (${account.email}) from managed accounts?\n\nNote: This only removes the account from this list. The account data will remain on Firebase.")
            .setPositiveButton("Remove") { dialog, _ ->
                AccountManager.removeAccount(this, account.uid)
                Toast.makeText(this, "Account removed from list", Toast.LENGTH_SHORT).show()
                // The sheet is closed instead of rebuilt; opening it again reads the updated list
                // from AccountManager.
                bottomSheet.dismiss()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
    
    private fun addNewAccount() {
        // Clear 2FA status and sign out current user
        PreferenceManager.clear2FAVerification(this)
        FirebaseUtils.auth.signOut()
        
        // Navigate to login to add a new account
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(loginIntent)
        finish()
    }

    private fun logout() {
        // Clear 2FA verification status
        PreferenceManager.clear2FAVerification(this)
        
        // Signing out happens after the 2FA flag is cleared, matching the order used when
        // switching or adding an account.
        FirebaseUtils.auth.signOut()
        
        // Navigate to AccountSwitchingActivity to allow re-login or account switching
        val intent = Intent(this, AccountSwitchingActivity::class.java)
        // The cleared task leaves AccountSwitchingActivity as the only screen, so Back cannot
        // reach the signed-in UI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()    }    
    
    override fun onSupportNavigateUp(): Boolean {
        // Up in the toolbar uses the same route as the system back action, always landing on
        // MainActivity.
        handleBackPressed()
        return true
    }
    
    private fun handleBackPressed() {
        // Always go back to MainActivity (HOME) for main bottom navigation tabs
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities above
        // it rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        // Passing zero for both animations makes the change look like a tab switch rather than a
        // screen transition.
        overridePendingTransition(0, 0)
        finish()
    }
    
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The system back action is sent through the same MainActivity route as toolbar Up.
        handleBackPressed()
        super.onBackPressed()
    }
    
    override fun onResume() {
        // The settings tab is reselected on every resume, because tab handlers leave this activity
        // alive and another tab may have been highlighted when the user comes back.
        super.onResume()
        // Reset bottom navigation state
        binding.bottomNavigation.setSelectedItemId(R.id.nav_settings)
    }      
    
    private fun setupBottomNavigation() {
        // Returning true lets the view highlight the tapped item; false for unknown ids leaves the
        // current selection unchanged.
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_status -> {
                    val intent = Intent(this, StatusActivity::class.java)
                    // REORDER_TO_FRONT brings an existing StatusActivity forward instead of
                    // creating a duplicate; this screen is not finished and stays in the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                R.id.nav_calls -> {
                    val intent = Intent(this, CallHistoryActivity::class.java)
                    // Same reuse rule as the status tab, applied to the call history screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    true
                }
                // Returning true keeps the settings item highlighted without starting anything.
                R.id.nav_settings -> {
                    // Already on settings
                    true
                }
                else -> false
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Removing the registration stops Firestore from delivering snapshots to a callback that
        // refers to this destroyed activity's binding.
        userListener?.remove()
    }
}
