// Stands in for com.google.firebase.storage.UploadTask (firebase-storage): what
// StorageReference.putFile returns, with its TaskSnapshot. It hands the app's two listeners to a
// play-services Task built with a TaskCompletionSource, so they run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    /** The state of a finished upload. */
    public static class TaskSnapshot {
        private final Uri uploadSessionUri;

        TaskSnapshot(Uri uploadSessionUri) {
            this.uploadSessionUri = uploadSessionUri;
        }

        /** Where this upload went: here the stored file's file:// Uri. */
        public Uri getUploadSessionUri() {
            return uploadSessionUri;
        }
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
