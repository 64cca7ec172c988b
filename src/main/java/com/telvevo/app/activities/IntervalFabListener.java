/*
 * Starts the interval scan when the floating button is tapped, by passing its activity to
 * IntervalActivity.startTask.
 */
package com.telvevo.app.activities;

import android.view.View;

/**
 * The interval screen's fab: starts the scan.
 */
public class IntervalFabListener implements View.OnClickListener {

    private IntervalActivity activity;

    public IntervalFabListener(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IntervalActivity.startTask(activity);
    }
}
