// Stand-in for the library's activity base: a framework Activity that hands results on to its fragments.
package c.c.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class e extends Activity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : getFragmentManager().getFragments()) {
            if (f instanceof c.o.d.m) f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
