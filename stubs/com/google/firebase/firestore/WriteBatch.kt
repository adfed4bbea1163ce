// Stand-in for com.google.firebase.firestore.WriteBatch: writes collected and applied to the
// in-memory store together, all or none, at commit().
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val ops = ArrayList<FirebaseFirestore.Op>()
    private var committed = false

    private fun add(op: FirebaseFirestore.Op): WriteBatch {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        ops.add(op)
        return this
    }

    fun set(documentRef: DocumentReference, data: Any): WriteBatch =
        add(DocumentReference.setOp(documentRef, data, null))

    fun set(documentRef: DocumentReference, data: Any, options: SetOptions): WriteBatch =
        add(DocumentReference.setOp(documentRef, data, options))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        add(DocumentReference.updateOp(documentRef, data))

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch =
        add(DocumentReference.updateOp(documentRef, field, value, moreFieldsAndValues))

    fun delete(documentRef: DocumentReference): WriteBatch = add(FirebaseFirestore.Op.Delete(documentRef.path))

    fun commit(): Task<Void> {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        committed = true
        return firestore.commit(ArrayList(ops))
    }
}
