/*
 * Settings screen over the private "qrypto" preferences. Two spinners store a country name and a
 * language code, and each CheckBox child of the settings group stores a boolean under the key in
 * its tag. Every change is written at once with apply, so there is no save step and the done
 * button only closes. The result is set at creation and carries back the "pos" the caller sent.
 */
package la.sbg.laokycverifier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import verifier.app.core.database.CountryDatabase;

/** Edits the "qrypto" settings and hands the caller's tab ("pos") back. */
public class ManageQryptoActivity extends AppCompatActivity {
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_qrypto);
        // Setting the result first means it is delivered however the screen closes, back press
        // included; a missing "pos" becomes 0.
        setResult(QryptoServiceActivity.RESULT_SELECT_TAB, new Intent().putExtra("pos", getIntent().getIntExtra("pos", 0)));
        prefs = getSharedPreferences("qrypto", MODE_PRIVATE);

        List<String> countries = new ArrayList<>();
        for (String code : CountryDatabase.getCountries(this)) {
            // Stored country codes are turned into English display names, e.g. "LA" gives "Laos",
            // so the spinner and the stored "country" value hold names, not codes.
            countries.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        // A null comparator sorts the names in natural String order.
        countries.sort(null);
        bindSpinner(R.id.spinner_country, "country", "Laos", countries);
        bindSpinner(R.id.spinner_lang, "lang", "lo", new ArrayList<>(Arrays.asList("lo", "en")));

        ViewGroup settings = findViewById(R.id.settings);
        for (int i = 0; i < settings.getChildCount(); i++) {
            // Only direct children of the settings group are scanned, so a CheckBox nested deeper
            // is not bound.
            if (settings.getChildAt(i) instanceof CheckBox box) {
                String key = (String) box.getTag();
                // The box's checked state from the layout serves as the default until a value has
                // been stored.
                box.setChecked(prefs.getBoolean(key, box.isChecked()));
                box.setOnCheckedChangeListener((b, checked) -> prefs.edit().putBoolean(key, checked).apply());
            }
        }
        findViewById(R.id.button_done).setOnClickListener(v -> finish());
    }

    /** Shows values with the stored one selected, and stores a new choice. */
    private void bindSpinner(int id, String key, String fallback, List<String> values) {
        // A stored value missing from the choices is put first so it can still show as selected,
        // e.g. a stored "fr" with lo and en gives fr, lo, en with index 0 selected. The list must
        // be mutable, since it may be changed here.
        String current = prefs.getString(key, fallback);
        if (!values.contains(current)) values.add(0, current);
        Spinner spinner = findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values));
        spinner.setSelection(values.indexOf(current));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Stores the string from the same list the adapter shows, so the position maps
                // straight to the stored value.
                prefs.edit().putString(key, values.get(position)).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
