package app.cleaner.core.activity;

import android.content.Intent;

import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.services.AnalyseService;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import app.cleaner.core.task.LoadTask;

/**
 * A fresh scan: drops the cached results and starts AnalyseService again; its DONE broadcast
 * loads the new results.
 */
public class ScanTask extends LoadTask {

    private AnalyseSizeActivity activity;

    public ScanTask(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground() {
        AnalyseService.resultCache = new ArrayListValuedHashMap<>();
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        activity.startService(new Intent(activity, AnalyseService.class));
    }
}
