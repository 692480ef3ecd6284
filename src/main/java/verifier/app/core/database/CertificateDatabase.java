/*
 * Stores signer certificates keyed by kid and keeps them in step with the kid list from the
 * server. updateKidList rewrites the list and prunes certificates in one transaction, while
 * saveCertificate and getCertificate work on single rows.
 */
package verifier.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** Signer certificates by kid, and the list of kids the verifier server currently lists. */
public class CertificateDatabase {

    public static void saveCertificate(Context context, String kid, String data) {
        ContentValues values = new ContentValues();
        values.put("kid", kid);
        values.put("data", data);
        // CONFLICT_REPLACE overwrites the data of an existing kid instead of failing on the
        // primary key.
        AppDatabase.get(context).insertWithOnConflict("certificates", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getCertificate(Context context, String kid) {
        try (Cursor cursor = AppDatabase.get(context).query("certificates", new String[]{"data"}, "kid = ?", new String[]{kid}, null, null, null)) {
            // Returns null when no row has this kid.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Replaces the kid list and deletes the certificates whose kid is no longer listed. */
    public static void updateKidList(Context context, List<String> kids) {
        SQLiteDatabase db = AppDatabase.get(context);
        // All or nothing: an exception before setTransactionSuccessful rolls everything back,
        // leaving the old list and certificates.
        db.beginTransaction();
        try {
            db.delete("kids", null, null);
            for (String kid : kids) {
                ContentValues values = new ContentValues();
                values.put("kid", kid);
                // insert returns -1 instead of throwing on a duplicate kid, so a kid repeated in
                // the list is stored once.
                db.insert("kids", null, values);
            }
            // An empty list deletes every certificate.
            db.delete("certificates", "kid NOT IN (SELECT kid FROM kids)", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
