/*
 * Creates the shared Firebase app only once, then on every call sets AppConstants.fdb to that
 * app's database; run it before reading fdb.
 */
package in.brabevel.wizzotracker.utils;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseDatabaseManager {
    public static void loadDatabaseOne(Context context) {
        if (AppConstants.firebaseApp == null) {
            AppConstants.firebaseApp = FirebaseApp.initializeApp(context);
        }
        AppConstants.fdb = FirebaseDatabase.getInstance(AppConstants.firebaseApp);
    }
}
