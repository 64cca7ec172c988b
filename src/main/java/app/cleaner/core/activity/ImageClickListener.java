/*
 * Handles a tap on a row's icon as the way into select mode, then toggles that row through
 * SizeAdapter.toggleItem.
 */
package app.cleaner.core.activity;

import android.view.View;

import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.activities.AnalyseSizeActivity.SizeAdapter;

/**
 * A click on a row's icon enters select mode and toggles the row.
 */
public class ImageClickListener implements View.OnClickListener {

    private SizeAdapter adapter;
    private int i;
    private SizeAdapter.ItemHolder holder;

    public ImageClickListener(SizeAdapter adapter, int i, SizeAdapter.ItemHolder holder) {
        this.adapter = adapter;
        this.i = i;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AnalyseSizeActivity activity = adapter.getActivity();
        // Only the first icon click switches select mode on, refreshes the options menu and
        // redraws all rows. Later clicks only toggle.
        if (!activity.selectMode) {
            activity.selectMode = true;
            activity.invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
        }
        SizeAdapter.toggleItem(adapter, holder, i);
    }
}
