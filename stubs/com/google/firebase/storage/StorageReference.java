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
    /** Slash-separated, no leading, trailing or doubled slashes; "" is the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * A reference below this one. Like the real SDK, empty segments are dropped, so
     * "MAIN//BACKUP/x" is "MAIN/BACKUP/x"; "." and ".." are refused so no object lands outside
     * the bucket folder.
     */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid path segment '" + segment + "' in " + pathString);
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return new StorageReference(storage, sb.toString());
    }

    /**
     * Uploads (copies) the content of uri to this reference's file, synchronously on the calling
     * thread; the returned task is already complete, and its listeners run on the main thread.
     * A file:// Uri is read directly; a content:// Uri is opened with the ContentResolver of the
     * default FirebaseApp's Context, and the task fails when there is none.
     */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Cannot upload to the root reference; use child(path)");
            }
            File target = file();
            File folder = target.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("Cannot create folder " + folder);
            }
            // Copy to a temporary file first so a reader never sees half an object.
            File temp = File.createTempFile(".upload-", ".part", folder);
            try (InputStream in = open(uri)) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } finally {
                Files.deleteIfExists(temp.toPath());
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
        if (path.isEmpty() || !target.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(target));
    }

    private File file() {
        return new File(storage.rootFolder(), path.replace('/', File.separatorChar));
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String filePath = uri.getPath();
            if (filePath == null) {
                throw new FileNotFoundException("No file path in " + uri);
            }
            return new FileInputStream(filePath);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            // Throws IllegalStateException when no FirebaseApp was initialized: then there is no
            // Context to open the Uri with, and the upload fails.
            ContentResolver resolver = FirebaseApp.getInstance().getApplicationContext().getContentResolver();
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            return in;
        }
        throw new IllegalArgumentException("Unsupported Uri scheme: " + uri);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
