/*
 * Connects a Google account that has the Drive app-data scope, then backs up and restores the
 * user's data as one JSON file named calnetor_backup.json. The account comes either from the
 * cached sign-in checked in onStart or from signInLauncher. Both paths build driveServiceHelper,
 * switch the screen to connected through updateUI and query Drive for an existing backup.
 * driveServiceHelper also serves as the connection state: while it is null the connect button
 * signs in, and otherwise it signs out. Backup and restore block on Drive tasks with Tasks.await
 * inside IO coroutines and return to the Main dispatcher for every view change.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.calnetor.databinding.ActivityBackupBinding
import com.calnetor.utils.BackupManager
import com.calnetor.utils.DriveServiceHelper
import com.calnetor.utils.FirebaseUtils
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackupActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener or lifecycle callback reads it.
     */
    internal lateinit var binding: ActivityBackupBinding
    private val backupManager: BackupManager = BackupManager()
    
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Non-null exactly while the screen counts as connected; the connect button branches on it and
     * sign-out resets it to null.
     */
    private var driveServiceHelper: DriveServiceHelper? = null

    /**
     * Registered as a field initializer, because AndroidX requires registration before the
     * activity is started. A result other than RESULT_OK, such as a cancelled chooser, leaves the
     * screen unchanged.
     */
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult throws ApiException when sign-in did not succeed; the catch below
                // handles it and any other exception by resetting to disconnected.
                val account = task.getResult(ApiException::class.java)
                initializeDriveHelper(account)
                updateUI(true, account.email)
                checkForExistingBackups()
            } catch (e: Exception) {
                Toast.makeText(this, "Sign in failed: ${e.message}", Toast.LENGTH_SHORT).show()
                updateUI(false, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pads only the bottom, by the system bar height, and returns the insets unconsumed so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, 0, 0, systemBars.bottom)
            insets
        }

        setupToolbar()
        setupGoogleSignIn()
        setupClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // Check if user is already signed in
        val account = GoogleSignIn.getLastSignedInAccount(this)
        // Runs on every start, so returning to the screen refreshes the backup status. An account
        // that lacks the app-data scope leaves the screen disconnected until the user taps
        // connect.
        if (account != null && GoogleSignIn.hasPermissions(account, Scope(DriveScopes.DRIVE_APPDATA))) {
             initializeDriveHelper(account)
             updateUI(true, account.email)
             checkForExistingBackups()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Chat Backup"
    }

    private fun setupGoogleSignIn() {
        // Requests the same DRIVE_APPDATA scope that onStart checks and the credential in
        // initializeDriveHelper uses; the requested email is shown in the status text.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(DriveScopes.DRIVE_APPDATA))
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, signInOptions)
    }

    private fun initializeDriveHelper(account: GoogleSignInAccount) {
        val credential = GoogleAccountCredential.usingOAuth2(
            this, Collections.singleton(DriveScopes.DRIVE_APPDATA)
        )
        // Binds the credential to the Android account from sign-in, so Drive calls are authorised
        // as that user.
        credential.selectedAccount = account.account

        val googleDriveService = Drive.Builder(
            AndroidHttp.newCompatibleTransport(),
            GsonFactory(),
            credential
        )
            .setApplicationName("CalneTor")
            .setRootUrl(DriveServiceHelper.rootUrl)
            .build()

        driveServiceHelper = DriveServiceHelper(googleDriveService)
    }

    private fun setupClickListeners() {
        binding.btnConnectDrive.setOnClickListener {
            if (driveServiceHelper == null) {
                // If the client was never created, the click does nothing.
                signInLauncher.launch(googleSignInClient?.signInIntent ?: return@setOnClickListener)
            } else {
                // State is cleared only when signOut succeeds; if it fails, the screen stays
                // connected with the old helper.
                googleSignInClient?.signOut()?.addOnSuccessListener {
                    driveServiceHelper = null
                    updateUI(false, null)
                }
            }
        }

        binding.btnBackup.setOnClickListener { performBackup() }
        binding.btnRestore.setOnClickListener { performRestore() }
    }

    /**
     * The connected branch enables restore unconditionally, and the checkForExistingBackups call
     * that follows on each connect path then disables it when no backup exists.
     */
    private fun updateUI(isConnected: Boolean, email: String?) {
        if (isConnected) {
            binding.tvAccountStatus.text = "Connected: $email"
            binding.btnConnectDrive.text = "Disconnect"
            binding.btnBackup.isEnabled = true
            binding.btnRestore.isEnabled = true
        } else {
            binding.tvAccountStatus.text = "Not connected"
            binding.btnConnectDrive.text = "Connect Account"
            binding.btnBackup.isEnabled = false
            binding.btnRestore.isEnabled = false
            binding.tvLastBackup.text = "Last Backup: Unknown"
        }
    }
    
    internal fun checkForExistingBackups() {
        binding.layoutProgress.visibility = View.VISIBLE
        binding.tvProgressStatus.text = "Checking for backups..."
        driveServiceHelper?.queryFiles()
            ?.addOnSuccessListener { fileList: List<File> ->
                binding.layoutProgress.visibility = View.GONE
                // Matches the exact file name and takes the first hit; performBackup deletes the
                // old copy after uploading, so normally only one exists.
                val backupFile = fileList.firstOrNull { it.name == "calnetor_backup.json" }
                if (backupFile != null) {
                    // Shown in the string form of the Drive timestamp, without formatting.
                    val date = backupFile.createdTime
                    binding.tvLastBackup.text = "Last Backup: $date"
                    binding.btnRestore.isEnabled = true
                } else {
                    binding.tvLastBackup.text = "Last Backup: Never"
                    binding.btnRestore.isEnabled = false
                }
            }
            ?.addOnFailureListener { e ->
                binding.layoutProgress.visibility = View.GONE
                e.printStackTrace()
                Toast.makeText(this, "Failed to check backups: ${e.message}", Toast.LENGTH_LONG).show()
            }
    }

    private fun performBackup() {
        // With no signed-in Firebase user the tap is ignored silently, before any view changes.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        binding.layoutProgress.visibility = View.VISIBLE
        binding.tvProgressStatus.text = "Creating backup..."
        binding.btnBackup.isEnabled = false
        binding.btnRestore.isEnabled = false

        // Drive and backup work runs on IO threads, and every view update below is wrapped in
        // withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 1. Generate Backup
                val jsonContent = backupManager.createBackup(userId)
                
                withContext(Dispatchers.Main) {
                    binding.tvProgressStatus.text = "Uploading to Drive..."
                }

                // 2. Check for an existing backup file
                val fileList = Tasks.await(driveServiceHelper?.queryFiles()!!)
                val existingFile = fileList.firstOrNull { it.name == "calnetor_backup.json" }

                // 3. Upload
                Tasks.await(driveServiceHelper?.createFile("calnetor_backup.json", jsonContent)!!)

                // The old backup is deleted only once the new one is stored, which leaves one file
                // with this name for the firstOrNull lookups in checkForExistingBackups and performRestore.
                if (existingFile != null) {
                   Tasks.await(driveServiceHelper?.deleteFile(existingFile.id)!!)
                }

                withContext(Dispatchers.Main) {
                    binding.layoutProgress.visibility = View.GONE
                    Toast.makeText(this@BackupActivity, "Backup successful!", Toast.LENGTH_LONG).show()
                    // On success only btnBackup is re-enabled here; btnRestore is set by the
                    // asynchronous refresh according to whether the backup is found.
                    checkForExistingBackups() // Refresh status
                    binding.btnBackup.isEnabled = true
                }

            } catch (e: Exception) {
                // Any failure re-enables both buttons, even if no backup exists yet.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    binding.layoutProgress.visibility = View.GONE
                    Toast.makeText(this@BackupActivity, "Backup failed: ${e.message}", Toast.LENGTH_LONG).show()
                    binding.btnBackup.isEnabled = true
                    binding.btnRestore.isEnabled = true
                }
            }
        }
    }

    private fun performRestore() {
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        binding.layoutProgress.visibility = View.VISIBLE
        binding.tvProgressStatus.text = "Downloading backup..."
        binding.btnBackup.isEnabled = false
        binding.btnRestore.isEnabled = false

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 1. Find File
                val fileList = Tasks.await(driveServiceHelper?.queryFiles()!!)
                // Throws when no file matches, so the toast reads "Restore failed: No backup
                // found".
                val backupFile = fileList.find { it.name == "calnetor_backup.json" } ?: throw Exception("No backup found")

                // 2. Download
                val jsonContent = Tasks.await(driveServiceHelper?.readFile(backupFile.id)!!)

                withContext(Dispatchers.Main) {
                    binding.tvProgressStatus.text = "Restoring data..."
                }

                // 3. Restore
                backupManager.restoreBackup(jsonContent, userId)

                withContext(Dispatchers.Main) {
                    binding.layoutProgress.visibility = View.GONE
                    Toast.makeText(this@BackupActivity, "Restore successful!", Toast.LENGTH_LONG).show()
                    binding.btnBackup.isEnabled = true
                    binding.btnRestore.isEnabled = true
                }

            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    binding.layoutProgress.visibility = View.GONE
                    Toast.makeText(this@BackupActivity, "Restore failed: ${e.message}", Toast.LENGTH_LONG).show()
                    binding.btnBackup.isEnabled = true
                    binding.btnRestore.isEnabled = true
                }
            }
        }
    }

    /**
     * Treats the toolbar up arrow enabled in setupToolbar like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
