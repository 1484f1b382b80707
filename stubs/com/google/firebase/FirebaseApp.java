// Stands in for com.google.firebase.FirebaseApp (firebase-common). The app never calls it itself;
// it is how the storage stand-in reaches the application Context it needs to read content:// Uris,
// the same way the real library does: FirebaseInitProvider (declared in the manifest) or an
// explicit FirebaseApp.initializeApp(context) sets it up.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Initializes the default app with the application context of the given context. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    /** The default app; throws, as the real one does, when it was never initialized. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first, or declare "
                    + "com.google.firebase.provider.FirebaseInitProvider in the manifest.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
