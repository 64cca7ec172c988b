package c.e.a.b;

import com.telvevo.app.activities.IntervalActivity;

/**
 * Posted to the interval screen's app bar: once it is laid out, the daily poem fills the word and
 * author lines in it, as on the analysis screen.
 */
public class t0 implements Runnable {

    private final IntervalActivity activity;

    public t0(IntervalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showWord(activity.wordView, activity.authorView, null);
    }
}
