// Stand-in for the library's tab-pager link: one tab per page, tab and page kept in step.
package d.e.a.b.j0;

import c.y.a.l;
import com.google.android.material.tabs.TabLayout;

public class d_2 {
    public interface b {
        void a(TabLayout.i_2 tab, int position);
    }

    private final TabLayout tabs;
    private final l pager;
    private final b strategy;

    public d_2(TabLayout tabs, l pager, b strategy) {
        this.tabs = tabs;
        this.pager = pager;
        this.strategy = strategy;
    }

    public void a() {
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            strategy.a(tabs.newTab(), i);
        }
        tabs.select(pager.getCurrentItem());
        tabs.setOnTabTapped(pager::setCurrentItem);
        pager.setOnPageShown(tabs::select);
    }
}
