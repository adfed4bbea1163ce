// Stand-in for com.google.firebase.firestore.ListenerRegistration and EventListener: the handle of
// a snapshot listener, and the callback it delivers snapshots (or an error) to.
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
