// Stand-in for the library's activity base: a framework Activity that hands results on to its fragments.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class AppCompatActivity extends Activity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (android.app.Fragment f : getFragmentManager().getFragments()) {
            if (f instanceof Fragment) f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
