package app.cleaner.core.util;

import java.util.HashMap;

/**
 * File types by extension, each with its code: audio 1-7 and 11-13, video 21-25, image 31-35.
 */
public class FileTypes {

    public static class FileType {
        public int code;

        FileType(int code) {
            this.code = code;
        }
    }

    private static final HashMap<String, FileType> TYPES = new HashMap<>();

    static {
        put(1, "mp3", "wav", "ogg", "aac", "flac", "m4a", "wma");
        put(11, "amr", "mid", "ape");
        put(21, "mp4", "3gp", "mkv", "avi", "webm");
        put(31, "jpg", "jpeg", "png", "gif", "bmp");
    }

    private static void put(int code, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, new FileType(code++));
        }
    }

    /**
     * The type of the file at path, or null for any other extension.
     */
    public static FileType get(String path) {
        return TYPES.get(PackageUtils.getExtension(path));
    }
}
