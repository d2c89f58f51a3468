/*
 * The timeout and activity arguments are ignored and onVerificationCompleted is never called, so
 * there is no instant verification or automatic code retrieval as Firebase may give; signing in
 * always goes through getCredential with the logged code.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Firebase's phone verification (a sign-in service, not served here). No text
 * message is sent: the 6-digit code is written to the log under the tag PhoneAuthProvider, and
 * only that code signs in. A resend with the ForceResendingToken sends a new code for the same
 * verification id. The callbacks run on the main thread.
 */
public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    /**
     * verification id to {phone number, code}
     */
    private final Map<String, String[]> sessions = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            final FirebaseException error = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect.");
            new Handler(Looper.getMainLooper()).post(() -> callbacks.onVerificationFailed(error));
            return;
        }
        final String verificationId;
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (sessions) {
            String[] session = token == null ? null : sessions.get(token.verificationId);
            verificationId = session != null && session[0].equals(phoneNumber)
                    ? token.verificationId : UUID.randomUUID().toString();
            sessions.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code);
        final ForceResendingToken resendingToken = new ForceResendingToken(verificationId);
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, resendingToken));
    }

    /**
     * The phone number the credential proves, or null for an unknown id or a wrong code.
     */
    String check(PhoneAuthCredential credential) {
        synchronized (sessions) {
            String[] session = credential == null ? null : sessions.get(credential.verificationId);
            return session != null && session[1].equals(credential.smsCode) ? session[0] : null;
        }
    }

    /**
     * Firebase's callbacks also offer onCodeAutoRetrievalTimeOut, which this class lacks, since
     * the timeout given to verifyPhoneNumber is never used.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /**
     * Names the verification that a resend continues.
     */
    public static class ForceResendingToken implements Parcelable {

        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(verificationId);
        }

        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel source) {
                return new ForceResendingToken(source.readString());
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };
    }
}
