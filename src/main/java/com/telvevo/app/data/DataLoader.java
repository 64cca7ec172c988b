package com.telvevo.app.data;

import android.content.Context;

import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;

import java.util.HashMap;

import app.cleaner.core.model.AppInfo;

/**
 * Loads the rule table for the storage analysis.
 */
public class DataLoader {

    private Context context;

    public DataLoader(Context context) {
        this.context = context;
    }

    /**
     * Every rule, keyed by its path relative to the storage root.
     */
    public HashMap<String, AppInfo> load() {
        HashMap<String, AppInfo> map = new HashMap<>();
        for (Item item : new DBHelper(context).getData()) {
            map.put(item.getPath(), new AppInfo(item));
        }
        return map;
    }
}
