// Stand-in for play-services-auth's GoogleAuthException: a failure to get a token, thrown by the
// GoogleAuthUtil stand-in and caught by GoogleAccountCredential (google-api-client-android).
package com.google.android.gms.auth

open class GoogleAuthException(message: String?) : Exception(message)
