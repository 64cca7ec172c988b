/*
 * Stand-in for the Xposed API (de.robv.android.xposed.callbacks), which no registry serves; see
 * de.robv.android.xposed.XposedBridge.
 */
package de.robv.android.xposed.callbacks;

import android.content.pm.ApplicationInfo;

/**
 * Holder of what the host tells a module about the package it loads.
 */
public class XC_LoadPackage {

    public static class LoadPackageParam {
        public String packageName;
        public ApplicationInfo appInfo;
        public ClassLoader classLoader;
    }
}
