package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Firebase Authentication (a sign-in service, not served here): signs in with the
 * phone credentials that the PhoneAuthProvider stand-in issues and remembers the signed-in user
 * for the life of the app.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Called by FirebaseApp.initializeApp: a new app process starts signed out.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * Succeeds only with the code last sent for the credential's verification id.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = PhoneAuthProvider.getInstance().check(credential);
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid. Check the code and try again."));
        } else {
            currentUser = new FirebaseUser(phone);
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }
}
