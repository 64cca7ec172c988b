package c.e.a.b;

import com.telvevo.app.activities.IntervalActivity;

/**
 * Posted to the interval screen's app bar to run once it is laid out; nothing there needs the
 * measured sizes yet, so it does nothing.
 */
public class t0 implements Runnable {

    public t0(IntervalActivity activity) {
    }

    @Override
    public void run() {
    }
}
