// Stand-in for the Firebase Realtime Database's value listener, under the short name the app calls.
package com.google.firebase.database;

public interface l {
    /** The data stored at the listened path. */
    void a(a snapshot);

    /** The read failed. */
    void c(b error);
}
