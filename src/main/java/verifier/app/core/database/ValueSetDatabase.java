/*
 * Stores each value set as JSON under its id and looks up display names in those sets. Each of the
 * five name methods picks a fixed value set id and goes through display, which reads and parses
 * that one set on every call.
 */
package verifier.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import la.sbg.laokycverifier.model.ValueSet;

/** Value sets by id, kept as JSON, and the display names the screens look up in them. */
public class ValueSetDatabase {

    /**
     * Shared by the writer and the reader, so both use the same property mapping.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void clear(Context context) {
        AppDatabase.get(context).delete("value_sets", null, null);
    }

    public static void saveValueSet(Context context, ValueSet valueSet) {
        ContentValues values = new ContentValues();
        values.put("id", valueSet.getValueSetId());
        try {
            values.put("json", MAPPER.writeValueAsString(valueSet));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
        // id is the primary key, so saving a set again replaces its JSON.
        AppDatabase.get(context).insertWithOnConflict("value_sets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static List<ValueSet> getValueSets(Context context) {
        // A null selection reads every row.
        return read(context, null, null);
    }

    public static String getVaccineName(Context context, String code) {
        return display(context, "sct-vaccines-covid-19", code);
    }

    public static String getManufacturerName(Context context, String code) {
        return display(context, "vaccines-covid-19-auth-holders", code);
    }

    public static String getMedicinalProductName(Context context, String code) {
        return display(context, "vaccines-covid-19-names", code);
    }

    public static String getTestTypeName(Context context, String code) {
        return display(context, "covid-19-lab-test-type", code);
    }

    public static String getTestResultName(Context context, String code) {
        return display(context, "covid-19-lab-result", code);
    }

    /** The display name of code in value set id, or code itself when unknown. */
    private static String display(Context context, String id, String code) {
        // id is the primary key, so the loop sees at most one set. If none is stored, the code
        // comes back unchanged.
        for (ValueSet valueSet : read(context, "id = ?", new String[]{id})) {
            ValueSet.Value value = valueSet.getValueSetValues().get(code);
            if (value != null) {
                // Can be null if the entry has no display value.
                return value.getDisplay();
            }
        }
        // An unknown code falls back to itself; for example, a code "X" that is not in the set is
        // shown as "X".
        return code;
    }

    /**
     * Parses every matching row on each call with no cache, so the cost grows with the size of the
     * stored JSON.
     */
    private static List<ValueSet> read(Context context, String selection, String[] args) {
        List<ValueSet> valueSets = new ArrayList<>();
        try (Cursor cursor = AppDatabase.get(context).query("value_sets", new String[]{"json"}, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                valueSets.add(MAPPER.readValue(cursor.getString(0), ValueSet.class));
            }
        } catch (JsonProcessingException e) {
            // JsonProcessingException is an IOException, so it is wrapped in UncheckedIOException;
            // one bad row fails the whole read.
            throw new UncheckedIOException(e);
        }
        return valueSets;
    }
}
