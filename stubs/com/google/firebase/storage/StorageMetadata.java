package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's object metadata (Firebase is not served here).
 */
public class StorageMetadata {

    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
