package app.cleaner.core.activity;

import android.view.View;

import com.telvevo.app.activities.AnalyseSizeActivity.SizeAdapter;

/**
 * A long press on a row marks it for the context menu, which then opens.
 */
public class ItemLongClickListener implements View.OnLongClickListener {

    private SizeAdapter adapter;
    private int i;

    public ItemLongClickListener(SizeAdapter adapter, int i) {
        this.adapter = adapter;
        this.i = i;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.position = i;
        return false;
    }
}
