package app.cleaner.core.activity;

import android.view.View;

import com.telvevo.app.activities.AnalyseSizeActivity;

/**
 * The toolbar's back arrow does what the back key does.
 */
public class NavigationListener implements View.OnClickListener {

    private AnalyseSizeActivity activity;

    public NavigationListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyseSizeActivity.handleBackFromActivity(activity);
    }
}
