// Stand-in for com.google.firebase.firestore.Query: filters and ordering over one collection of the
// in-memory store, read once (get) or watched (addSnapshotListener).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Filter>,
    private val orders: List<Pair<String, Direction>>
) {
    enum class Direction { ASCENDING, DESCENDING }

    internal class Filter(val field: String, val inequality: Boolean, val test: (Any?) -> Boolean)

    private fun with(filter: Filter) = Query(firestore, collectionPath, filters + filter, orders)

    fun whereEqualTo(field: String, value: Any?): Query {
        val expected = Values.normalize(value)
        return with(Filter(field, false) { it !== Values.MISSING && Values.equal(it, expected) })
    }

    fun whereArrayContains(field: String, value: Any): Query {
        val expected = Values.normalize(value)
        return with(Filter(field, false) { v -> v is List<*> && v.any { Values.equal(it, expected) } })
    }

    /**
     * Nothing checks the list: Firestore throws IllegalArgumentException for an empty list, while
     * this stub simply matches no document.
     */
    fun whereIn(field: String, values: List<Any?>): Query {
        val expected = values.map { Values.normalize(it) }
        return with(Filter(field, false) { v -> v !== Values.MISSING && expected.any { Values.equal(v, it) } })
    }

    fun whereGreaterThan(field: String, value: Any): Query {
        val bound = Values.normalize(value)
        return with(Filter(field, true) { v ->
            v !== Values.MISSING && v != null && Values.sameType(v, bound) && Values.compare(v, bound) > 0
        })
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction))

    /**
     * The Task is already complete when returned, unlike Firestore's get(), which completes later
     * after reading from the server or cache.
     */
    fun get(): Task<QuerySnapshot> {
        val docs = evaluate().map { QueryDocumentSnapshot(firestore.document(collectionPath + "/" + it.first), it.second) }
        val changes = docs.map { DocumentChange(DocumentChange.Type.ADDED, it) }
        return Tasks.forResult(QuerySnapshot(docs, changes))
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.addQueryListener(this, listener)

    /** The matching documents (id and stored data) in query order. */
    internal fun evaluate(): List<Pair<String, Map<String, Any?>>> {
        // As in Firestore: an inequality filter orders by its field first when no order is given,
        // documents lacking an ordered field are left out, and ties go by document id.
        val effectiveOrders = if (orders.isEmpty()) {
            filters.firstOrNull { it.inequality }?.let { listOf(it.field to Direction.ASCENDING) } ?: emptyList()
        } else orders
        val matches = firestore.documentsIn(collectionPath).filter { (_, data) ->
            filters.all { it.test(Values.getPath(data, it.field)) } &&
                effectiveOrders.all { Values.getPath(data, it.first) !== Values.MISSING }
        }
        val lastDirection = effectiveOrders.lastOrNull()?.second ?: Direction.ASCENDING
        val comparator = Comparator<Pair<String, Map<String, Any?>>> { a, b ->
            for ((field, direction) in effectiveOrders) {
                val c = Values.compare(Values.getPath(a.second, field), Values.getPath(b.second, field))
                if (c != 0) return@Comparator if (direction == Direction.ASCENDING) c else -c
            }
            val c = a.first.compareTo(b.first)
            if (lastDirection == Direction.ASCENDING) c else -c
        }
        return matches.sortedWith(comparator)
    }
}
