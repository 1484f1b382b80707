// Stands in for com.google.firebase.storage.FirebaseStorage (firebase-storage): "local folder
// storage". Objects are files under <base>/firebase-storage/<path>, where <base> is the system
// property "firebase.storage.dir" (read at each use), by default the JVM temp dir.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The folder that holds the bucket's objects. */
    File rootFolder() {
        String base = System.getProperty("firebase.storage.dir", System.getProperty("java.io.tmpdir"));
        return new File(base, "firebase-storage");
    }
}
