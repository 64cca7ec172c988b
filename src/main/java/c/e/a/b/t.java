package c.e.a.b;

import android.content.DialogInterface;

import com.telvevo.app.activities.ContributionActivity;

/**
 * OK on the contributors screen's first-run dialog: it is not shown again.
 */
public class t implements DialogInterface.OnClickListener {

    private ContributionActivity activity;

    public t(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.putBoolean("isFirstContribution", false);
    }
}
