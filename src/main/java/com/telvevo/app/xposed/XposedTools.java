/*
 * Reads this app's shared preferences from inside an Xposed hook, and sends broadcasts that ask
 * listeners to clear or refresh the prevent list or the status. All preference reads go through
 * one shared, lazily created instance.
 */
package com.telvevo.app.xposed;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import shared.core.base.constants.AppConstants;

import de.robv.android.xposed.XSharedPreferences;

@Keep
public class XposedTools {

	@Keep
	public static XSharedPreferences instance;

	public static boolean getBoolean(String key, boolean defValue) {
		return getInstance().getBoolean(key, defValue);
	}

	/**
	 * The first call creates and opens the file; each later call reloads it, so every read sees
	 * the latest saved values.
	 */
	public static XSharedPreferences getInstance() {
		if (instance == null) {
			instance = new XSharedPreferences("com.telvevo.app", "com.telvevo.app_preferences");
			instance.makeWorldReadable();
		} else {
			instance.reload();
		}
		return instance;
	}

	public static String getJson() {
		// An empty string means no prevent list has been saved yet.
		return getInstance().getString("xposed_prevent_list", "");
	}

	public static String getString(String key, String defValue) {
		return getInstance().getString(key, defValue);
	}

	@Keep
	public static void clearPreventList(Context context) {
		// Each broadcast carries only its action and no extras.
		context.sendBroadcast(new Intent(AppConstants.ACTION_CLEAR_PREVENT_LIST));
	}

	@Keep
	public static void refreshPreventList(Context context) {
		context.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_PREVENT_LIST));
	}

	@Keep
	public static void refreshStatus(Context context) {
		context.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_STATUS));
	}
}
