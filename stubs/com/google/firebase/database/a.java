// Stand-in for the Firebase Realtime Database's data snapshot, under the short name the app calls.
package com.google.firebase.database;

public class a {
    private final Object value;

    a(Object value) {
        this.value = value;
    }

    /** The stored value as that class, or null when none of that class is stored. */
    public <T> T d(Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
