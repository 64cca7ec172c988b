/*
 * Feeds the analysis screen in two steps. On the worker thread it posts message 101 and points
 * groupedFiles at AnalyseService's cached scan, then on the main thread it hands over to
 * triggerAnalysis.
 */
package app.cleaner.core.activity;

import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.services.AnalyseService;

import app.cleaner.core.task.LoadTask;

/**
 * Takes the finished scan of AnalyseService for the analysis screen, then lists currentPath.
 */
public class DataLoader extends LoadTask {

    private AnalyseSizeActivity activity;

    public DataLoader(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground() {
        AnalyseSizeActivity.postWhat(activity, 101);
        // This assigns the same map object, not a copy, so later removals from groupedFiles also
        // change AnalyseService.resultCache until a new scan replaces it.
        activity.groupedFiles = AnalyseService.resultCache;
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        AnalyseSizeActivity.triggerAnalysis(activity);
    }
}
