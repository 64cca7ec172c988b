/*
 * Stand-in for the Xposed API (de.robv.android.xposed), which no registry serves; see XposedBridge.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * A module called for each app package the host loads.
 */
public interface IXposedHookLoadPackage {

    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
