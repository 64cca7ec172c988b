package com.telvevo.app.activities;

import android.view.View;

/**
 * A tap on the interval screen's toolbar scrolls the list back to its top.
 */
public class IntervalToolbarClickListener implements View.OnClickListener {

    private IntervalActivity activity;

    public IntervalToolbarClickListener(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recyclerView.smoothScrollToPosition(0);
    }
}
