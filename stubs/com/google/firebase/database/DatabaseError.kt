// Stand-in for com.google.firebase.database.DatabaseError and DatabaseException: why a database
// listener was cancelled, and the exception form of it.
package com.google.firebase.database

class DatabaseError internal constructor(val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)

    override fun toString(): String = "DatabaseError: $message"
}

class DatabaseException(message: String) : RuntimeException(message)
