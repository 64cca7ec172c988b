/*
 * On a tap, flips a switch row's item, shows the new state on the row's switch, and saves it under
 * a preference key chosen by the item's type. Rows built with canSwitch false ignore taps
 * entirely.
 */
package com.telvevo.app.activities;

import android.view.View;

import com.telvevo.app.model.IntervalItem;
import com.telvevo.app.utils.SettingsHelper;

/**
 * A tap on an interval row: a switch row flips and saves its filter preference; the other rows
 * do nothing yet.
 */
public class IntervalItemClickListener implements View.OnClickListener {

    private boolean canSwitch;
    private IntervalActivity.IntervalAdapter.IntervalViewHolder holder;
    private IntervalItem item;

    public IntervalItemClickListener(IntervalActivity.IntervalAdapter adapter, boolean canSwitch, int position,
              IntervalActivity.IntervalAdapter.IntervalViewHolder holder, IntervalItem item) {
        this.canSwitch = canSwitch;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Nothing is flipped or saved for a row that cannot switch.
        if (!canSwitch) {
            return;
        }
        item.checked = !item.checked;
        holder.switchView.setChecked(item.checked);
        String key;
        // Each of the four named types has its own key. Any other type is saved under
        // filter_name_blur.
        switch (item.type) {
            case SCAN_DIR:
                key = "filter_scan_dir";
                break;
            case SCAN_FILE:
                key = "filter_scan_file";
                break;
            case SUFFIX:
                key = "filter_suffix";
                break;
            case NAME:
                key = "filter_filter_name";
                break;
            default: // NAME_BLUR, the last switch row
                key = "filter_name_blur";
                break;
        }
        // A new SettingsHelper is made from the clicked view's context on each tap. The stored
        // value always matches the item's new checked flag.
        new SettingsHelper(v.getContext()).putBoolean(key, item.checked);
    }
}
