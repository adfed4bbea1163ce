/*
 * Keeps app-lock settings (enable flag, PIN hash, biometric flag, timeout, wrong-attempt count,
 * lockout end, security question) in a SharedPreferences file chosen per signed-in user, and
 * decides when the lock screen must appear. In-memory session flags, updated by onActivityStarted,
 * onActivityStopped and the unlock calls, combine with the stored pause time and timeout in
 * shouldShowLockScreen. PIN and answer checks both go through matches, which accepts
 * colon-separated salted hashes as well as bare SHA-256 hex. backupToCloud and restoreFromCloud
 * copy these settings to and from the appLockSettings field of the user's Firestore document.
 */
package com.calnetor.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.biometric.BiometricManager
import java.security.MessageDigest

object AppLockManager {

    // Session state shared across activities
    @Volatile
    private var activeActivityCount = 0

    /**
     * Set only when the count reaches zero; cleared by setLastUnlockTime and setLocked(false).
     */
    @Volatile
    private var wasInBackground = false

    /**
     * Starts true in each new process, so the first check after launch locks; cleared on unlock or
     * when the lock is disabled.
     */
    @Volatile
    private var isFirstLaunch = true

    /**
     * The file is resolved anew on every call from the current uid, so after a sign-in change the
     * same call reads another file, e.g. uid "abc" gives AppLockPrefs_abc and no user gives
     * AppLockPrefs_Guest.
     */
    private fun getPrefs(context: Context): SharedPreferences {
        val uid = FirebaseUtils.getCurrentUserId()
        val prefsName = if (uid != null) "AppLockPrefs_$uid" else "AppLockPrefs_Guest"
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun isLockEnabled(context: Context): Boolean =
        getPrefs(context).getBoolean("lock_enabled", false)

    fun setLockEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean("lock_enabled", enabled).apply()
        // Clearing the first-launch flag here means re-enabling the lock later in the same process
        // does not force an immediate lock.
        if (!enabled) isFirstLaunch = false
    }

    fun isBiometricEnabled(context: Context): Boolean =
        getPrefs(context).getBoolean("biometric_enabled", false)

    fun setBiometricEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean("biometric_enabled", enabled).apply()
    }

    fun setPin(context: Context, pin: String) {
        // Only the hash is written; the PIN itself is never stored.
        val hash = SecurityUtils.hashSecret(pin)
        getPrefs(context).edit().putString("pin_hash", hash).apply()
    }

    fun verifyPin(context: Context, pin: String): Boolean {
        // With no stored hash every PIN is rejected.
        val storedHash = getPrefs(context).getString("pin_hash", null) ?: return false
        return matches(pin, storedHash)
    }

    fun hasPin(context: Context): Boolean =
        getPrefs(context).getString("pin_hash", null) != null

    fun removePin(context: Context) {
        getPrefs(context).edit().remove("pin_hash").apply()
    }

    // Salted hashes hold "salt:hash"; a plain SHA-256 hash stored before them is still read.
    private fun matches(value: String, storedHash: String): Boolean =
        if (':' in storedHash) SecurityUtils.matchesSecret(value, storedHash) else hashPin(value) == storedHash

    /**
     * Gives lowercase hex, two characters per byte, so 64 characters for SHA-256; used only when
     * the stored value has no colon.
     */
    private fun hashPin(pin: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(pin.toByteArray())
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    fun getLockTimeout(context: Context): Long =
        getPrefs(context).getLong("lock_timeout", 0L)

    fun setLockTimeout(context: Context, timeoutMs: Long) {
        getPrefs(context).edit().putLong("lock_timeout", timeoutMs).apply()
    }

    /**
     * Clears both session flags, so shouldShowLockScreen stays false until the app goes to the
     * background again.
     */
    fun setLastUnlockTime(context: Context) {
        getPrefs(context).edit().putLong("last_unlock_time", System.currentTimeMillis()).apply()
        wasInBackground = false
        isFirstLaunch = false
    }

    // --- BACKGROUND/FOREGROUND TRACKING ---
    fun onActivityStarted() {
        activeActivityCount++
    }

    fun onActivityStopped(context: Context) {
        // Android starts the next activity before stopping the previous one, so moving between
        // screens goes 1, 2, 1 and never writes a pause time.
        activeActivityCount--
        if (activeActivityCount == 0) {
            wasInBackground = true
            getPrefs(context).edit().putLong("last_pause_time", System.currentTimeMillis()).apply()
        }
    }
    // --------------------------------------

    fun shouldShowLockScreen(context: Context): Boolean {
        // Disabled lock or missing PIN always wins; then first launch forces the lock; after that
        // only a return from the background can lock.
        if (!isLockEnabled(context)) return false
        if (!hasPin(context)) return false
        if (isFirstLaunch) return true
        if (!wasInBackground) return false

        val timeout = getLockTimeout(context)
        // A zero timeout, labelled "Immediately", locks on every return from the background.
        if (timeout == 0L) return true

        val lastPause = getPrefs(context).getLong("last_pause_time", 0L)
        // Example: timeout 60000 and paused at t; resuming at t+45000 gives 45000, not above
        // 60000, so no lock, while t+61000 locks.
        val timeInBackground = System.currentTimeMillis() - lastPause
        return timeInBackground > timeout
    }

    /**
     * Unlocking clears both session flags, matching setLastUnlockTime.
     */
    fun setLocked(context: Context, locked: Boolean) {
        getPrefs(context).edit().putBoolean("is_locked", locked).apply()
        if (!locked) {
            wasInBackground = false
            isFirstLaunch = false
        }
    }

    /**
     * Reads as locked when nothing has been stored yet.
     */
    fun isLocked(context: Context): Boolean =
        getPrefs(context).getBoolean("is_locked", true)

    /**
     * Any status other than success for weak-class biometrics, such as no hardware or nothing
     * enrolled, gives false.
     */
    fun isBiometricAvailable(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)
        return biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        ) == BiometricManager.BIOMETRIC_SUCCESS
    }

    // --- BRUTE FORCE PROTECTION ---
    fun getWrongAttempts(context: Context): Int =
        getPrefs(context).getInt("wrong_attempts", 0)

    fun incrementWrongAttempts(context: Context) {
        val current = getWrongAttempts(context)
        getPrefs(context).edit().putInt("wrong_attempts", current + 1).apply()
    }

    fun resetWrongAttempts(context: Context) {
        // Also removes the lockout end, so isLockedOut turns false at once.
        getPrefs(context).edit().putInt("wrong_attempts", 0).remove("lockout_end_time").apply()
    }

    fun getLockoutEndTime(context: Context): Long =
        getPrefs(context).getLong("lockout_end_time", 0L)

    fun setLockoutEndTime(context: Context, endTime: Long) {
        getPrefs(context).edit().putLong("lockout_end_time", endTime).apply()
    }

    /**
     * The default of 0 means no lockout; once the clock passes endTime the lockout ends without
     * any write.
     */
    fun isLockedOut(context: Context): Boolean {
        val endTime = getLockoutEndTime(context)
        return endTime > System.currentTimeMillis()
    }

    fun setSecurityQuestion(context: Context, question: String, answer: String) {
        val prefs = getPrefs(context).edit()
        prefs.putString("security_question", question)
        // The answer is lowercased and trimmed before hashing, so " Paris " and "paris" hash
        // alike; verifySecurityAnswer normalises the same way.
        prefs.putString("security_answer_hash", SecurityUtils.hashSecret(answer.lowercase().trim()))
        prefs.apply()
    }

    fun getSecurityQuestion(context: Context): String? =
        getPrefs(context).getString("security_question", null)

    /**
     * Looks only at the question key, not at the answer hash.
     */
    fun hasSecurityQuestion(context: Context): Boolean =
        getPrefs(context).contains("security_question")

    fun verifySecurityAnswer(context: Context, answer: String): Boolean {
        val storedHash = getPrefs(context).getString("security_answer_hash", null) ?: return false
        return matches(answer.lowercase().trim(), storedHash)
    }

    fun removeSecurityQuestion(context: Context) {
        getPrefs(context).edit().remove("security_question").remove("security_answer_hash").apply()
    }

    /**
     * Only these five exact values get their own label; 0 and every other value show
     * "Immediately".
     */
    fun getLockTimeoutLabel(context: Context): String {
        return when (getLockTimeout(context)) {
            30_000L -> "After 30 seconds"
            60_000L -> "After 1 minute"
            300_000L -> "After 5 minutes"
            900_000L -> "After 15 minutes"
            3_600_000L -> "After 1 hour"
            else -> "Immediately"
        }
    }

    fun backupToCloud(context: Context) {
        // Does nothing with no signed-in user; missing strings are sent as empty strings, and a
        // failure is only printed.
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        val settings = hashMapOf(
            "lock_enabled" to isLockEnabled(context),
            "pin_hash" to (getPrefs(context).getString("pin_hash", "") ?: ""),
            "biometric_enabled" to isBiometricEnabled(context),
            "lock_timeout" to getLockTimeout(context),
            "security_question" to (getSecurityQuestion(context) ?: ""),
            "security_answer_hash" to (getPrefs(context).getString("security_answer_hash", "") ?: "")
        )
        FirebaseUtils.getFirestore().collection("users").document(uid).update("appLockSettings", settings)
            .addOnFailureListener { e -> e.printStackTrace() }
    }

    fun restoreFromCloud(context: Context, onComplete: () -> Unit = {}) {
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(uid).get()
            .addOnSuccessListener { document ->
                if (document != null && document.contains("appLockSettings")) {
                    // A field that is not a map casts to null, and then nothing is written.
                    val settings = document.get("appLockSettings") as? Map<String, Any?>
                    if (settings != null) {
                        val prefsEdit = getPrefs(context).edit()
                        if (settings["lock_enabled"] is Boolean) prefsEdit.putBoolean("lock_enabled", settings["lock_enabled"] as Boolean)
                        // Empty strings, as backupToCloud writes for missing values, are skipped
                        // so the local values stay.
                        if ((settings["pin_hash"] as? String)?.isNotEmpty() == true) prefsEdit.putString("pin_hash", settings["pin_hash"] as String)
                        if (settings["biometric_enabled"] is Boolean) prefsEdit.putBoolean("biometric_enabled", settings["biometric_enabled"] as Boolean)
                        val timeout = settings["lock_timeout"]
                        // Firestore numbers may come back as Long or Double; Number covers both
                        // before conversion.
                        if (timeout is Number) prefsEdit.putLong("lock_timeout", timeout.toLong())
                        if ((settings["security_question"] as? String)?.isNotEmpty() == true) prefsEdit.putString("security_question", settings["security_question"] as String)
                        if ((settings["security_answer_hash"] as? String)?.isNotEmpty() == true) prefsEdit.putString("security_answer_hash", settings["security_answer_hash"] as String)
                        prefsEdit.apply()
                    }
                }
                // Runs after any successful read, whether or not settings were found; the failure
                // listener calls it too.
                onComplete()
            }
            .addOnFailureListener { onComplete() }
    }
}
