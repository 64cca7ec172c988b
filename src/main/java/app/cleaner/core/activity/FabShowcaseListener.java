package app.cleaner.core.activity;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.telvevo.app.activities.AnalyseSizeActivity;

/**
 * End of the refresh-button tour: once the user closes it, saves that it ran and starts the list
 * tour.
 */
public class FabShowcaseListener extends TapTargetView.Listener {

    private AnalyseSizeActivity activity;

    public FabShowcaseListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        // The view is dismissed too, not by the user, when the screen closes.
        if (userInitiated) {
            activity.prefs.putBoolean("showcase_analyse", true);
            AnalyseSizeActivity.showShowcase(activity, true);
        }
    }
}
