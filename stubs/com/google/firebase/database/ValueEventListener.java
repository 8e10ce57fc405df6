/*
 * Stand-in for com.google.firebase.database.ValueEventListener (firebase-database, not served):
 * told of the value at a location when listening starts and whenever it changes.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
