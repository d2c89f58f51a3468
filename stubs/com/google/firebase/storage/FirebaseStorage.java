package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage (Firebase is not served here): objects are files under the app's
 * files folder, in a folder named after the bucket.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Takes a gs://bucket/path address.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// address: " + fullUrl);
        }
        String rest = fullUrl.substring(5);
        int slash = rest.indexOf('/');
        return slash < 0 ? new StorageReference(rest, "")
                : new StorageReference(rest.substring(0, slash), rest.substring(slash + 1));
    }
}
