/*
 * Keeps the set of country codes as one-column rows. Callers clear the table and then add codes
 * one by one, and getCountries returns them sorted.
 */
package verifier.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Country codes the rules server knows. */
public class CountryDatabase {

    public static void clear(Context context) {
        AppDatabase.get(context).delete("countries", null, null);
    }

    public static void addCountry(Context context, String code) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        // code is the primary key, so a repeated code is not added; insert reports -1 rather than
        // throwing.
        AppDatabase.get(context).insert("countries", null, values);
    }

    public static List<String> getCountries(Context context) {
        List<String> countries = new ArrayList<>();
        // Ordered by code in SQLite text order.
        try (Cursor cursor = AppDatabase.get(context).query("countries", new String[]{"code"}, null, null, null, null, "code")) {
            while (cursor.moveToNext()) {
                countries.add(cursor.getString(0));
            }
        }
        return countries;
    }
}
