/*
 * Maps wallet rows to WalletItem and back. addItem inserts one row, and both readers share query,
 * which lists rows newest first.
 */
package verifier.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import la.sbg.laokycverifier.model.WalletItem;

/** Wallet items in the wallet table. */
public class WalletDatabase {
    /**
     * Order matters: query reads columns by index 0 to 6 into the WalletItem constructor.
     */
    private static final String[] COLUMNS = {"id", "type", "name", "qr", "tan", "date", "kid"};

    public static void addItem(Context context, WalletItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.getType());
        values.put("name", item.getName());
        values.put("qr", item.getQrCode());
        values.put("tan", item.getTan());
        values.put("date", item.getDate());
        values.put("kid", item.getKid());
        // id is left out so AUTOINCREMENT assigns it. qr and tan are written exactly as the item
        // holds them, with no encoding here.
        AppDatabase.get(context).insert("wallet", null, values);
    }

    /** The item with this id, or null. */
    public static WalletItem getById(Context context, int id) {
        List<WalletItem> items = query(context, "id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so the list has zero or one item.
        return items.isEmpty() ? null : items.get(0);
    }

    /** All items, newest first. */
    public static List<WalletItem> getItems(Context context) {
        return query(context, null, null);
    }

    private static List<WalletItem> query(Context context, String selection, String[] args) {
        List<WalletItem> items = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so descending id order puts the newest insert first.
        try (Cursor c = AppDatabase.get(context).query("wallet", COLUMNS, selection, args, null, null, "id DESC")) {
            while (c.moveToNext()) {
                items.add(new WalletItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6)));
            }
        }
        return items;
    }
}
