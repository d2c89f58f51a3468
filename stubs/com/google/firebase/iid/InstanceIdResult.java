package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's result (Firebase is not served here).
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
