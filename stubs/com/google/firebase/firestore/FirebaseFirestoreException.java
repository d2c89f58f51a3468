package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firestore's exception (Firebase is not served here).
 */
public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
