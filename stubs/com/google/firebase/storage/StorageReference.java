// Stands in for com.google.firebase.storage.StorageReference (firebase-storage): a path in the
// local-folder bucket of FirebaseStorage. putFile copies the content of a file:// or content:// Uri
// into <base>/firebase-storage/<path>; getDownloadUrl gives that file's file:// Uri.
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Slash-separated; "" is the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; as a file path, "MAIN//BACKUP/x" is "MAIN/BACKUP/x". */
    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Uploads (copies) the content of uri to this reference's file, synchronously on the calling
     * thread; the returned task is already complete, and its listeners run on the main thread.
     * A file:// Uri is read directly; a content:// Uri is opened with the ContentResolver of the
     * default FirebaseApp's Context, and the task fails when there is none.
     */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            File target = file();
            target.getParentFile().mkdirs();
            try (InputStream in = open(uri)) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(target)));
        } catch (Exception e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    /** The stored object's file:// Uri, or a failed task when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File target = file();
        if (!target.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(target));
    }

    private File file() {
        return new File(storage.rootFolder(), path.replace('/', File.separatorChar));
    }

    private static InputStream open(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        // Throws IllegalStateException when no FirebaseApp was initialized: then there is no
        // Context to open the Uri with, and the upload fails.
        return FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
    }
}
