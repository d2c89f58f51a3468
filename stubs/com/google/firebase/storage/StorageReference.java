/*
 * Writes and reads local files on the calling thread, so every Task it returns is already finished
 * when handed back, unlike Firebase, whose uploads run in the background.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Firebase Storage's reference (Firebase is not served here): one object, kept as the
 * file files/bucket/path of the app.
 */
public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+", "");
        return new StorageReference(bucket, path.isEmpty() ? child : path.replaceAll("/+$", "") + "/" + child);
    }

    private File file() {
        return new File(new File(FirebaseApp.getApplicationContext().getFilesDir(), bucket), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            source.setResult(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    /**
     * The stored file's file:// Uri; fails when nothing is stored there.
     */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FirebaseException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }
}
