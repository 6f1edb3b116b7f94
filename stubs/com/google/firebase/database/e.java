// Stand-in for the Firebase Realtime Database (a server that can't be had here): a reference into
// a small in-memory tree, under the short name the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class e {
    private static final Map<String, Object> values = new HashMap<String, Object>();
    private final String path;

    private e(String path) {
        this.path = path;
    }

    /** The root of the tree. */
    public static e QT() {
        return new e("");
    }

    /** The child at the given path, below this one. */
    public e fl(String child) {
        return new e(path + "/" + child);
    }

    /** Stores the value here; null removes it. */
    public void bg(Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    /** Hands the listener what is stored here, on the main thread. */
    public void a(final l listener) {
        final Object value = values.get(path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new a(value));
            }
        });
    }
}
