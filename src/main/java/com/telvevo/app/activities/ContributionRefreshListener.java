package com.telvevo.app.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the contributors screen: loads the list again from its first page.
 */
public class ContributionRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private ContributionActivity activity;

    public ContributionRefreshListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadCount = 0;
        activity.hasMore = true;
        new ContributionLoadTask(activity).executeSingle();
    }
}
