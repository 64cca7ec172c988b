package app.cleaner.core.util;

import java.util.ArrayList;
import java.util.Collections;

import app.cleaner.core.model.FileItem;

/**
 * Orders the analysis rows by size, biggest first.
 */
public class ItemSorter {

    public void sort(ArrayList<FileItem> items) {
        Collections.sort(items, (a, b) -> b.size.compareTo(a.size));
    }
}
