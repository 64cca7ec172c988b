package com.telvevo.app.utils;

/**
 * Xposed helpers. isModuleActivated answers false here; the module, once loaded by the Xposed
 * host, hooks it (by this class and method name, Common.GEEK_XPOSED_MODULE) to answer true.
 */
public class XposedUtils {

    public static boolean isModuleActivated() {
        return false;
    }

    public static String log(String tag, String msg) {
        return "[" + tag + "] " + msg;
    }
}
