// Stand-in for play-services-auth's GooglePlayServicesAvailabilityException, which
// GoogleAccountCredential (google-api-client-android) catches and wraps: Google Play services
// missing or out of date, with its connection status code.
package com.google.android.gms.auth

import android.content.Intent

class GooglePlayServicesAvailabilityException(
    val connectionStatusCode: Int,
    message: String?,
    intent: Intent?
) : UserRecoverableAuthException(message, intent)
