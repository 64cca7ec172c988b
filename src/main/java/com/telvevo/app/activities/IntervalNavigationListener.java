package com.telvevo.app.activities;

import android.view.View;

/**
 * The interval screen's back arrow: leaves as back does, so not while the scan runs.
 */
public class IntervalNavigationListener implements View.OnClickListener {

    private IntervalActivity activity;

    public IntervalNavigationListener(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
