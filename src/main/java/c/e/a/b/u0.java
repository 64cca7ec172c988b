package c.e.a.b;

import android.view.View;

import com.telvevo.app.activities.IntervalActivity;

/**
 * The interval screen's fab: starts the scan.
 */
public class u0 implements View.OnClickListener {

    private IntervalActivity activity;

    public u0(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IntervalActivity.startTask(activity);
    }
}
