/*
 * Stores the server's rule list as rows of identifier, version, country and hash. saveIdentifiers
 * upserts entries and removeOutdated deletes rows no longer listed; RuleDatabase shares this
 * pruning routine for its own table.
 */
package verifier.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import la.sbg.laokycverifier.model.RuleIdentifier;

/** The rule server's rule list, table rule_identifiers. */
public class RuleIdentifierDatabase {

    /** Stores each identifier, replacing the row of the same identifier and version. */
    public static void saveIdentifiers(Context context, List<RuleIdentifier> identifiers) {
        SQLiteDatabase db = AppDatabase.get(context);
        for (RuleIdentifier ri : identifiers) {
            // Deletes and then inserts, since the table has no unique key; duplicate entries in
            // the input therefore end as one row.
            db.delete("rule_identifiers", "identifier = ? AND version = ?", new String[]{ri.getIdentifier(), ri.getVersion()});
            ContentValues values = new ContentValues();
            values.put("identifier", ri.getIdentifier());
            values.put("version", ri.getVersion());
            values.put("country", ri.getCountry());
            values.put("hash", ri.getHash());
            db.insert("rule_identifiers", null, values);
        }
    }

    public static void removeOutdated(Context context, List<RuleIdentifier> current) {
        removeOutdated(AppDatabase.get(context), "rule_identifiers", current);
    }

    /** Deletes the rows of table whose identifier and version are not in current. */
    static void removeOutdated(SQLiteDatabase db, String table, List<RuleIdentifier> current) {
        // The key is the identifier, a newline, then the version. The newline keeps "A" with "1.0"
        // apart from "A1" with ".0", giving "A\n1.0" versus "A1\n.0".
        Set<String> keep = new HashSet<>();
        for (RuleIdentifier ri : current) {
            keep.add(ri.getIdentifier() + "\n" + ri.getVersion());
        }
        // Rows are collected first and deleted after the cursor closes, so nothing is deleted
        // while the cursor is still reading the table.
        List<String[]> outdated = new ArrayList<>();
        try (Cursor c = db.query(table, new String[]{"identifier", "version"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!keep.contains(c.getString(0) + "\n" + c.getString(1))) {
                    outdated.add(new String[]{c.getString(0), c.getString(1)});
                }
            }
        }
        // An empty current list deletes every row; several rows with the same pair are removed by
        // one delete.
        for (String[] key : outdated) {
            db.delete(table, "identifier = ? AND version = ?", key);
        }
    }
}
