package com.telvevo.app.async;

import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.utils.LogUtils;

/**
 * Background job of the app's services, started with start(); a failure is only logged.
 */
public abstract class AnalysisTask extends SingleAsyncTask<Void, Object> {

    public void start() {
        executeSingle();
    }

    @Override
    protected void onExecuteFailed(Exception e) {
        LogUtils.e(e);
    }
}
