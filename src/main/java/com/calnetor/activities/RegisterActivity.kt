/*
 * Collects new-account details and either checks them and hands them to profile completion, or
 * signs the user in through Google and routes by their stored profile. The form path runs
 * validateInput, then registerUser, which queries Firestore for a duplicate phone and then a
 * duplicate email before opening CompleteProfileActivity with the raw form values. The Google path
 * signs out any cached account, launches the chooser, exchanges the ID token for a Firebase
 * credential, then reads users/{uid} to pick between the main screen and profile completion.
 * selectedCountryCode is shared state: onCreate and the country picker write it, and validation
 * and phone assembly read it. A progress bar is shown and hidden around each asynchronous step.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.databinding.ActivityRegisterBinding
import com.calnetor.models.User
import com.calnetor.utils.ContactsHelper
import com.calnetor.utils.CountryCodes
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.SecurityUtils
import com.calnetor.utils.safeSignIn

class RegisterActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or launcher callback can run, so every later use
     * sees it initialized.
     */
    private lateinit var binding: ActivityRegisterBinding
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Dial code that is prefixed to the typed number and that switches the 10–11 digit rules on
     * when it equals "+880"; onCreate replaces this initial value with the default country's code.
     */
    private var selectedCountryCode: String = "+880"

    companion object {
        private const val TAG = "RegisterActivity"
    }

    /**
     * Both launchers are created as fields because registerForActivityResult must be called before
     * the activity reaches STARTED. A cancel, or a result without a "dial_code" extra, keeps the
     * previous code.
     */
    private val countryPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val dialCode = result.data?.getStringExtra("dial_code")
            if (dialCode != null) {
                selectedCountryCode = dialCode
                binding.tvCountryCode.text = dialCode
                
                // When no country matches the returned dial code, a globe emoji is shown in place
                // of a flag.
                val country = CountryCodes.getCountryByDialCode(dialCode)
                binding.tvCountryFlag.text = country?.flag ?: "🌍"
            }
        }
    }

    /**
     * The spinner is hidden first because signInWithGoogle showed it before launching the chooser,
     * and it is shown again only when a token arrives. A null ID token ends the flow here with no
     * message.
     */
    private val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        hideProgress()
        // getResult throws ApiException when the user cancels or sign-in fails, and the status
        // code is shown in the toast.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            val account = task.getResult(ApiException::class.java)
            account.idToken?.let { idToken ->
                showProgress()
                firebaseAuthWithGoogle(idToken)
            }
        } catch (e: ApiException) {
            val code = e.statusCode
            Log.e(TAG, "Google Login Failed: $code")
            Toast.makeText(this, "Login Failed (Error $code)", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The Google client is built before the listeners are attached, so the Google button has a
        // client to use.
        setupGoogleSignIn()
        
        // Initialize with default country code
        val defaultCountry = CountryCodes.getDefaultCountry()
        // The two labels and selectedCountryCode are set from the same default so the UI and the
        // validation rules agree.
        binding.tvCountryCode.text = defaultCountry.dialCode
        binding.tvCountryFlag.text = defaultCountry.flag
        selectedCountryCode = defaultCountry.dialCode
        
        setupClickListeners()
    }

    private fun setupGoogleSignIn() {
        try {
            // requestIdToken with the web client ID is what makes account.idToken non-null for the
            // Firebase credential, and trim drops stray whitespace from the resource.
            val webClientId = getString(R.string.default_web_client_id).trim()
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .requestProfile()
                .build()
            googleSignInClient = GoogleSignIn.getClient(this, gso)
        } catch (e: Exception) {
            Log.e(TAG, "GSO Setup Error", e)
        }
    }

    /**
     * A single watcher is shared by all five fields, so typing in any one of them clears the error
     * shown on every field.
     */
    private fun setupClickListeners() {
        // Clear errors on text change
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etName.error = null
                binding.etPhone.error = null
                binding.etEmail.error = null
                binding.etPassword.error = null
                binding.etConfirmPassword.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        }

        binding.etName.addTextChangedListener(textWatcher)
        binding.etPhone.addTextChangedListener(textWatcher)
        binding.etEmail.addTextChangedListener(textWatcher)
        binding.etPassword.addTextChangedListener(textWatcher)
        binding.etConfirmPassword.addTextChangedListener(textWatcher)
        
        binding.countryCodeCard.setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            countryPickerLauncher.launch(intent)
        }
        
        // All five values are trimmed, passwords included, before validation. The country code is
        // concatenated with the raw typed text, so "+880" and "012-34567890" become
        // "+880012-34567890", and cleanup is left to normalizePhoneNumber.
        binding.btnRegister.setOnClickListener {
            val name = binding.etName.text.toString().trim()
            val phoneWithoutCode = binding.etPhone.text.toString().trim()
            val email = binding.etEmail.text.toString().trim()
            val password = binding.etPassword.text.toString().trim()
            val confirmPassword = binding.etConfirmPassword.text.toString().trim()

            if (validateInput(name, phoneWithoutCode, email, password, confirmPassword)) {
                val fullPhoneNumber = selectedCountryCode + phoneWithoutCode
                registerUser(name, fullPhoneNumber, email, password)
            }
        }

        binding.btnGoogle.setOnClickListener {
            signInWithGoogle()
        }

        // Closing this screen returns to whatever screen opened it.
        binding.tvLogin.setOnClickListener {
            finish()
        }
    }

    /**
     * Signing out first clears the cached Google account so the chooser appears every time. The
     * launch sits in a completion listener, so it runs after sign-out ends, whether sign-out
     * succeeded or not.
     */
    private fun signInWithGoogle() {
        googleSignInClient.signOut().addOnCompleteListener {
            showProgress()
            val signInIntent = googleSignInClient.signInIntent
            googleSignInLauncher.launch(signInIntent)
        }
    }

    /**
     * Only the ID token is passed; the access-token argument is null. A result with no user just
     * hides the spinner.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        FirebaseUtils.auth.safeSignIn(this, credential) { authResult ->
            val user = authResult.user
            if (user != null) {
                checkUserInFirestore(user)
            } else {
                hideProgress()
            }
        }
    }

    /**
     * Reads users/{uid}. A profile counts as complete only when both phoneNumber and username are
     * non-empty; a document with a username but an empty phone, or no document at all, leads to
     * profile completion.
     */
    private fun checkUserInFirestore(firebaseUser: FirebaseUser) {
        FirebaseUtils.firestore.collection("users")
            .document(firebaseUser.uid).get()
            .addOnSuccessListener { doc: DocumentSnapshot ->
                if (doc.exists()) {
                    val user = doc.toObject(User::class.java)
                    // If toObject returns null, the safe calls make both checks see null,
                    // isNullOrEmpty is true, and control takes the else branch.
                    if (!user?.phoneNumber.isNullOrEmpty() && !user?.username.isNullOrEmpty()) {
                        hideProgress()
                        Toast.makeText(this, "Welcome back!", Toast.LENGTH_SHORT).show()
                        navigateToMain()
                    } else {
                        navigateToCompleteProfile(firebaseUser)
                    }
                } else {
                    navigateToCompleteProfile(firebaseUser)
                }
            }
            .addOnFailureListener { e: Exception ->
                hideProgress()
                Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Used by the email form. No Firebase account exists yet at this point, so no uid is sent, and
     * the isNewEmailRegistration flag marks that case. This screen is not finished, so Back
     * returns to the filled form.
     */
    private fun navigateToCompleteProfileExtended(name: String, phone: String, email: String, password: String) {
        val intent = Intent(this, CompleteProfileActivity::class.java).apply {
            putExtra("displayName", name)
            putExtra("phone", phone)
            putExtra("email", email)
            putExtra("password", password)
            putExtra("isNewEmailRegistration", true)
        }
        startActivity(intent)
    }

    /**
     * Used by the Google path. email, displayName and photoUrl may be null and are passed as null
     * extras. Both callers omit prefilledPhone, so "phone" is null. finish removes this screen
     * from the back stack.
     */
    private fun navigateToCompleteProfile(user: FirebaseUser, prefilledPhone: String? = null) {
        hideProgress()
        val intent = Intent(this, CompleteProfileActivity::class.java).apply {
            putExtra("uid", user.uid)
            putExtra("email", user.email)
            putExtra("displayName", user.displayName)
            putExtra("photoUrl", user.photoUrl?.toString())
            putExtra("phone", prefilledPhone)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which sets the error on that one
     * field. With "+880", "0123456789" (10 digits starting with 0) is rejected, while
     * "01234567890" and "1234567890" pass. Other codes need only at least one digit.
     */
    private fun validateInput(name: String, phone: String, email: String, pass: String, confirm: String): Boolean {
        if (name.isEmpty()) {
            binding.etName.error = "Required"
            return false
        }
        if (name.length < 3) {
            binding.etName.error = "Name should be at least 3 characters"
            return false
        }
        if (phone.isEmpty()) {
            binding.etPhone.error = "Required"
            return false
        }
        // Only digits are counted, so "012-345 67890" counts as 11, and input such as "---" leaves
        // an empty string.
        val cleanPhone = phone.replace(Regex("[^\\d]"), "")
        
        // Bangladesh phone numbers must have 10 or 11 digits
        if (cleanPhone.isEmpty() || (selectedCountryCode == "+880" && cleanPhone.length < 10)) {
            binding.etPhone.error = "Phone number too short"
            Toast.makeText(this, "Phone number must be at least 10 digits", Toast.LENGTH_SHORT).show()
            return false
        }
        
        if (selectedCountryCode == "+880" && cleanPhone.length > 11) {
            binding.etPhone.error = "Phone number too long"
            Toast.makeText(this, "⚠️ Invalid phone number. Bangladesh numbers are 10-11 digits only", Toast.LENGTH_LONG).show()
            return false
        }
        
        // 11-digit numbers need a leading 0, 10-digit numbers must not have one
        if (selectedCountryCode == "+880" && cleanPhone.length == 11 && !cleanPhone.startsWith("0")) {
            binding.etPhone.error = "Invalid format"
            Toast.makeText(this, "11-digit numbers must start with 0", Toast.LENGTH_SHORT).show()
            return false
        }
        
        if (selectedCountryCode == "+880" && cleanPhone.length == 10 && cleanPhone.startsWith("0")) {
            binding.etPhone.error = "Incomplete number"
            Toast.makeText(this, "Number starting with 0 should be 11 digits", Toast.LENGTH_SHORT).show()
            return false
        }
        if (email.isEmpty()) {
            binding.etEmail.error = "Required"
            return false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.etEmail.error = "Invalid email"
            return false
        }
        
        // Password strength validation
        if (pass.length < 8) {
            binding.etPassword.error = "Password must be at least 8 characters"
            Toast.makeText(this, "Password must be at least 8 characters", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Check for uppercase letter
        if (!pass.matches(Regex(".*[A-Z].*"))) {
            binding.etPassword.error = "Must contain uppercase letter"
            Toast.makeText(this, "Password must contain at least one uppercase letter", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Check for lowercase letter
        if (!pass.matches(Regex(".*[a-z].*"))) {
            binding.etPassword.error = "Must contain lowercase letter"
            Toast.makeText(this, "Password must contain at least one lowercase letter", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Check for number
        if (!pass.matches(Regex(".*\\d.*"))) {
            binding.etPassword.error = "Must contain a number"
            Toast.makeText(this, "Password must contain at least one number", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Both values were trimmed by the caller, so they are compared after trimming.
        if (pass != confirm) {
            binding.etConfirmPassword.error = "Passwords do not match"
            return false
        }
        return true
    }

    /**
     * Runs the local pattern check, then two Firestore queries in sequence; the email query starts
     * only after the phone query returns no documents. Each outcome hides the spinner before it
     * shows its message or opens the next screen.
     */
    private fun registerUser(name: String, phone: String, email: String, pass: String) {
        showProgress()
        
        // Normalize phone number
        val normalizedPhone = ContactsHelper.normalizePhoneNumber(phone)
        getCurrentDeviceId()
        
        // Check for suspicious phone number patterns
        if (SecurityUtils.isSuspiciousPhoneNumber(normalizedPhone)) {
            hideProgress()
            binding.etPhone.error = "Invalid phone number pattern"
            Toast.makeText(this, "⚠️ This phone number appears to be invalid or suspicious", Toast.LENGTH_LONG).show()
            return
        }
        
        // Check phone number uniqueness
        FirebaseUtils.firestore.collection("users")
            .whereEqualTo("phoneNumber", normalizedPhone)
            .get()
            .addOnSuccessListener { phoneDocs ->
                if (phoneDocs.isEmpty) {
                    // Check email uniqueness
                    FirebaseUtils.firestore.collection("users")
                        .whereEqualTo("email", email)
                        .get()
                        .addOnSuccessListener { emailDocs ->
                            if (emailDocs.isEmpty) {
                                // All checks passed
                                hideProgress()
                                navigateToCompleteProfileExtended(name, normalizedPhone, email, pass)
                            } else {
                                hideProgress()
                                binding.etEmail.error = "This email is already registered"
                                Toast.makeText(this, "Email already exists", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .addOnFailureListener { e ->
                            hideProgress()
                            // Network exceptions get a connectivity message, and any other failure
                            // gets a generic retry message.
                            val errorMsg = when (e) {
                                is FirebaseNetworkException -> "Network error. Please check your internet connection."
                                else -> "Verification failed. Please try again."
                            }
                            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                } else {
                    hideProgress()
                    binding.etPhone.error = "This phone number is already registered"
                    Toast.makeText(this, "Phone number already exists", Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { e ->
                hideProgress()
                // Same mapping as the email query, with wording for the registration step.
                val errorMsg = when (e) {
                    is FirebaseNetworkException -> "Network error. Please check your internet connection."
                    else -> "Registration failed. Please try again."
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            }
    }
    
    /**
     * Returns the ANDROID_ID value from Settings.Secure through this activity's content resolver.
     */
    private fun getCurrentDeviceId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Only the spinner's visibility changes; the buttons stay enabled while work runs.
     */
    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * finishAffinity closes this activity and those below it in the task, so Back from the main
     * screen does not return to registration.
     */
    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finishAffinity()
    }
}
