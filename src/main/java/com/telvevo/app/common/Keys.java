/*
 * String keys gathered in one place; every field's value equals its own name except DEBUG, and no
 * field is final, so any code can reassign one and change the key for all readers.
 */
package com.telvevo.app.common;

public class Keys {

	/**
	 * Holds the same string as debug, so the two name one key and either can be used to read or
	 * write it.
	 */
	public static String DEBUG = "debug";

	public static String xposed = "xposed";
	public static String xposed_clear = "xposed_clear";
	public static String ignore = "ignore";

	public static String all = "all";
	public static String size = "size";
	public static String times = "times";
	public static String type = "type";
	public static String reg = "reg";
	public static String auto = "auto";
	/**
	 * Same value as DEBUG.
	 */
	public static String debug = "debug";
	public static String showcase_item = "showcase_item";
	public static String showcase_main = "showcase_main";
	public static String showcase_ignore = "showcase_ignore";
	public static String title = "title";
	public static String des = "des";
	public static String all2 = "all2";
	public static String empty = "empty";
	public static String launched = "launched";
	public static String isFirstUse = "isFirstUse";
	public static String isFirstClear = "isFirstClear";
	public static String isFirst = "isFirst";
	public static String id = "id";
	public static String pkg = "pkg";
	public static String path = "path";
	public static String guideMode = "guideMode";
	public static String isEmptyDir = "isEmptyDir";
	public static String sort = "sort";
	/**
	 * Like the other keys, this only names a value; what is stored under it is decided by the code
	 * that uses it.
	 */
	public static String xposed_prevent_list = "xposed_prevent_list";
	public static String trade_no = "trade_no";
	public static String submit_tip_list = "submit_tip_list";
	public static String uninstall = "uninstall";
	public static String rated = "rated";
	public static String word = "word";
	public static String author = "author";
}
