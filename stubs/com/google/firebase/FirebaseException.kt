// Stand-in for Firebase core's com.google.firebase.FirebaseException and FirebaseNetworkException:
// the base of the Firebase stand-ins' errors, and the error for an unreachable back end.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)

open class FirebaseNetworkException(message: String) : FirebaseException(message)
