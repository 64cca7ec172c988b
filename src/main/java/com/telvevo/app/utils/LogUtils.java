package com.telvevo.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志工具. Lines go to logcat when consoleEnabled and to files/log.txt when fileEnabled; i() is
 * level 1 and e() level 2, so a higher level drops the lower lines; log() prints only in debug.
 */
public class LogUtils {

    public static boolean debug = false;
    public static String tag = "";
    /**
     * When true each line is tagged with the calling class instead of tag.
     */
    public static boolean useTag = false;
    public static boolean consoleEnabled = true;
    public static boolean fileEnabled = false;
    public static int level = 1;

    private static File logFile;

    public static class Config {
        public Config(Context context) {
            logFile = new File(context.getFilesDir(), "log.txt");
        }
    }

    /**
     * Whether the tag is unusable (empty), in which case the calling class names each line.
     */
    public static boolean checkTag(String tag) {
        return tag == null || tag.trim().isEmpty();
    }

    public static void i(String msg) {
        print(1, msg);
    }

    public static void e(String msg) {
        print(2, msg);
    }

    public static void e(Throwable throwable) {
        print(2, Log.getStackTraceString(throwable));
    }

    public static void log(String msg) {
        if (debug) {
            print(1, msg);
        }
    }

    private static void print(int lineLevel, String msg) {
        if (lineLevel < level) {
            return;
        }
        String name = tag;
        if (useTag) {
            String caller = new Throwable().getStackTrace()[2].getClassName();
            name = caller.substring(caller.lastIndexOf('.') + 1);
        }
        if (consoleEnabled) {
            Log.println(lineLevel > 1 ? Log.ERROR : Log.INFO, name, msg);
        }
        if (fileEnabled && logFile != null) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(name + ": " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
