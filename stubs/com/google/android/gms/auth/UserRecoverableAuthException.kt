// Stand-in for play-services-auth's UserRecoverableAuthException, which GoogleAccountCredential
// (google-api-client-android) catches and wraps: a token failure the user can fix through [intent].
package com.google.android.gms.auth

import android.content.Intent

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : GoogleAuthException(message)
