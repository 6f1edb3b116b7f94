// Stand-in for the Firebase Realtime Database's error, under the short name the app calls.
package com.google.firebase.database;

public class b {
    private final String message;

    b(String message) {
        this.message = message;
    }

    /** The error as an exception. */
    public Exception QR() {
        return new Exception(message);
    }
}
