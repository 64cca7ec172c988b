package lib.clean.app.listener;

import android.view.View;

import com.telvevo.app.activities.LicenseActivity;

/**
 * The licence toolbar's back arrow: closes the screen with the read result, as the back key does.
 */
public class ToolbarBackListener implements View.OnClickListener {

    private LicenseActivity activity;

    public ToolbarBackListener(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LicenseActivity.returnResult(activity);
    }
}
