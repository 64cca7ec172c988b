package c.e.a.b;

import com.telvevo.app.activities.IntervalActivity;
import com.telvevo.app.receiver.IntervalReceiver;
import com.telvevo.app.utils.LogUtils;

/**
 * Hears the storage analysis broadcasts for the interval screen, which only logs them.
 */
public class v0 implements IntervalReceiver.Listener {

    public v0(IntervalActivity activity) {
    }

    @Override
    public void onReceive(String action) {
        LogUtils.i(action);
    }
}
