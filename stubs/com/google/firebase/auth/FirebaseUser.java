package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication's user (a sign-in service, not served here). The uid
 * follows from the phone number, so one number always signs in as the same user.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String phoneNumber) {
        uid = UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    public String getUid() {
        return uid;
    }

    /**
     * Phone sign-in sets no display name.
     */
    public String getDisplayName() {
        return null;
    }
}
