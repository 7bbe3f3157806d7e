// Stand-in for the Firebase Android SDK, which no registry here serves: the Realtime Database as an
// in-memory tree in this process, with only the members that the app calls. See README.md.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Returns the default app, made on the first call. */
    public static FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
