/*
 * Shared string constants: the app package, a log tag, and names built by appending to that
 * package.
 */
package com.telvevo.app.common;

public class Common {

	public static String PACKAGE_GEEK = "com.telvevo.app";
	public static String TAG = "Geek";
	public static String GEEK_XPOSED_MODULE = PACKAGE_GEEK + ".utils.XposedUtils";
	public static String BROADCAST_REFRESH = PACKAGE_GEEK + ".REFRESH";
}
