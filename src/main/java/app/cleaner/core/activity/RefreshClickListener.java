/*
 * Restarts the storage analysis when the refresh button is tapped, by calling
 * AnalyseSizeActivity.startAnalysis with the screen it was built for.
 */
package app.cleaner.core.activity;

import android.view.View;

import com.telvevo.app.activities.AnalyseSizeActivity;

/**
 * The refresh button scans the storage again.
 */
public class RefreshClickListener implements View.OnClickListener {

    private AnalyseSizeActivity activity;

    public RefreshClickListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyseSizeActivity.startAnalysis(activity);
    }
}
