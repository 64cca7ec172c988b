/*
 * Asks for confirmation, then deletes the checked rows' files on a worker thread. While it runs,
 * busy and selectionLocked are set and the delete fab is hidden. Each successful deletion drops
 * the item from groupedFiles under its path depth and posts message 104 with the row index.
 * Success and failure both end in done, which clears both flags and refreshes the selection and
 * the empty state.
 */
package app.cleaner.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telvevo.app.R;
import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.utils.FileUtils;

import app.cleaner.core.model.FileItem;
import app.cleaner.core.task.LoadTask;
import app.cleaner.core.util.PackageUtils;

/**
 * The delete button: after confirming, deletes the checked files and folders in the background
 * and removes each deleted row (104), last row first so the indexes stay valid.
 */
public class DeleteFabListener implements View.OnClickListener {

    private AnalyseSizeActivity activity;

    public DeleteFabListener(AnalyseSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.string_confirm)
                .setPositiveButton(AnalyseSizeActivity.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(AnalyseSizeActivity.CANCEL, null)
                .show();
    }

    private void delete() {
        activity.busy = true;
        activity.selectionLocked = true;
        activity.setDeleteFabShown(false);
        AnalyseSizeActivity.postWhat(activity, 106);
        new LoadTask() {
            @Override
            public Object doInBackground() {
                // With checked rows 2 and 5, row 5 is handled and posted before row 2, so removing
                // 5 cannot shift 2.
                for (int i = activity.items.size() - 1; i >= 0; i--) {
                    FileItem item = activity.items.get(i);
                    // An item is removed only if it is checked and the delete call returns true. A
                    // failed delete leaves both the row and its mapping in place.
                    if (item.checked && FileUtils.delete(item.file.getPath())) {
                        // groupedFiles is keyed by getDepth, so the removal must compute the same
                        // depth for it to find the item.
                        activity.groupedFiles.removeMapping(PackageUtils.getDepth(item.file), item);
                        AnalyseSizeActivity.postMessage(activity, 104, i);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                done();
            }

            @Override
            public void onError(Exception e) {
                // Failure also runs done, so the screen does not stay busy with the selection
                // locked.
                done();
            }
        }.execute();
    }

    private void done() {
        activity.busy = false;
        activity.selectionLocked = false;
        activity.updateSelection();
        AnalyseSizeActivity.updateEmptyState(activity);
    }
}
