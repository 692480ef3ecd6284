// Stand-in for the library's tab-pager link: one tab per page, tab and page kept in step.
package com.google.android.material.tabs;

import androidx.viewpager2.widget.ViewPager2;

public class TabLayoutMediator {
    public interface TabConfigurationStrategy {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    private final TabLayout tabs;
    private final ViewPager2 pager;
    private final TabConfigurationStrategy strategy;

    public TabLayoutMediator(TabLayout tabs, ViewPager2 pager, TabConfigurationStrategy strategy) {
        this.tabs = tabs;
        this.pager = pager;
        this.strategy = strategy;
    }

    /**
     * There is no check for a missing adapter or a second attach, while the library's version
     * throws on both.
     */
    public void attach() {
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            strategy.onConfigureTab(tabs.newTab(), i);
        }
        tabs.select(pager.getCurrentItem());
        tabs.setOnTabTapped(pager::setCurrentItem);
        pager.setOnPageShown(tabs::select);
    }
}
