/*
 * Sorts Item lists in place, either by name or by app label, comparing without regard to case.
 * String.valueOf turns a null name into the text "null", so such an item sorts among the n's
 * instead of throwing.
 */
package com.telvevo.app.utils;

import com.telvevo.app.entries.Item;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts items alphabetically, ignoring case.
 */
public class SortUtils {

    public void sortByName(List<Item> list) {
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // Collections.sort is stable, so names that differ only in case keep their
                // original relative order.
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
    }

    public void sortByAppName(List<Item> list) {
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return String.valueOf(a.getAppName()).compareToIgnoreCase(String.valueOf(b.getAppName()));
            }
        });
    }
}
