// Stand-in for com.google.firebase.firestore.Transaction: reads see the in-memory store as it is,
// writes are collected and applied together when the update function returns. The store is held
// for the whole transaction, so no other write comes between its reads and its writes.
package com.google.firebase.firestore

class Transaction internal constructor(private val firestore: FirebaseFirestore) {

    internal val ops = ArrayList<FirebaseFirestore.Op>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    /**
     * Reads are allowed after writes here; Firestore throws when a transaction reads after
     * writing.
     */
    fun get(documentRef: DocumentReference): DocumentSnapshot =
        DocumentSnapshot(documentRef, firestore.read(documentRef.path))

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): Transaction {
        ops.add(DocumentReference.setOp(documentRef, data, options))
        return this
    }
}
