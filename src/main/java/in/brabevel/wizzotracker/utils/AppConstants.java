/*
 * Holds the local SQLite file name and the process-wide Firebase app and database handles that
 * FirebaseDatabaseManager sets.
 */
package in.brabevel.wizzotracker.utils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

public class AppConstants {
    public static final String DBNAME = "wizzotracker.db";
    public static FirebaseApp firebaseApp;
    public static FirebaseDatabase fdb;
}
