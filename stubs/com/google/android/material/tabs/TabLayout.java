// Stand-in for the library's tab strip: a row of tab views; a tap selects the tab.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.IntConsumer;

public class TabLayout extends LinearLayout {
    private int selected = -1;
    private IntConsumer onTabTapped;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the tab at once, unlike the library, where newTab only creates a tab for a later
     * addTab.
     */
    public Tab newTab() {
        Tab tab = new Tab(getContext());
        int position = getChildCount();
        tab.setOnClickListener(v -> {
            select(position);
            if (onTabTapped != null) onTabTapped.accept(position);
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    public void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    public void setOnTabTapped(IntConsumer listener) {
        onTabTapped = listener;
    }

    /** One tab: text (TextView's setText) under its icon. */
    public static class Tab extends TextView {
        Tab(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        public void setIcon(Drawable icon) {
            setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }
}
