// Stand-in for the library's view pager: shows the current page's fragment in this view.
package androidx.viewpager2.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.function.IntConsumer;

public class ViewPager2 extends FrameLayout {
    private FragmentStateAdapter adapter;
    private int current;
    private boolean userInputEnabled = true;
    private IntConsumer onPageShown;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        this.adapter = adapter;
        show(0);
    }

    public FragmentStateAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        if (item != current) show(item);
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * The flag is only stored here, whereas the library's ViewPager2 blocks user swiping while it
     * is false.
     */
    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    /** Called with the position each time a page is shown. */
    public void setOnPageShown(IntConsumer listener) {
        onPageShown = listener;
    }

    private void show(int item) {
        current = item;
        if (getId() == NO_ID) setId(generateViewId());
        ((Activity) getContext()).getFragmentManager().beginTransaction()
                .replace(getId(), adapter.createFragment(item)).commitNowAllowingStateLoss();
        if (onPageShown != null) onPageShown.accept(item);
    }
}
