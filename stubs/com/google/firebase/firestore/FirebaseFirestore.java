package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore (Firebase is not served here): a working document database kept in
 * memory for the life of the app. Collections hold documents by id; queries filter, order, page
 * and listen to them. Tasks complete through TaskCompletionSource, so their listeners and the
 * snapshot events run on the main thread. It keeps no offline cache: while the network is
 * disabled, every read and write fails with UNAVAILABLE.
 */
public class FirebaseFirestore {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseFirestore instance;

    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Watch> watches = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean online = true;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Called by FirebaseApp.initializeApp: a new app process starts with an empty database.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    synchronized TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }

    /**
     * Stores the document (null deletes it) and lets every query listening on the collection see
     * the change.
     */
    synchronized void write(String collection, String id, Map<String, Object> data) {
        if (data == null) {
            documents(collection).remove(id);
        } else {
            documents(collection).put(id, data);
        }
        for (Query.Watch watch : new ArrayList<>(watches)) {
            if (watch.collection().equals(collection)) {
                watch.refresh();
            }
        }
    }

    synchronized void watch(Query.Watch watch) {
        watches.add(watch);
        watch.refresh();
    }

    synchronized void unwatch(Query.Watch watch) {
        watches.remove(watch);
    }

    public Task<Void> disableNetwork() {
        online = false;
        return done(null);
    }

    public Task<Void> enableNetwork() {
        online = true;
        return done(null);
    }

    /**
     * The failure of a read or write made while the network is disabled, or null when online.
     */
    <T> Task<T> offline() {
        return online ? null : FirebaseFirestore.<T>failed(new FirebaseFirestoreException(
                "UNAVAILABLE: The client is offline."));
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
