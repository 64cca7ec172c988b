package com.telvevo.app.activities;

import android.view.View;

/**
 * A tap on a contributor row; the row has nothing to open, so it does nothing.
 */
public class ContributionItemClickListener implements View.OnClickListener {

    public ContributionItemClickListener(ContributionActivity.ContributionAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
    }
}
