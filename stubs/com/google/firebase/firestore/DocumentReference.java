/*
 * Set and update fail with UNAVAILABLE while the network is disabled, and delete ignores that
 * state; Firestore would apply the write locally and finish its task once reconnected.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firestore's DocumentReference (Firebase is not served here): writes one document.
 */
public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Replaces the whole document.
     */
    public Task<Void> set(Map<String, Object> data) {
        Task<Void> offline = db.offline();
        if (offline != null) {
            return offline;
        }
        db.write(collection, id, new HashMap<>(data));
        return FirebaseFirestore.done(null);
    }

    /**
     * Merges the given fields into the document; fails when the document does not exist.
     */
    public Task<Void> update(Map<String, Object> data) {
        Task<Void> offline = db.offline();
        if (offline != null) {
            return offline;
        }
        synchronized (db) {
            Map<String, Object> current = db.documents(collection).get(id);
            if (current == null) {
                return FirebaseFirestore.failed(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            Map<String, Object> merged = new HashMap<>(current);
            merged.putAll(data);
            db.write(collection, id, merged);
        }
        return FirebaseFirestore.done(null);
    }

    public Task<Void> delete() {
        db.write(collection, id, null);
        return FirebaseFirestore.done(null);
    }
}
