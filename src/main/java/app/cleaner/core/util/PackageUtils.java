package app.cleaner.core.util;

import java.io.File;
import java.util.Locale;

/**
 * Path helpers.
 */
public class PackageUtils {

    /**
     * The folder's path ending with "/", as the storage root is written.
     */
    public static String toPath(File file) {
        return file.getPath() + "/";
    }

    /**
     * The number of "/" in the absolute path: one more for each folder level.
     */
    public static int getDepth(File file) {
        String path = file.getAbsolutePath();
        return path.length() - path.replace("/", "").length();
    }

    /**
     * The lower-case text after the last "." of the name, or "".
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
