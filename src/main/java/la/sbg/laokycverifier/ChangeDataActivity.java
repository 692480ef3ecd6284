/*
 * Shows an edit box filled from the "text" extra and, on save, returns RESULT_OK with the edited
 * text under "changed_data", then closes. Leaving any other way sets no result, so the caller sees
 * RESULT_CANCELED.
 */
package la.sbg.laokycverifier;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/** Edits the "text" extra and hands it back as "changed_data". */
public class ChangeDataActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_data);
        EditText edit = findViewById(R.id.edit_data);
        // A missing extra gives null, which the EditText shows as an empty field.
        edit.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.button_save).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("changed_data", edit.getText().toString()));
            finish();
        });
    }
}
