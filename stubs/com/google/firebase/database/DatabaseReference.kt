// Stand-in for com.google.firebase.database.DatabaseReference and OnDisconnect: a location in the
// in-memory database, its writes and listeners, and the writes kept for when the connection closes.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + Tree.segments(pathString))

    /**
     * The returned task is already complete, whereas the real reference completes it only after
     * the server acknowledges the write.
     */
    fun setValue(value: Any?): Task<Void> = database.write(path, value)

    fun onDisconnect(): OnDisconnect = OnDisconnect(database, path)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.removeListener(path, listener)
    }

    override fun equals(other: Any?): Boolean = other is DatabaseReference && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "/" + path.joinToString("/")
}

class OnDisconnect internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun setValue(value: Any?): Task<Void> = database.queueOnDisconnect(path, value)
}
