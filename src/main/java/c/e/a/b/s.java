package c.e.a.b;

import com.google.android.material.appbar.AppBarLayout;
import com.telvevo.app.activities.ContributionActivity;

/**
 * Lets the contributors list be pulled to refresh only while the app bar is fully expanded.
 */
public class s implements AppBarLayout.OnOffsetChangedListener {

    private ContributionActivity activity;

    public s(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        activity.swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
