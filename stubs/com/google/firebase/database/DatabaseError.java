// Stand-in for the Firebase Android SDK, which no registry here serves: the Realtime Database as an
// in-memory tree in this process, with only the members that the app calls. See README.md.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
