/*
 * Turns installed packages into labels, icons and Item rows for lists, and draws every icon into a
 * bitmap through toBitmap. Lookups by package name catch any exception and answer an empty label
 * or a null icon. getAppList asks the PackageManager for each installed application and fills one
 * Item per app, with its label, package name and icon.
 */
package com.telvevo.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.telvevo.app.entries.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels, icons and the list of the installed apps.
 */
public class ApkUtils {

    /**
     * The app's label, or "" when the package is not installed.
     */
    public static String getAppName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 ask for no extra metadata. A package that is not installed makes
            // getApplicationInfo throw, and the catch below turns that into "".
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's icon, or null when the package is not installed.
     */
    public static Bitmap getIcon(Context context, String pkg) {
        try {
            return toBitmap(context.getPackageManager().getApplicationIcon(pkg));
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Item> getAppList(PackageManager pm) {
        List<Item> list = new ArrayList<>();
        // The Items come out in the order the PackageManager gives and are not sorted here. Every
        // icon is rendered, so a long list costs one bitmap per app.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            Item item = new Item();
            item.setAppName(pm.getApplicationLabel(info).toString());
            item.setPackageName(info.packageName);
            item.setIcon(toBitmap(pm.getApplicationIcon(info)));
            list.add(item);
        }
        return list;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // Drawables with no intrinsic size, such as plain colours, report -1. Math.max keeps each
        // side at least 1, because createBitmap rejects a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into whatever bounds it held
        // before; here it fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
