package com.google.firebase.firestore;

/**
 * Stand-in for Firestore's listener handle (Firebase is not served here): remove() stops the
 * snapshot listener it came from.
 */
public interface ListenerRegistration {

    void remove();
}
