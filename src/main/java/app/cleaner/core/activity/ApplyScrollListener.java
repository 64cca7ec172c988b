package app.cleaner.core.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.activities.AnalyseSizeActivity;

/**
 * Keeps the analysis list's first visible row, and hides the refresh button while the list
 * scrolls down, showing it again when it scrolls up (not in select mode).
 */
public class ApplyScrollListener extends RecyclerView.OnScrollListener {

    private AnalyseSizeActivity activity;

    public ApplyScrollListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        activity.scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (dy != 0 && !activity.selectMode) {
            AnalyseSizeActivity.setFabVisibleFrom(activity, dy < 0);
        }
    }
}
