/*
 * Watches the licence list's scrolling and sets the activity's haveReadLicense flag once the last
 * row is on screen. This listener only ever sets the flag to true and never clears it.
 */
package lib.clean.app.listener;

import android.widget.AbsListView;

import com.telvevo.app.activities.LicenseActivity;

/**
 * Marks the licence read once the list has been scrolled to its last line.
 */
public class ExpandScrollListener implements AbsListView.OnScrollListener {

    private LicenseActivity activity;

    public ExpandScrollListener(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // First visible plus visible count equals the total only when the final row shows; for
        // example, rows 8 and 9 of 10 give 8 + 2 == 10. Requiring totalItemCount > 0 stops an
        // empty list, where 0 + 0 == 0, from counting as read.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            activity.haveReadLicense = true;
        }
    }
}
