/*
 * Persists rules as their server JSON, with identifier, version and country copied into columns
 * for lookup. saveRule keeps one row per identifier and version, removeOutdated prunes against the
 * server list, and getRules loads rules by country.
 */
package verifier.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import la.sbg.laokycverifier.model.RuleIdentifier;
import la.sbg.laokycverifier.model.RuleLocal;

/** Downloaded rules, table rules (json: the rule as the server sent it). */
public class RuleDatabase {
    /**
     * One mapper serves all calls; an ObjectMapper is thread-safe once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Stores the rule, replacing the row of the same identifier and version. */
    public static void saveRule(Context context, RuleLocal rule) {
        SQLiteDatabase db = AppDatabase.get(context);
        // The table has no unique key, so the old row is deleted first. The two steps are not in a
        // transaction, so a failed insert leaves the rule absent.
        db.delete("rules", "identifier = ? AND version = ?", new String[]{rule.identifier, rule.version});
        ContentValues values = new ContentValues();
        values.put("identifier", rule.identifier);
        values.put("version", rule.version);
        values.put("country", rule.country);
        try {
            // The json column uses the server's capitalised keys, which is what getRules expects
            // when it reads it back.
            values.put("json", MAPPER.writeValueAsString(rule));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
        db.insert("rules", null, values);
    }

    public static void removeOutdated(Context context, List<RuleIdentifier> current) {
        // Applies the same pruning as the rule list to this table.
        RuleIdentifierDatabase.removeOutdated(AppDatabase.get(context), "rules", current);
    }

    /** The stored rules of either country, in any case. */
    public static List<RuleLocal> getRules(Context context, String country, String otherCountry) {
        List<RuleLocal> rules = new ArrayList<>();
        // upper() on both sides makes "ab" match "AB". Passing the same code twice selects that
        // country only.
        try (Cursor c = AppDatabase.get(context).rawQuery("SELECT json FROM rules WHERE upper(country) IN (upper(?), upper(?))",
                new String[]{country, otherCountry})) {
            while (c.moveToNext()) {
                rules.add(MAPPER.readValue(c.getString(0), RuleLocal.class));
            }
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
        return rules;
    }
}
