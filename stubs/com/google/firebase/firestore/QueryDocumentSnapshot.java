package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firestore's QueryDocumentSnapshot (Firebase is not served here): one document as a
 * query saw it.
 */
public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /**
     * A copy of the fields, so changing it changes nothing stored.
     */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }
}
