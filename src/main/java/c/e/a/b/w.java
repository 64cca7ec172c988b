package c.e.a.b;

import android.view.View;

import com.telvevo.app.activities.ContributionActivity;

/**
 * A tap on a contributor row; the row has nothing to open, so it does nothing.
 */
public class w implements View.OnClickListener {

    public w(ContributionActivity.ContributionAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
    }
}
