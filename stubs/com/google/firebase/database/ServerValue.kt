// Stand-in for com.google.firebase.database.ServerValue: the marker that the in-memory database
// replaces with the current time in milliseconds when it is written.
package com.google.firebase.database

object ServerValue {
    @JvmField
    val TIMESTAMP: Map<String, String> = java.util.Collections.singletonMap(".sv", "timestamp")
}
