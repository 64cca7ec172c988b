package com.telvevo.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the storage analysis broadcasts (com.telvevo.app.GETTING and DONE, registered with
 * BroadcastUtils.register) on to the listener of the screen that registered it.
 */
public class IntervalReceiver extends BroadcastReceiver {

    public Listener listener;

    public interface Listener {
        void onReceive(String action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(intent.getAction());
        }
    }
}
