package com.telvevo.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The app's own broadcasts: the storage analysis announces its progress (GETTING) and its end
 * (DONE) to the screens that listen.
 */
public class BroadcastUtils {

    /**
     * Sends the broadcast to this app only.
     */
    public static void send(Context context, String action, String extra) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(action, extra));
    }

    /**
     * Registers the receiver for the analysis broadcasts.
     */
    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvevo.app.GETTING");
        filter.addAction("com.telvevo.app.DONE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
