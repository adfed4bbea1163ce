/*
 * Gives the rest of the app one place to reach Firebase Auth, Firestore, the Realtime Database and
 * Messaging, plus two user-record helpers. The service properties call each SDK's getInstance on
 * every read, so nothing is cached here. updateFCMToken needs a signed-in user. getNextUserIntId
 * chains a counter transaction, a uniqueness query and, when the id is taken, another round of
 * itself. It reports through exactly one of its two callbacks.
 */
package com.calnetor.utils

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Single access point to the Firebase services. Each service is reachable both as a property and as
 * a get-function; the properties carry their own JVM names so the two forms do not clash.
 */
object FirebaseUtils {

    private const val USER_INT_ID_PREFIX = "2448"
    private const val MAX_ID_ATTEMPTS = 5

    val firestore: FirebaseFirestore
        @JvmName("firestoreInstance") get() = FirebaseFirestore.getInstance()

    val auth: FirebaseAuth
        @JvmName("authInstance") get() = FirebaseAuth.getInstance()

    val database: FirebaseDatabase
        @JvmName("databaseInstance") get() = FirebaseDatabase.getInstance()

    // Null when nobody is signed in.
    val currentUserId: String?
        @JvmName("currentUserIdValue") get() = auth.currentUser?.uid

    fun getFirestore(): FirebaseFirestore = firestore

    fun getAuth(): FirebaseAuth = auth

    fun getDatabase(): FirebaseDatabase = database

    fun getCurrentUserId(): String? = currentUserId

    fun isUserLoggedIn(): Boolean = auth.currentUser != null

    /**
     * Writes this install's messaging token to users/<uid>.fcmToken. Does nothing when nobody is
     * signed in; a failed token fetch or write is ignored and retried on the next sign-in.
     */
    fun updateFCMToken() {
        val uid = currentUserId ?: return
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                if (!token.isNullOrEmpty()) {
                    // update fails when users/<uid> does not exist, so this never creates the user
                    // document.
                    firestore.collection("users").document(uid).update("fcmToken", token)
                }
            }
    }

    /**
     * Hands out the next numeric user id: "2448" followed by a shared counter of at least four
     * digits (the first id is "24480001"). The counter lives in counters/userIntId and is raised
     * and read in one transaction; an id already held by a user (for example one assigned before
     * the counter existed) is skipped and the counter raised again, up to MAX_ID_ATTEMPTS times.
     */
    fun getNextUserIntId(onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        claimNextUserIntId(MAX_ID_ATTEMPTS, onSuccess, onError)
    }

    private fun claimNextUserIntId(
        attemptsLeft: Int,
        onSuccess: (String) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Reached once MAX_ID_ATTEMPTS candidates have all been taken.
        if (attemptsLeft <= 0) {
            onError(IllegalStateException("No free user id found"))
            return
        }
        val counterRef = firestore.collection("counters").document("userIntId")
        firestore.runTransaction { tx ->
            val next = (tx.get(counterRef).getLong("value") ?: 0L) + 1
            // merge keeps any other fields of the counter document.
            tx.set(counterRef, hashMapOf("value" to next), SetOptions.merge())
            next
        }
            .addOnSuccessListener { value ->
                val candidate = USER_INT_ID_PREFIX + value.toString().padStart(4, '0')
                // A value of 7 gives "24480007" and 12345 gives "244812345", since padStart only
                // adds zeros. The counter stays raised even when the candidate is taken, so a
                // retry reads the next value.
                firestore.collection("users").whereEqualTo("userIntId", candidate).get()
                    .addOnSuccessListener { taken ->
                        if (taken.isEmpty) {
                            onSuccess(candidate)
                        } else {
                            // Each taken id uses up one attempt.
                            claimNextUserIntId(attemptsLeft - 1, onSuccess, onError)
                        }
                    }
                    .addOnFailureListener { e -> onError(e) }
            }
            .addOnFailureListener { e -> onError(e) }
    }
}
