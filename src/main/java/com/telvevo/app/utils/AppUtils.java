/*
 * Holds page addresses built on ApiUtils.HOST, which callers complete by appending an e-mail or an
 * id. It also answers small device questions: whether a network is connected, this app's version
 * name, and a resource drawable rendered to a bitmap through ApkUtils.toBitmap.
 */
package com.telvevo.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The server's pages, connectivity, version name and drawable to bitmap.
 */
public class AppUtils {

    /**
     * The address ends with the query key and "=", so the value is appended as it stands; nothing
     * here URL-encodes it.
     */
    public static final String API_PAY = ApiUtils.HOST + "/pay?email=";
    public static final String API_PURCHASE = ApiUtils.HOST + "/purchase?id=";
    public static final String FEEDBACK_MIKECRM = ApiUtils.HOST + "/feedback";

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which is reported as false.
        return info != null && info.isConnected();
    }

    public static String version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "" is the answer when the package lookup fails.
            return "";
        }
    }

    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        return ApkUtils.toBitmap(context.getDrawable(drawableId));
    }
}
