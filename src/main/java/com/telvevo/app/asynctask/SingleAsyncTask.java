package com.telvevo.app.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread and hands its result, or its exception, back on the main
 * thread through onExecuteSucceed or onExecuteFailed.
 */
public abstract class SingleAsyncTask<P, R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected abstract R doInBackground();

    protected void onExecuteSucceed(R result) {
    }

    protected void onExecuteFailed(Exception e) {
    }

    public void executeSingle() {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final R result = doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onExecuteSucceed(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onExecuteFailed(e);
                        }
                    });
                }
            }
        });
    }
}
