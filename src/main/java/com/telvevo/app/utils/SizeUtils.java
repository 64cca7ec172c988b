package com.telvevo.app.utils;

import java.io.File;
import java.util.Locale;

/**
 * Folder sizes and their human-readable form.
 */
public class SizeUtils {

    /**
     * Total length of a file, or of every file below a folder.
     */
    public static long getDirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes as B, KB, MB, GB or TB with two decimals (1024 a step).
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
