package com.telvevo.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The storage analysis' progress notification (id 0) and whether its end is told by a Toast.
 */
public class Notifier {

    public static boolean enabled = true;
    public static boolean toastEnabled = true;

    public Context context;
    public NotificationManager manager;
    public Notification.Builder builder;

    public Notifier(Context context) {
        this.context = context;
    }
}
