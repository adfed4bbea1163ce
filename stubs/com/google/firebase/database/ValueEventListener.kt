// Stand-in for com.google.firebase.database.ValueEventListener: told the value at a location when
// it is registered and whenever that value changes.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
