/*
 * Keeps a log of scanned codes in the "history" table of the app database. addEntry inserts one
 * row of code, name and date, and getEntries reads every row back as an Entry, ordered by id
 * descending. Both calls reach the database through AppDatabase.get for the given context.
 */
package app.verifier.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import verifier.app.core.database.AppDatabase;

/** Scanned codes that verified, newest first. */
public class HistoryStore {

    /** One history row; its text is what the history page shows. */
    public static class Entry {
        public final String qr;
        public final String name;
        public final String date;

        Entry(String qr, String name, String date) {
            this.qr = qr;
            this.name = name;
            this.date = date;
        }

        @Override
        public String toString() {
            // The qr is left out of the row text; e.g. name "Anna Smith" shows that name with the
            // date on the line below.
            return name + "\n" + date;
        }
    }

    public static void addEntry(Context context, String qr, String name, String date) {
        ContentValues values = new ContentValues();
        values.put("qr", qr);
        values.put("name", name);
        values.put("date", date);
        AppDatabase.get(context).insert("history", null, values);
    }

    public static List<Entry> getEntries(Context context) {
        List<Entry> entries = new ArrayList<>();
        // The projection's column order fixes the indexes 0, 1 and 2 read below;
        // try-with-resources closes the cursor even if reading throws. An empty table gives an
        // empty list.
        try (Cursor c = AppDatabase.get(context).query("history", new String[]{"qr", "name", "date"}, null, null, null, null, "id DESC")) {
            while (c.moveToNext()) entries.add(new Entry(c.getString(0), c.getString(1), c.getString(2)));
        }
        return entries;
    }
}
