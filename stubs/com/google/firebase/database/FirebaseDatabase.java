/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase
 * of firebase-database, which Maven does not serve, over a server that can't be had): the database
 * is a tree of values kept in memory, shared by every reference of the app; a write tells the
 * listeners of the paths it touches, on the main thread, as the client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Map<String, Object> root = new HashMap<>();
    private final List<Listening> listenings = new ArrayList<>();
    private final LinkedHashSet<Listening> pending = new LinkedHashSet<>();
    private long lastPushTime;
    private long pushCount;

    /** A listener on a query; once is for a single value event. */
    static class Listening {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Listening(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        String app = FirebaseApp.getInstance().getName();
        FirebaseDatabase database = instances.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(app, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** The value at the path: a map of its children, a leaf, or null. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        if (Objects.equals(read(path), value)) {
            return;
        }
        if (path.isEmpty()) {
            root.clear();
        } else if (value == null) {
            remove(root, path, 0);
        } else {
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            node.put(path.get(path.size() - 1), value);
        }
        for (Listening listening : listenings) {
            List<String> at = listening.query.path;
            int common = Math.min(at.size(), path.size());
            // Each listener above or below the path is told, even if its own value is unchanged;
            // the client skips those.
            if (at.subList(0, common).equals(path.subList(0, common))) {
                schedule(listening);
            }
        }
    }

    /** Removes the value at path[from..] under node, and the maps it leaves empty. */
    @SuppressWarnings("unchecked")
    private static void remove(Map<String, Object> node, List<String> path, int from) {
        String key = path.get(from);
        if (from == path.size() - 1) {
            node.remove(key);
        } else if (node.get(key) instanceof Map) {
            Map<String, Object> child = (Map<String, Object>) node.get(key);
            remove(child, path, from + 1);
            if (child.isEmpty()) {
                node.remove(key);
            }
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Listening listening = new Listening(query, listener, once);
        listenings.add(listening);
        schedule(listening);
    }

    /** Stops telling the listener of the values at the path. */
    void unlisten(List<String> path, ValueEventListener listener) {
        for (Listening listening : new ArrayList<>(listenings)) {
            if (listening.listener == listener && listening.query.path.equals(path)) {
                listenings.remove(listening);
                pending.remove(listening);
            }
        }
    }

    /** Tells the listener of its query's value on the main thread, once for all writes before. */
    private void schedule(Listening listening) {
        pending.add(listening);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        List<Listening> due = new ArrayList<>(pending);
        pending.clear();
        for (Listening listening : due) {
            if (listening.once) {
                listenings.remove(listening);
            }
            Query query = listening.query;
            List<String> path = query.path;
            listening.listener.onDataChange(new DataSnapshot(new DatabaseReference(this, path),
                    read(path), query.orderBy));
        }
    }

    /** A new child key: the time in milliseconds, then a count, so keys sort in the order made. */
    String pushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            pushCount++;
        } else {
            lastPushTime = now;
            pushCount = 0;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((int) (lastPushTime >>> (6 * i)) & 63));
        }
        // The last 12 characters count up from 0 within a millisecond, where the client starts
        // them at random bits. The second key of one millisecond ends in eleven '-' then '0'.
        for (int i = 11; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((int) (pushCount >>> (6 * i)) & 63));
        }
        return key.toString();
    }
}
