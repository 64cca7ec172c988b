package c.e.a.b;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvevo.app.activities.ContributionActivity;

/**
 * Pull to refresh on the contributors screen: loads the list again from its first page.
 */
public class r implements SwipeRefreshLayout.OnRefreshListener {

    private ContributionActivity activity;

    public r(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadCount = 0;
        activity.hasMore = true;
        new u(activity).executeSingle();
    }
}
