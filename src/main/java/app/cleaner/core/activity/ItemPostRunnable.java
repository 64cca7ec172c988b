package app.cleaner.core.activity;

import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.activities.AnalyseSizeActivity.SizeAdapter;

import app.cleaner.core.model.FileItem;

/**
 * Once a row is measured, sizes its bar to the row's share of the listed total.
 */
public class ItemPostRunnable implements Runnable {

    private FileItem item;
    private SizeAdapter.ItemHolder holder;

    public ItemPostRunnable(SizeAdapter adapter, FileItem item, SizeAdapter.ItemHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.progressView.setParentWidth(holder.itemLayout.getWidth());
        holder.progressView.setParentHeight(holder.itemLayout.getHeight());
        holder.progressView.setProgress(item.size.floatValue() / AnalyseSizeActivity.totalSize.floatValue());
    }
}
