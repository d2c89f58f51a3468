package com.google.firebase;

/**
 * Stand-in for Firebase's quota exception (Firebase is not served here); nothing raises it.
 */
public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
