// Stand-in for the library's pager adapter base: makes the page fragments of an activity.
package androidx.viewpager2.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public abstract class FragmentStateAdapter {
    /** The pages go into the activity's fragments; the pager reaches it as its own context. */
    public FragmentStateAdapter(Activity activity) {
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();
}
