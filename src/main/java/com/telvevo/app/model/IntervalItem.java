package com.telvevo.app.model;

/**
 * One option row of the interval-scan filter list, or a divider between groups of rows.
 */
public class IntervalItem {

    public enum Type { DIVIDER, SEARCH, FILTER, SCAN_DIR, SCAN_FILE, SUFFIX, SUFFIX_SET, NAME, NAME_BLUR, NAME_SET }

    public Type type;
    public String title;
    public int iconId;
    public String secondTitle;
    public String summary;
    public boolean canSwitch;
    public boolean checked;
    public Object data;

    public IntervalItem(Type type) {
        this.type = type;
    }

    /**
     * Whether the row carries data of its own; no row sets any yet.
     */
    public static boolean checkData(Object data) {
        return data != null;
    }
}
