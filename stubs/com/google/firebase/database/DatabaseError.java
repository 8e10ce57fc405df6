/*
 * Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served): the
 * reason a listening was cancelled. The in-memory database never cancels one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
