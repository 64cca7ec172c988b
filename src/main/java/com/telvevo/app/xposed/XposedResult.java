/*
 * Fixed answers: the module always reports itself as not activated, and the app list is always a
 * new empty list.
 */
package com.telvevo.app.xposed;

import androidx.annotation.Keep;

import lib.clean.app.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

@Keep
public class XposedResult {

    /**
     * Xposed模块检测是否激活
     */
    @Keep
    public static boolean isXposedActivated() {
        return false;
    }

    /**
     * 获取applist
     */
    @Keep
    public static List<AppEntry> getList() {
        return new ArrayList<>();
    }
}
