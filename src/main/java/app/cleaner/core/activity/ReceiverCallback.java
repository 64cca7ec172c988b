package app.cleaner.core.activity;

import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.receiver.IntervalReceiver;

/**
 * The analysis broadcasts on the analysis screen: GETTING shows that the scan runs, DONE loads
 * its results.
 */
public class ReceiverCallback implements IntervalReceiver.Listener {

    private AnalyseSizeActivity activity;

    public ReceiverCallback(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(String action) {
        if (action.equals("com.telvevo.app.GETTING")) {
            AnalyseSizeActivity.postWhat(activity, 95);
        } else {
            AnalyseSizeActivity.loadData(activity);
        }
    }
}
