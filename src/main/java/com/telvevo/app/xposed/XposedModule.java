/*
 * Runs in each loaded app process, but only when the module's enabled preference is set. It reads
 * the module app's shared preferences and, inside the module app's own process, forces its
 * activation check to report true. It then hooks getApplicationContext so that the first non-null
 * context registers a receiver for the refresh broadcast, and each such broadcast re-reads the
 * preferences. The debug flag, read on each package load, gates all logging, while the registered
 * flag limits each module instance to one receiver.
 */
package com.telvevo.app.xposed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.telvevo.app.common.Common;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.XposedUtils;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage.LoadPackageParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class XposedModule implements IXposedHookLoadPackage, IXposedHookZygoteInit {

    /**
     * Static, so it is shared across instances; each initXSP call replaces it with a new list,
     * including the call made on every refresh broadcast.
     */
    private static List<String> prevent_list = new ArrayList<>();
    private XSharedPreferences xsp;
    private boolean debug = false;
    private boolean registered = false;

    @Override
    public void handleLoadPackage(final LoadPackageParam lpparam) throws Throwable {
        // Must come first: xsp is dereferenced on the next two lines, and the debug flag read
        // there decides whether log writes anything.
        initXSP(lpparam);
        debug = xsp.getBoolean(Keys.debug, false);
        if (!xsp.getBoolean(Keys.xposed, false)) return;
        if (lpparam.appInfo.packageName.equals(Common.PACKAGE_GEEK)) {
            try {
                // Class.forName uses this module's class loader; any failure is rethrown as
                // NoClassDefFoundError, which leaves handleLoadPackage before the context hook is
                // installed.
                String className = Class.forName(Common.GEEK_XPOSED_MODULE).getName();
                XposedHelpers.findAndHookMethod(
                        className,
                        lpparam.classLoader,
                        "isModuleActivated",
                        XC_MethodReplacement.returnConstant(true)
                );
            } catch (Throwable e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        try {
            // The hook leaves the returned context unchanged; the first context registers the
            // refresh receiver. A lookup failure is logged and loading continues.
            Class cls = XposedHelpers.findClass("android.content.ContextWrapper", lpparam.classLoader);
            XposedHelpers.findAndHookMethod(cls, "getApplicationContext", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    Context context = (Context) param.getResult();
                    // registered is set before initBroadCast runs, so any getApplicationContext
                    // call made while registering, and every later call, skips registration.
                    if (context != null && !registered) {
                        registered = true;
                        log("得到上下文成功");
                        initBroadCast(context, lpparam);
                    }
                }
            });
        } catch (Throwable e) {
            log("无法得到上下文: " + e.getMessage());
        }

        try {
            initFile(lpparam);
        } catch (Throwable e) {
            log(e);
        }

    }

    // 这里初始化XSP
    private void initXSP(LoadPackageParam lpparam) {
        // Preferences are read from the app's default file, the one its settings screen writes.
        xsp = new XSharedPreferences(Common.PACKAGE_GEEK, Common.PACKAGE_GEEK + "_preferences");
        xsp.makeWorldReadable();

        prevent_list = getList(Keys.xposed_prevent_list);
    }

    // 初始化广播
    private void initBroadCast(Context context, final LoadPackageParam lpparam) {

        log("开始注册广播");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Common.BROADCAST_REFRESH);

        if (context != null) {

            // The app sends the broadcast from its own process, so the receiver is exported.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Rebuilds xsp and reloads prevent_list so changed settings apply without
                    // restarting the hooked process; debug is not re-read here, so it keeps its
                    // load-time value.
                    initXSP(lpparam);
                }
            };
            // RECEIVER_EXPORTED exists only from API 33, so older releases use the two-argument
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }

            log("注册广播成功");
        } else {
            log("Context 为 null，无法监听广播，包名：" + lpparam.appInfo.packageName);
        }
    }

    @Override
    public void initZygote(StartupParam startupParam) throws Throwable {
    }

    private void initFile(LoadPackageParam lpparam) {

    }

    /**
     * The whole text is parsed before the loop, so a value that fails to parse never yields a
     * partial list. Each element is converted with toString, so ["a",1] gives "a" and "1".
     */
    public List<String> getList(String key) {
        ArrayList<String> array = new ArrayList<>();
        String text = xsp.getString(key, "");
        try {
            JSONArray jsonArray = new JSONArray(text);
            log("XSP: " + jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.get(i).toString());
            }
        } catch (Exception e) {
            // missing or malformed value yields an empty list
        }
        return array;
    }

    /**
     * Writes only String and Throwable messages, and only when debug is set; other types are
     * silently dropped, and a Throwable is reduced to its message.
     */
    private void log(Object msg) {
        if (!debug) return;
        if (msg instanceof Throwable) {
            XposedBridge.log(XposedUtils.log(Common.TAG, ((Throwable) msg).getMessage()));
        } else if (msg instanceof String) {
            XposedBridge.log(XposedUtils.log(Common.TAG, (String) msg));
        }
    }
}
