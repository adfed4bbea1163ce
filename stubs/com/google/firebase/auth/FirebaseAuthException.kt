// Stand-in for com.google.firebase.auth.FirebaseAuthException and the subclasses the app tells
// apart: a refused sign-in-service request with its error code.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** Wrong password, badly formed e-mail address, or a password too weak to accept. */
open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** No account for the e-mail address, or the account is gone. */
open class FirebaseAuthInvalidUserException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** The last sign-in is too old for a sensitive change. */
open class FirebaseAuthRecentLoginRequiredException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)
