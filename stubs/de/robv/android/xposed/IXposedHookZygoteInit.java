/*
 * Stand-in for the Xposed API (de.robv.android.xposed), which no registry serves; see XposedBridge.
 */
package de.robv.android.xposed;

/**
 * A module called once when the host starts.
 */
public interface IXposedHookZygoteInit {

    void initZygote(StartupParam startupParam) throws Throwable;

    final class StartupParam {
    }
}
