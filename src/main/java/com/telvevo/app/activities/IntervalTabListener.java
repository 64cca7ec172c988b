/*
 * Keeps IntervalActivity.type equal to the position of the selected tab. The tab list passed in is
 * not kept, and unselect and reselect events change nothing.
 */
package com.telvevo.app.activities;

import com.google.android.material.tabs.TabLayout;
import com.telvevo.app.model.IntervalTab;

import java.util.List;

/**
 * Keeps the interval screen's type at the selected tab's index.
 */
public class IntervalTabListener implements TabLayout.OnTabSelectedListener {

    private IntervalActivity activity;

    public IntervalTabListener(IntervalActivity activity, List<IntervalTab> tabs) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.type = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
