package com.telvevo.app.model;

import com.google.android.material.tabs.TabLayout;

/**
 * One file-category tab of the interval screen: the TabLayout tab and the category it stands for.
 */
public class IntervalTab {

    public enum Type { CUSTOM, IMG, AUDIO, VIDEO, CACHE, LOG, APK, DOC, ZIP, MIN, MAX, TIME }

    public TabLayout.Tab tab;
    public Type type;

    public static IntervalTab create(TabLayout tabLayout, String title, Type type) {
        IntervalTab intervalTab = new IntervalTab();
        intervalTab.tab = tabLayout.newTab().setText(title);
        intervalTab.type = type;
        return intervalTab;
    }
}
