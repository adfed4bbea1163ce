/*
 * Keeps a 2FA-verified flag in private SharedPreferences together with the uid that set it.
 * is2FAVerified returns true only for that same uid while the flag is set.
 */
package com.calnetor.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Helper to manage 2FA status in SharedPreferences
 */
object PreferenceManager {
    private const val PREF_NAME = "smartchat_prefs"
    private const val KEY_2FA_VERIFIED = "is_2fa_verified"
    private const val KEY_VERIFIED_UID = "verified_uid" // Store which user verified 2FA

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun set2FAVerified(context: Context, uid: String, verified: Boolean) {
        // commit = true writes synchronously, so the flag is stored before this returns. Turning
        // the flag off also overwrites the saved uid.
        getPrefs(context).edit(commit = true) {
            putBoolean(KEY_2FA_VERIFIED, verified)
            putString(KEY_VERIFIED_UID, if (verified) uid else "")
        }
    }

    fun is2FAVerified(context: Context, uid: String): Boolean {
        val prefs = getPrefs(context)
        val savedUid = prefs.getString(KEY_VERIFIED_UID, "")
        return prefs.getBoolean(KEY_2FA_VERIFIED, false) && savedUid == uid
    }

    fun clear2FAVerification(context: Context) {
        // Unlike set2FAVerified, this uses the default asynchronous apply.
        getPrefs(context).edit {
            remove(KEY_2FA_VERIFIED)
            remove(KEY_VERIFIED_UID)
        }
    }
}
