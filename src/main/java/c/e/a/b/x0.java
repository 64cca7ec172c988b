package c.e.a.b;

import android.view.View;

import com.telvevo.app.activities.IntervalActivity;

/**
 * A tap on the interval screen's toolbar scrolls the list back to its top.
 */
public class x0 implements View.OnClickListener {

    private IntervalActivity activity;

    public x0(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recyclerView.smoothScrollToPosition(0);
    }
}
