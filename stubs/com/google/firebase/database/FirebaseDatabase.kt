// Stand-in for com.google.firebase.database.FirebaseDatabase: one process-wide in-memory tree of
// values. goOffline() closes this client's connection, which runs the writes its references
// queued with onDisconnect(), as the server would on a lost connection.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, Tree.segments(path))

    /** Closes the connection: the queued onDisconnect writes are applied, then forgotten. */
    fun goOffline() {
        val queued = synchronized(lock) { ArrayList(onDisconnectWrites).also { onDisconnectWrites.clear() } }
        for ((path, value) in queued) write(path, value)
    }

    // ---- the tree ------------------------------------------------------------------------------

    private val lock = Any()
    private var root: Map<String, Any?>? = null
    private val listeners = ArrayList<Registration>()
    private val onDisconnectWrites = ArrayList<Pair<List<String>, Any?>>()

    private inner class Registration(val path: List<String>, val listener: ValueEventListener) {
        @Volatile
        var active = true
        var delivered = false
        var last: Any? = null

        fun check() {
            val now = Tree.get(root, path)
            if (delivered && now == last) return
            delivered = true
            last = now
            val snapshot = DataSnapshot(path.lastOrNull(), now)
            Handler(Looper.getMainLooper()).post { if (active) listener.onDataChange(snapshot) }
        }
    }

    internal fun read(path: List<String>): Any? = synchronized(lock) { Tree.get(root, path) }

    internal fun write(path: List<String>, value: Any?): Task<Void> {
        synchronized(lock) {
            // ServerValue.TIMESTAMP takes the device clock here, whereas the real database fills
            // in the server's time.
            val resolved = Tree.normalize(value, System.currentTimeMillis())
            @Suppress("UNCHECKED_CAST")
            root = Tree.set(root, path, resolved) as Map<String, Any?>?
            for (r in listeners.toList()) {
                val related = r.path.size <= path.size && path.subList(0, r.path.size) == r.path ||
                    path.size <= r.path.size && r.path.subList(0, path.size) == path
                if (related) r.check()
            }
        }
        return Tasks.forResult(null)
    }

    internal fun queueOnDisconnect(path: List<String>, value: Any?): Task<Void> {
        // Checked now, resolved (server time included) when the connection closes.
        Tree.normalize(value, 0L)
        synchronized(lock) { onDisconnectWrites.add(path to value) }
        return Tasks.forResult(null)
    }

    /**
     * Listeners here never get onCancelled, as the tree has no security rules, whereas the real
     * database cancels a listener whose read is denied.
     */
    internal fun addListener(path: List<String>, listener: ValueEventListener) {
        synchronized(lock) {
            val registration = Registration(path, listener)
            listeners.add(registration)
            registration.check()
        }
    }

    internal fun removeListener(path: List<String>, listener: ValueEventListener) {
        synchronized(lock) {
            val it = listeners.iterator()
            while (it.hasNext()) {
                val r = it.next()
                if (r.listener === listener && r.path == path) {
                    r.active = false
                    it.remove()
                }
            }
        }
    }

    companion object {
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared
    }
}
