/*
 * Keeps one SQLiteOpenHelper per process, tied to the application context, and hands every store
 * class the same writable database. The first get call creates all tables through onCreate.
 */
package verifier.app.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Each store class reads and writes its own table through it.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Shared by all callers and guarded by the synchronized get.
     */
    private static AppDatabase instance;
    private final Context context;

    private AppDatabase(Context context) {
        // File name and schema version 1; onCreate runs only when the file does not exist yet.
        super(context, "qrypto.db", null, 1);
        this.context = context;
    }

    /** The open database of this application. */
    public static synchronized SQLiteDatabase get(Context context) {
        Context app = context.getApplicationContext();
        // Because the application context is used, all activity contexts map to one helper; only a
        // different application context replaces it.
        if (instance == null || instance.context != app) {
            // Closes the old helper before replacing it, so its connection is not left open.
            if (instance != null) instance.close();
            instance = new AppDatabase(app);
        }
        // Opens or reuses the connection; the first open runs onCreate.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each store class relies on these exact table and column names.
        db.execSQL("CREATE TABLE countries (code TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE rule_identifiers (identifier TEXT, version TEXT, country TEXT, hash TEXT)");
        db.execSQL("CREATE TABLE rules (identifier TEXT, version TEXT, country TEXT, json TEXT)");
        db.execSQL("CREATE TABLE value_sets (id TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE kids (kid TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE certificates (kid TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE wallet (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, qr TEXT, tan TEXT, date TEXT, kid TEXT)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, qr TEXT, name TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
