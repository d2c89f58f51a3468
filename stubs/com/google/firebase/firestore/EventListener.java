package com.google.firebase.firestore;

import javax.annotation.Nullable;

/**
 * Stand-in for Firestore's snapshot listener (Firebase is not served here).
 */
public interface EventListener<T> {

    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
