// Stand-in for the library's pager adapter base: makes the page fragments of an activity.
package c.y.a;

import android.app.Activity;
import android.app.Fragment;

public abstract class f {
    final Activity activity;

    public f(Activity activity) {
        this.activity = activity;
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();
}
