package app.cleaner.core.model;

import com.telvevo.app.entries.Item;

/**
 * A rule of the rule table as the analysis screen shows it: path is relative to the storage root.
 */
public class AppInfo {

    public String title;
    public String path;
    public String des;
    public String pkg;
    public int type;
    public int id;

    public AppInfo(Item item) {
        title = item.getName();
        path = item.getPath();
        des = item.getInf();
        pkg = item.getPackageName();
        type = item.getType();
        id = item.getId();
    }
}
