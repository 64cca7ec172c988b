/*
 * Runs one background computation on a thread pool shared by all tasks and delivers its outcome on
 * the main thread. executeSingle submits the work and posts the success or failure callback
 * through a main-looper Handler. cancel sets a volatile flag that is checked on the main thread
 * just before delivery, and it also cancels the Future.
 */
package com.telvevo.app.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a worker thread and hands its result, or its exception, back on the main
 * thread through onExecuteSucceed or onExecuteFailed; after cancel neither is called.
 */
public abstract class SingleAsyncTask<P, R> {

    /**
     * One cached pool for every task: idle threads are reused, and new ones are created on demand
     * with no upper bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private volatile boolean cancelled = false;
    private Future<?> future;

    protected abstract R doInBackground();

    protected void onExecuteSucceed(R result) {
    }

    protected void onExecuteFailed(Exception e) {
    }

    public void executeSingle() {
        final Handler handler = new Handler(Looper.getMainLooper());
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final R result = doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked at delivery rather than when the work ends, so a cancel that
                            // arrives after doInBackground returns but before this runnable runs
                            // still suppresses the callback.
                            if (!cancelled) {
                                onExecuteSucceed(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                onExecuteFailed(e);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Returns false if executeSingle was never called; an interrupt stops doInBackground only
        // if that code reacts to interruption.
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
