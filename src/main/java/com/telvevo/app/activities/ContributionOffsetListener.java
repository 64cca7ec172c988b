package com.telvevo.app.activities;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Lets the contributors list be pulled to refresh only while the app bar is fully expanded.
 */
public class ContributionOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private ContributionActivity activity;

    public ContributionOffsetListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        activity.swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
