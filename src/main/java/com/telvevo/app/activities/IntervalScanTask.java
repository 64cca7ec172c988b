/*
 * Walks the folder at rootPath depth-first on a worker thread, collecting folder paths when
 * SCAN_DIR is on and file paths when SCAN_FILE is on. Both switch states are read once, in the
 * constructor, so toggling them during a scan has no effect on it. After each top-level entry,
 * message 100 reports the percentage done. On success the progress ends and IntervalResultActivity
 * opens; on failure message 500 carries the error text.
 */
package com.telvevo.app.activities;

import android.content.Intent;

import com.telvevo.app.R;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.model.IntervalItem;
import com.telvevo.app.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The interval scan: walks the search folder on a worker thread and keeps the folders and files
 * the saved switches let through; progress goes to the title, an error to a dialog, and at the end
 * the result screen opens.
 */
public class IntervalScanTask extends SingleAsyncTask<Void, List<String>> {

    private IntervalActivity activity;
    private boolean scanDir, scanFile;

    public IntervalScanTask(IntervalActivity activity) {
        this.activity = activity;
        scanDir = activity.items.get(activity.indexOfItem(IntervalItem.Type.SCAN_DIR)).checked;
        scanFile = activity.items.get(activity.indexOfItem(IntervalItem.Type.SCAN_FILE)).checked;
    }

    @Override
    protected List<String> doInBackground() {
        File[] files = new File(activity.rootPath).listFiles();
        if (files == null) {
            // listFiles gives null when the folder cannot be read. That case fails the task with
            // the permission message.
            throw new IllegalStateException(activity.getString(R.string.activity_main_permission));
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            scan(files[i], found);
            // Integer percent of top-level entries done. With 7 entries, the third gives 3*100/7 =
            // 42 and the last gives 100. Multiplying before dividing keeps small fractions from
            // truncating to 0.
            IntervalActivity.sendMessage(activity, 100, (i + 1) * 100 / files.length);
        }
        return found;
    }

    /**
     * A folder's path is added before its contents, and its contents are walked even when scanDir
     * is off.
     */
    private void scan(File file, List<String> found) {
        if (!file.isDirectory()) {
            if (scanFile) {
                found.add(file.getPath());
            }
            return;
        }
        if (scanDir) {
            found.add(file.getPath());
        }
        File[] children = file.listFiles();
        // An unreadable sub-folder lists as null and is skipped rather than failing the scan.
        if (children != null) {
            for (File child : children) {
                scan(child, found);
            }
        }
    }

    @Override
    protected void onExecuteSucceed(List<String> found) {
        // Only the count of found paths is logged. The list itself is not passed to the result
        // screen.
        LogUtils.i("interval scan: " + found.size() + " found");
        activity.progressing(false);
        activity.startActivity(new Intent(activity, IntervalResultActivity.class));
    }

    @Override
    protected void onExecuteFailed(Exception e) {
        activity.progressing(false);
        // String.valueOf turns a null message into the text "null" instead of throwing.
        IntervalActivity.sendMessage(activity, 500, String.valueOf(e.getMessage()));
    }
}
