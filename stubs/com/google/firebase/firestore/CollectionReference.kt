// Stand-in for com.google.firebase.firestore.CollectionReference: a collection (or subcollection)
// of the in-memory store; a query over all its documents that can also name and add documents.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(
    firestore: FirebaseFirestore,
    val path: String
) : Query(firestore, path, emptyList(), emptyList()) {

    fun document(): DocumentReference = DocumentReference(firestore, path + "/" + FirebaseFirestore.newId())

    fun document(documentPath: String): DocumentReference {
        val segments = FirebaseFirestore.segments(documentPath)
        require(segments.size % 2 == 1) { "Invalid document path: $documentPath" }
        return DocumentReference(firestore, path + "/" + segments.joinToString("/"))
    }

    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        // The store's writes complete at once, so the outcome is known here.
        val write = reference.set(data)
        return if (write.isSuccessful) Tasks.forResult(reference) else Tasks.forException(write.exception!!)
    }
}
