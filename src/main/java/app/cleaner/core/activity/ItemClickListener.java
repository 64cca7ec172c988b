/*
 * Handles a tap on an analysis row in one of three ways, checked in order. In select mode it flips
 * the item's checked flag, redraws that row and updates the selection. Otherwise a folder becomes
 * currentPath and the list is rebuilt. Otherwise the file is sent to a chooser as an ACTION_VIEW
 * intent.
 */
package app.cleaner.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.activities.AnalyseSizeActivity.SizeAdapter;

import java.io.File;

import app.cleaner.core.model.FileItem;
import app.cleaner.core.util.PackageUtils;

/**
 * A click on a row: in select mode it toggles the row; otherwise a folder is opened in the list
 * and a file with the app the user picks.
 */
public class ItemClickListener implements View.OnClickListener {

    private SizeAdapter adapter;
    private FileItem item;
    private int i;
    private File file;

    public ItemClickListener(SizeAdapter adapter, FileItem item, int i, File file) {
        this.adapter = adapter;
        this.item = item;
        this.i = i;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        AnalyseSizeActivity activity = adapter.getActivity();
        if (activity.selectMode) {
            item.checked = !item.checked;
            adapter.notifyItemChanged(i);
            activity.updateSelection();
        } else if (file.isDirectory()) {
            // toPath adds a trailing "/", so the folder /sdcard/DCIM becomes /sdcard/DCIM/.
            activity.currentPath = PackageUtils.toPath(file);
            AnalyseSizeActivity.triggerAnalysis(activity);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type comes from the lower-cased extension. For an unknown or missing
            // extension, MimeTypeMap returns null and the intent carries no type.
            intent.setDataAndType(Uri.fromFile(file),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(PackageUtils.getExtension(file.getPath())));
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
