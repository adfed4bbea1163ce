/*
 * Lets the user pick a saved account from AccountManager, remove one, or go on to log into another
 * account or register a new one. The accounts list is refilled on create and on every resume, and
 * the adapter's two callbacks route taps to login or removal. Google accounts and accounts with no
 * stored password go to LoginActivity with the email as an extra. Other accounts sign in with
 * Firebase directly, mark the user online with this device's ID, create a session and restart
 * MainActivity as a fresh task.
 */
package com.calnetor.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnetor.MainActivity
import com.calnetor.adapters.SavedAccountsAdapter
import com.calnetor.databinding.ActivityAccountSwitchingBinding
import com.calnetor.models.ManagedAccount
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SessionManager

class AccountSwitchingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAccountSwitchingBinding
    private lateinit var adapter: SavedAccountsAdapter
    /**
     * Passed to the adapter at construction and refilled in place by loadAccounts; the val
     * reference itself never changes.
     */
    private val accounts = mutableListOf<ManagedAccount>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountSwitchingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupRecyclerView()
        setupClickListeners()
        // setupRecyclerView must run before loadAccounts, which calls updateList on the lateinit
        // adapter. Since onResume also loads, the list is loaded twice on first start.
        loadAccounts()
    }

    override fun onResume() {
        super.onResume()
        loadAccounts()
    }

    private fun setupRecyclerView() {
        adapter = SavedAccountsAdapter(
            accounts,
            { account ->
                loginWithSavedAccount(account)
            },
            { account ->
                removeAccount(account)
            }
        )
        binding.rvSavedAccounts.layoutManager = LinearLayoutManager(this)
        binding.rvSavedAccounts.adapter = adapter
    }

    private fun setupClickListeners() {
        binding.btnLogIntoAnother.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }

        binding.btnCreateNewAccount.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
        }
    }

    private fun loadAccounts() {
        accounts.clear()
        accounts.addAll(AccountManager.getAccounts(this))
        adapter.updateList(accounts)
    }

    /**
     * The session is ended first, and Firebase signs out if this is the signed-in user. Only then
     * is the account dropped from AccountManager, and the list reloads so the adapter no longer
     * shows it.
     */
    private fun removeAccount(account: ManagedAccount) {
        // Terminate the account's session
        SessionManager.terminateSession(this, account.uid)
        
        // Log out from Firebase if the removed account is currently logged in
        if (FirebaseUtils.currentUserId == account.uid) {
            FirebaseUtils.auth.signOut()
        }
        
        AccountManager.removeAccount(this, account.uid)
        
        loadAccounts()
        Toast.makeText(this, "Account removed and logged out", Toast.LENGTH_SHORT).show()
    }

    private fun loginWithSavedAccount(account: ManagedAccount) {
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        // Google accounts go through the sign-in flow on the login screen
        if (account.authProvider == "google.com") {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("autoLoginEmail", account.email)
            intent.putExtra("triggerGoogleSignIn", true)
            startActivity(intent)
        } else {
            // Non-Google accounts with a stored password sign in directly, while an empty password
            // opens LoginActivity with the email prefilled.
            if (account.password.isNotEmpty()) {
                loginWithEmailPassword(account)
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("autoLoginEmail", account.email)
                startActivity(intent)
            }
        }
    }

    private fun loginWithEmailPassword(account: ManagedAccount) {
        val pd = ProgressDialog(this)
        pd.setMessage("Logging in...")
        pd.setCancelable(false)
        pd.show()

        FirebaseUtils.auth.signInWithEmailAndPassword(account.email, account.password)
            .addOnSuccessListener { authResult ->
                pd.dismiss()
                // The dialog is dismissed before this check, so a result with no user returns
                // silently without leaving the dialog on screen.
                val uid = authResult.user?.uid ?: return@addOnSuccessListener

                val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val updates = hashMapOf<String, Any>(
                    "isOnline" to true,
                    "deviceId" to deviceId
                )

                FirebaseUtils.firestore.collection("users").document(uid).update(updates)
                    .addOnCompleteListener {
                        SessionManager.createSession(this, uid)
                        val intent = Intent(this, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK clears the existing task, so pressing back from
                        // MainActivity cannot return to this switcher.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
            }
            .addOnFailureListener { e ->
                pd.dismiss()
                Toast.makeText(this, "Login failed: ${e.message}", Toast.LENGTH_SHORT).show()
                
                // If autologin fails, fallback to manual login
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("autoLoginEmail", account.email)
                startActivity(intent)
            }
    }
}
