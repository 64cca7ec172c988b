/*
 * Handles uncaught exceptions through one shared instance whose public fields are set from
 * outside. With no config or with restart off, the exception goes only to the previous handler.
 * With restart on, the crash is logged, optionally written to a file, passed to the listener and
 * shown in a fresh CrashActivity task, and then the process is killed.
 */
package com.telvevo.app.crash;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.telvevo.app.activities.CrashActivity;
import com.telvevo.app.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;

/**
 * 崩溃处理器: turns an uncaught exception into a CrashModel, saves it, tells the listener and, with
 * restart on, opens CrashActivity in a new task and ends the process; otherwise the previous
 * handler gets the exception.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler instance = new CrashHandler();

    public Application application;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Config config;

    /**
     * An inner, non-static class, so it has to be created through an instance, for example
     * CrashHandler.instance.new Config().
     */
    public class Config {
        public boolean saveToFile;
        public boolean restart;
        public Listener listener;
    }

    public interface Listener {
        default void onCrash(CrashModel model) {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (config == null || !config.restart) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        CrashModel model = new CrashModel(ex);
        LogUtils.e(ex);
        if (config.saveToFile) {
            // Saving happens only on the restart path, so application must be set by then. The
            // name is crash- plus the current milliseconds, in the app's private files directory;
            // a write failure is logged and handling continues.
            File file = new File(application.getFilesDir(), "crash-" + System.currentTimeMillis() + ".txt");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(model.getFullException());
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        if (config.listener != null) {
            config.listener.onCrash(model);
        }
        Intent intent = new Intent(application, CrashActivity.class);
        intent.putExtra(CrashActivity.CRASH_MODEL, model);
        // NEW_TASK is required to start an activity from the Application context, and CLEAR_TASK
        // drops the old back stack. The process is killed right after, so the previous handler
        // never sees this exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
