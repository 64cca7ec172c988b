package app.cleaner.core.util;

import com.telvevo.app.utils.FileUtils;

/**
 * Path helpers.
 */
public class PackageUtils {

    /**
     * The storage root, left out where paths are shown.
     */
    public static String getPrefix() {
        return FileUtils.getRootDir();
    }
}
