package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's DocumentChange (Firebase is not served here): how one document of a
 * query's result changed since the listener's last event.
 */
public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
