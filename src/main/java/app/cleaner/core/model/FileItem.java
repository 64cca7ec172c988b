package app.cleaner.core.model;

import java.io.File;
import java.math.BigInteger;

/**
 * One scanned file or folder with its total size; rule is the app label of an Android/data
 * folder, checked its selection on the analysis screen.
 */
public class FileItem {

    public File file;
    public BigInteger size;
    public String name;
    public String rule = "";
    public boolean checked = false;

    public FileItem(File file, BigInteger size) {
        this.file = file;
        this.size = size;
        this.name = file.getName();
    }
}
