package com.telvevo.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * The external storage root, ending with "/": rule paths are stored relative to it.
     */
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static String readAssetsTxt(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readStream(in);
        } catch (IOException e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * The stream's bytes as UTF-8 text.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static boolean isDirExists(String path) {
        return new File(path).isDirectory();
    }

    /**
     * The children of a folder, sorted by name; with onlyDirs the folders alone.
     */
    public static List<String> getPathList(String path, boolean onlyDirs) {
        List<String> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!onlyDirs || file.isDirectory()) {
                    list.add(file.getPath());
                }
            }
        }
        return list;
    }

    /**
     * Every folder under the storage root that holds nothing.
     */
    public static List<String> getEmptyDir() {
        List<String> list = new ArrayList<>();
        addEmptyDirs(new File(getRootDir()), list);
        return list;
    }

    private static void addEmptyDirs(File dir, List<String> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String[] children = file.list();
                if (children != null && children.length == 0) {
                    list.add(file.getPath());
                } else {
                    addEmptyDirs(file, list);
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left at the path.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        file.delete();
        return !file.exists();
    }

    /**
     * Puts an empty file where a deleted folder was, so that it cannot be made again.
     */
    public static boolean preventDir(String path) {
        try {
            return new File(path).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static String getLastModified(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
    }
}
