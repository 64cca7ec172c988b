package com.telvevo.app.activities;

import com.telvevo.app.receiver.IntervalReceiver;
import com.telvevo.app.utils.LogUtils;

/**
 * Hears the storage analysis broadcasts for the interval screen, which only logs them.
 */
public class IntervalReceiverListener implements IntervalReceiver.Listener {

    public IntervalReceiverListener(IntervalActivity activity) {
    }

    @Override
    public void onReceive(String action) {
        LogUtils.i(action);
    }
}
