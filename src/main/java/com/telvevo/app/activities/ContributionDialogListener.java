package com.telvevo.app.activities;

import android.content.DialogInterface;

/**
 * OK on the contributors screen's first-run dialog: it is not shown again.
 */
public class ContributionDialogListener implements DialogInterface.OnClickListener {

    private ContributionActivity activity;

    public ContributionDialogListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.putBoolean("isFirstContribution", false);
    }
}
