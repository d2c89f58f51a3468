package com.google.firebase;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Stand-in for Firebase's FirebaseApp (Firebase is not served here): it hands the app context to
 * the other stand-ins and starts each of them afresh, as a new process of the app would.
 */
public class FirebaseApp {

    private static Context applicationContext;

    public static FirebaseApp initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
        FirebaseFirestore.reset();
        FirebaseAuth.reset();
        FirebaseStorage.reset();
        FirebaseRemoteConfig.reset();
        FirebaseInstanceId.reset();
        return new FirebaseApp();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
