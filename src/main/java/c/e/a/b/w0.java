package c.e.a.b;

import android.view.View;

import com.telvevo.app.activities.IntervalActivity;

/**
 * The interval screen's back arrow: leaves as back does, so not while the scan runs.
 */
public class w0 implements View.OnClickListener {

    private IntervalActivity activity;

    public w0(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
