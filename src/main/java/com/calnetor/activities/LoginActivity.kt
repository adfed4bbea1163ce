/*
 * Signs a user in with email and password, or with a Google account whose ID token is exchanged
 * for a Firebase credential, then routes them to the ban screen, profile completion, the account
 * switcher, PIN entry or the main screen. Both sign-in paths enforce a limit of three locally
 * saved accounts, record the device, save the account through AccountManager and create a session
 * before calling checkTwoStepAndNavigate. That method reads the user document again to apply the
 * ban flag and the two-step settings, and falls back to continueIfVerified when the read or the
 * two-step reset fails. showProgress and hideProgress bracket each asynchronous step.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.databinding.ActivityLoginBinding
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager
import com.calnetor.utils.safeSignIn

class LoginActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate; every view access in the class depends on onCreate having run first.
     */
    private lateinit var binding: ActivityLoginBinding
    /**
     * Assigned in setupGoogleSignIn, which onCreate calls before any path that can reach
     * signInWithGoogle, including the delayed auto-trigger.
     */
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            hideProgress()
            // Progress is hidden first, so a cancelled or failed Google flow leaves the login
            // button enabled again.
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult throws ApiException when the Google flow was cancelled or failed, and
                // its status code goes into the toast.
                val account = task.getResult(ApiException::class.java)
                // With no ID token, nothing further happens and the progress bar stays hidden.
                account.idToken?.let {
                    showProgress()
                    firebaseAuthWithGoogle(it)
                }
            } catch (e: ApiException) {
                Toast.makeText(
                    this,
                    "Google Sign-In failed: ${e.statusCode}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    /**
     * Order matters: binding and the Google client must exist before either the auto-login branch
     * or the intent extras can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupGoogleSignIn()

        // Auto-login if already authenticated
        if (FirebaseUtils.isUserLoggedIn()) {
            // A logged-in user skips the form entirely; a null id becomes "", which
            // checkTwoStepAndNavigate sends straight to the main screen.
            val currentUserId = FirebaseUtils.getCurrentUserId()
            checkTwoStepAndNavigate(currentUserId ?: "")
            return
        }

        // Listeners are attached only on the path that shows the form; continueIfVerified attaches
        // them later if the early auto-login path fails.
        setupClickListeners()

        // Check for auto-login extras
        val autoEmail = intent.getStringExtra("autoLoginEmail")
        // A saved account's password is read from the saved list, not carried in the intent
        val autoPassword = if (intent.getBooleanExtra("autoLoginSaved", false)) AccountManager.getAccounts(this).find { it.email == autoEmail }?.password else null
        // Only consulted when autoLoginEmail is non-empty; the Google trigger takes priority over
        // a saved password.
        val triggerGoogleSignIn = intent.getBooleanExtra("triggerGoogleSignIn", false)
        
        // Priority among extras: Google trigger, then saved password, then focusing the password
        // field; with no email, all extras are ignored.
        if (!autoEmail.isNullOrEmpty()) {
            binding.etEmail.setText(autoEmail)
            
            if (triggerGoogleSignIn) {
                // Trigger Google Sign-In automatically
                binding.root.postDelayed({
                    // Runs on the main thread about 500 ms after being posted from onCreate.
                    signInWithGoogle()
                }, 500)
            } else if (!autoPassword.isNullOrEmpty()) {
                binding.etPassword.setText(autoPassword)
                
                // Auto-trigger login after a small delay
                binding.root.postDelayed({
                    // Calls loginUser directly, bypassing validateInput, so the six-character
                    // minimum is not applied to a saved password.
                    loginUser(autoEmail, autoPassword)
                }, 500)
            } else {
                // Focus on password field if only email is provided
                binding.etPassword.requestFocus()
            }
        }
    }

    /**
     * The ID token request with the web client id is what gives the account an idToken; without it
     * the launcher callback receives no token and stops.
     */
    private fun setupGoogleSignIn() {
        val webClientId = getString(R.string.default_web_client_id)
        
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .requestProfile()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun setupClickListeners() {
        // Clear errors on text change
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etEmail.error = null
                binding.etPassword.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        }
        
        binding.etEmail.addTextChangedListener(textWatcher)
        binding.etPassword.addTextChangedListener(textWatcher)

        binding.btnLogin.setOnClickListener {
            val email = binding.etEmail.text.toString().trim()
            // Both values are trimmed before validation, so "  abc12 " becomes "abc12" (5 chars)
            // and fails the length check.
            val password = binding.etPassword.text.toString().trim()

            if (validateInput(email, password)) {
                loginUser(email, password)
            }
        }

        binding.btnGoogle.setOnClickListener {
            signInWithGoogle()
        }

        binding.tvRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        binding.tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun signInWithGoogle() {
        // Sign out of Google first, then launch the sign-in intent
        googleSignInClient.signOut().addOnCompleteListener {
            val signInIntent = googleSignInClient.signInIntent
            googleSignInLauncher.launch(signInIntent)
        }
    }

    private fun firebaseAuthWithGoogle(idToken: String) {
        // Only the ID token is used; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        
        // The callback receives the AuthResult; a result with no user only hides the progress bar.
        safeSignIn(FirebaseUtils.auth, this, credential) { authResult ->
            authResult.user?.let { user ->
                // Check if user exists in Firestore by UID
                checkUserInFirestore(user)
            } ?: run {
                hideProgress()
            }
        }
    }

    /**
     * Decides where a Google user goes: no document or an incomplete profile leads to profile
     * completion, a banned flag leads to BannedActivity, and otherwise the three-account limit
     * applies before the account is saved and the two-step check runs.
     */
    private fun checkUserInFirestore(firebaseUser: com.google.firebase.auth.FirebaseUser) {
        FirebaseUtils.firestore.collection("users").document(firebaseUser.uid).get()
            .addOnSuccessListener { document ->
                if (document.exists()) {
                    val user = document.toObject(com.calnetor.models.User::class.java)
                    if (user?.isBanned == true) {
                        hideProgress()
                        // The stored 2FA verification is cleared before sign-out, so a later login
                        // of this account must verify again.
                        PreferenceManager.clear2FAVerification(this)
                        FirebaseUtils.auth.signOut()
                        val intent = android.content.Intent(this, BannedActivity::class.java)
                        intent.putExtra("reason", user.banReason)
                        intent.putExtra("userName", user.displayName)
                        intent.putExtra("username", user.username)
                        intent.putExtra("email", user.email)
                        intent.putExtra("phoneNumber", user.phoneNumber)
                        intent.putExtra("uid", user.uid)
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return
                        // to this or any earlier screen.
                        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                        return@addOnSuccessListener
                    }
                    // Check if basic profile is complete (Phone + Username)
                    if (user?.phoneNumber.isNullOrEmpty() || user?.username.isNullOrEmpty()) {
                        navigateToCompleteProfile(firebaseUser)
                    } else {
                        // Check the limit of 3 saved accounts
                        val localAccounts = AccountManager.getAccounts(this)
                        // Accounts already saved pass regardless of count. With A, B and C saved,
                        // B proceeds, but a new account D is refused.
                        val isAlreadySaved = localAccounts.any { it.uid == firebaseUser.uid }
                        
                        if (!isAlreadySaved && localAccounts.size >= 3) {
                            // Signs out to revert the Firebase login, so the refused account is
                            // not left as the current user.
                            FirebaseUtils.auth.signOut()
                            hideProgress()
                            android.widget.Toast.makeText(this, "⚠️ Maximum 3 accounts reached. Please remove one.", android.widget.Toast.LENGTH_LONG).show()
                            val intent = Intent(this, AccountSwitchingActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                            return@addOnSuccessListener
                        }
                        // Update deviceId on login
                        FirebaseUtils.firestore.collection("users").document(firebaseUser.uid)
                            .update("deviceId", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
                        
                        // Save account to local manager for multi-account support
                        val account = com.calnetor.models.ManagedAccount(
                            uid = firebaseUser.uid,
                            email = firebaseUser.email ?: "",
                            password = "",
                            authProvider = "google.com"
                        )
                        // Google accounts are saved with an empty password and provider
                        // "google.com". An autoLoginSaved intent for such an account therefore
                        // finds an empty password and only focuses the password field, unless
                        // triggerGoogleSignIn is set.
                        AccountManager.saveAccount(this, account)
                        com.calnetor.utils.SessionManager.createSession(this, firebaseUser.uid)
                        FirebaseUtils.updateFCMToken()
                        
                        hideProgress()
                        // checkTwoStepAndNavigate shows the progress bar again while it reads the
                        // user document.
                        checkTwoStepAndNavigate(firebaseUser.uid)
                    }
                } else {
                    // A missing user document is treated the same as an incomplete profile.
                    navigateToCompleteProfile(firebaseUser)
                }
            }
            .addOnFailureListener {
                hideProgress()
                // Even on failure, try to go to app
                checkTwoStepAndNavigate(firebaseUser.uid)
            }
    }

    /**
     * The photo URL is passed as a string, or as null when the account has none. finish keeps this
     * login screen off the back stack.
     */
    private fun navigateToCompleteProfile(firebaseUser: com.google.firebase.auth.FirebaseUser) {
        hideProgress()
        val intent = Intent(this, CompleteProfileActivity::class.java).apply {
            putExtra("uid", firebaseUser.uid)
            putExtra("email", firebaseUser.email)
            putExtra("displayName", firebaseUser.displayName)
            putExtra("photoUrl", firebaseUser.photoUrl?.toString())
        }
        startActivity(intent)
        finish()
    }

    /**
     * Only the first failing field gets an error. The email is checked for emptiness only, not
     * format, and "abc12" (length 5) fails with "Min 6 chars".
     */
    private fun validateInput(email: String, password: String): Boolean {
        if (email.isEmpty()) {
            binding.etEmail.error = "Required"
            return false
        }
        if (password.length < 6) {
            binding.etPassword.error = "Min 6 chars"
            return false
        }
        return true
    }

    /**
     * Signs in with Firebase, applies the same three-account limit as the Google path, marks the
     * user online with the device id, then saves the session and the account before the two-step
     * check.
     */
    private fun loginUser(email: String, password: String) {
        showProgress()
        
        FirebaseUtils.auth.signInWithEmailAndPassword(email, password)
            .addOnSuccessListener { authResult ->
                authResult.user?.uid?.let { uid ->
                    // Check the limit of 3 saved accounts
                    val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                    val localAccounts = AccountManager.getAccounts(this)
                    // The rule matches the Google path: a uid already in the saved list is never
                    // refused by the limit.
                    val isAlreadySaved = localAccounts.any { it.uid == uid }
                    
                    if (!isAlreadySaved && localAccounts.size >= 3) {
                        FirebaseUtils.auth.signOut() // Revert the firebase-level login
                        hideProgress()
                        android.widget.Toast.makeText(this, "⚠️ Maximum 3 accounts reached. Please remove one.", android.widget.Toast.LENGTH_LONG).show()
                        val intent = Intent(this, AccountSwitchingActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                        return@addOnSuccessListener
                    }

                    // Mark the user online and record the device
                    val updates = hashMapOf<String, Any>(
                        "isOnline" to true,
                        "deviceId" to deviceId
                    )
                    
                    // addOnCompleteListener fires on success or failure, so the session, the FCM
                    // token and the saved account proceed even if the profile update fails.
                    FirebaseUtils.firestore.collection("users").document(uid).update(updates)
                        .addOnCompleteListener {
                            // Update session and set FCM token
                            com.calnetor.utils.SessionManager.createSession(this, uid)
                            FirebaseUtils.updateFCMToken()
                            // Save account locally with credentials for multi-account support
                            val account = com.calnetor.models.ManagedAccount(
                                uid = uid,
                                email = email,
                                password = password,
                                authProvider = "password"
                            )
                            // Stores the typed password with provider "password"; onCreate reads
                            // it back from this list when autoLoginSaved is set.
                            AccountManager.saveAccount(this, account)
                            hideProgress()
                            checkTwoStepAndNavigate(uid)
                        }
                }
            }
            .addOnFailureListener { e ->
                hideProgress()
                // Firebase exception types map to user-facing messages; any other type gets the
                // generic message.
                val errorMessage = when (e) {
                    is com.google.firebase.auth.FirebaseAuthInvalidCredentialsException -> {
                        "Incorrect email or password. Please check your credentials."
                    }
                    is com.google.firebase.auth.FirebaseAuthInvalidUserException -> {
                        "No account found with this email."
                    }
                    is com.google.firebase.FirebaseNetworkException -> {
                        "Network error. Please check your internet connection."
                    }
                    else -> {
                        "Unable to sign in. Please try again later."
                    }
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
            }
    }

    /**
     * Disabling the login button blocks a second submission while a request is running; the Google
     * button stays enabled.
     */
    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.btnLogin.isEnabled = false
    }

    private fun hideProgress() {
        binding.progressBar.visibility = View.GONE
        binding.btnLogin.isEnabled = true
    }

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finishAffinity closes this activity and those below it in the task, so Back from the
        // main screen does not return to login.
        finishAffinity()
    }

    /**
     * Reads the user document to apply the ban, a pending two-step reset, or PIN entry. An empty
     * uid skips the read and goes straight to the main screen.
     */
    private fun checkTwoStepAndNavigate(uid: String) {
        // Safety check to avoid empty UID crashes
        if (uid.isNullOrEmpty()) {
            navigateToMain()
            return
        }

        showProgress() // Ensure progress is shown while we check DB
        
        FirebaseUtils.firestore.collection("users").document(uid).get().addOnSuccessListener { doc ->
            hideProgress()
            
            // A missing document yields a null user, which falls through to the final branch and
            // the main screen.
            val user = doc.toObject(com.calnetor.models.User::class.java)
            
            // Ban check
            if (user?.isBanned == true) {
                PreferenceManager.clear2FAVerification(this)
                FirebaseUtils.auth.signOut()
                val intent = Intent(this, BannedActivity::class.java).apply {
                    putExtra("reason", user.banReason)
                    putExtra("userName", user.displayName)
                    putExtra("username", user.username)
                    putExtra("email", user.email)
                    putExtra("phoneNumber", user.phoneNumber)
                    putExtra("uid", user.uid)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                finish()
                return@addOnSuccessListener
            }

            // 2FA disable on next login check
            if (user?.disable2FAOnNextLogin == true) {
                // Clears every two-step field and the flag itself in one update, so the reset
                // happens only once. Success goes to the main screen without a PIN; failure falls
                // back to continueIfVerified.
                FirebaseUtils.firestore.collection("users").document(uid).update(
                    mapOf(
                        "isTwoStepEnabled" to false,
                        "isTotpEnabled" to false,
                        "twoStepPin" to "",
                        "totpSecret" to "",
                        "recoveryCodes" to emptyList<String>(),
                        "disable2FAOnNextLogin" to false
                    )
                ).addOnSuccessListener {
                    navigateToMain()
                }.addOnFailureListener {
                    continueIfVerified(uid)
                }
            } else if (user?.isTwoStepEnabled == true) {
                // Verification is stored per uid, so a device that verified one account must still
                // enter the PIN for another.
                if (PreferenceManager.is2FAVerified(this, uid)) {
                    navigateToMain()
                } else {
                    // Redirect to PIN entry
                    startActivity(Intent(this, EnterPinActivity::class.java))
                    // The PIN screen is started without extras; finishAffinity removes login and
                    // the activities below it from the task.
                    finishAffinity()
                }
            } else {
                navigateToMain()
            }
        }.addOnFailureListener {
            hideProgress()
            // If the document cannot be read, whether to proceed depends only on this device's
            // stored verification for the uid.
            continueIfVerified(uid)
        }
    }

    /**
     * Goes to the main screen only when this device already verified the uid. Otherwise it signs
     * out and attaches the form listeners, which the early auto-login path in onCreate never set
     * up.
     */
    private fun continueIfVerified(uid: String) {
        // Only continue if this device already completed verification for the account
        if (PreferenceManager.is2FAVerified(this, uid)) {
            navigateToMain()
        } else {
            FirebaseUtils.auth.signOut()
            setupClickListeners()
            Toast.makeText(
                this,
                "Unable to verify your account. Please try again.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
