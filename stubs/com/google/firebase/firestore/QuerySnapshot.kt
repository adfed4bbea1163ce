// Stand-in for com.google.firebase.firestore.QuerySnapshot and DocumentChange: the documents a
// query matched at one moment, and how they differ from the previous snapshot a listener got.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    private val docs: List<QueryDocumentSnapshot>,
    val documentChanges: List<DocumentChange>
) : Iterable<QueryDocumentSnapshot> {

    val documents: List<DocumentSnapshot> get() = ArrayList(docs)

    val isEmpty: Boolean get() = docs.isEmpty()

    fun size(): Int = docs.size

    fun <T> toObjects(clazz: Class<T>): List<T> = docs.map { it.toObject(clazz) }

    override fun iterator(): Iterator<QueryDocumentSnapshot> = docs.iterator()
}

class DocumentChange internal constructor(
    val type: Type,
    val document: QueryDocumentSnapshot
) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}
