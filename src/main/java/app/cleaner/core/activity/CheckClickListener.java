/*
 * Toggles one row of the analysis list when its check box is clicked. It passes the adapter, the
 * row's holder and the row index captured at bind time to SizeAdapter.toggleItem.
 */
package app.cleaner.core.activity;

import android.view.View;

import com.telvevo.app.activities.AnalyseSizeActivity.SizeAdapter;

/**
 * A click on a row's check box toggles the row.
 */
public class CheckClickListener implements View.OnClickListener {

    private SizeAdapter adapter;
    private SizeAdapter.ItemHolder holder;
    private int i;

    public CheckClickListener(SizeAdapter adapter, SizeAdapter.ItemHolder holder, int i) {
        this.adapter = adapter;
        this.holder = holder;
        this.i = i;
    }

    @Override
    public void onClick(View v) {
        SizeAdapter.toggleItem(adapter, holder, i);
    }
}
