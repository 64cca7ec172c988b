/*
 * Records in the screen's prefs that the list tour has run, by setting showcase_analyse_refresh to
 * true. Individual steps record nothing.
 */
package app.cleaner.core.activity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.telvevo.app.activities.AnalyseSizeActivity;

/**
 * End of the list tour, finished or cancelled: saves that it ran.
 */
public class RefreshShowcaseListener implements TapTargetSequence.Listener {

    private AnalyseSizeActivity activity;

    public RefreshShowcaseListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSequenceFinish() {
        activity.prefs.putBoolean("showcase_analyse_refresh", true);
    }

    @Override
    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
    }

    @Override
    public void onSequenceCanceled(TapTarget lastTarget) {
        // Cancelling is treated as finishing, so a cancelled tour sets the same flag.
        onSequenceFinish();
    }
}
