/*
 * Groups string key names as public static fields so callers share one spelling for each key.
 * Every value equals its field name except one. The fields are static but not final, so a
 * reassignment at runtime is seen by all later readers.
 */
package com.telvevo.app.entries;

public class Keys {

    public static String all = "all";
    public static String all2 = "all2";
    public static String type = "type";
    public static String pkg = "pkg";
    public static String id = "id";
    public static String launched = "launched";
    public static String uninstall = "uninstall";
    public static String ignore = "ignore";
    public static String des = "des";
    public static String isFirstUse = "isFirstUse";
    public static String rated = "rated";
    public static String path = "path";
    public static String size = "size";
    public static String title = "title";
    public static String reg = "reg";
    public static String isFirst = "isFirst";
    public static String isDetailsFirst = "isDetailsFirst";

    public static String trade_no = "trade_no";
    public static String submit_tip_list = "submit_tip_list";

    public static String times = "times";
    public static String isFirstMe = "isFirstMe";

    public static String sort = "sort";
    /**
     * Unlike the other fields, the value here is lowercase and differs from the field name.
     */
    public static String DEBUG = "debug";
    public static String auto = "auto";

    public static String guideMode = "guideMode";
    public static String empty = "empty";
    public static String isEmptyDir = "isEmptyDir";
}
