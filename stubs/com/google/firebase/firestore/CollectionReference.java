package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's CollectionReference (Firebase is not served here): the query over a
 * whole collection, and the way to its documents.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection);
    }

    /**
     * A reference with a new random 20-character id; nothing is written until set().
     */
    public DocumentReference document() {
        return new DocumentReference(db, collection, FirebaseFirestore.newId());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentPath);
        }
        return new DocumentReference(db, collection, documentPath);
    }
}
