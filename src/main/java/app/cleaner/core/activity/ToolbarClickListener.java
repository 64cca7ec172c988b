package app.cleaner.core.activity;

import android.view.View;

import com.telvevo.app.activities.AnalyseSizeActivity;

/**
 * A tap on the toolbar scrolls the list to the top.
 */
public class ToolbarClickListener implements View.OnClickListener {

    private AnalyseSizeActivity activity;

    public ToolbarClickListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recyclerView.smoothScrollToPosition(0);
    }
}
