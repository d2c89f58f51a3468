package com.google.firebase;

/**
 * Stand-in for Firebase's base exception (Firebase is not served here).
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
