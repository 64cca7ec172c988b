package app.cleaner.core.task;

import com.telvevo.app.asynctask.SingleAsyncTask;

/**
 * Background work of the analysis screen: doInBackground on a worker thread, then onSuccess or
 * onError on the main thread.
 */
public abstract class LoadTask extends SingleAsyncTask<Void, Object> {

    public void execute() {
        executeSingle();
    }

    public void onSuccess(Object result) {
    }

    public void onError(Exception e) {
    }

    @Override
    protected void onExecuteSucceed(Object result) {
        onSuccess(result);
    }

    @Override
    protected void onExecuteFailed(Exception e) {
        onError(e);
    }
}
