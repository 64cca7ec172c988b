/*
 * Robolectric tests of helpers the clean, ignore and details screens use: XORCrypt path encoding,
 * DBHelper leaving no database open, SizeUtils size text, FileUtils.preventDir blocking a folder
 * path, and FileUtils.getEmptyDir under the root dir.
 */
package com.telvevo.app;

import android.database.sqlite.SQLiteDatabase;

import com.telvevo.app.database.DBHelper;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.SizeUtils;
import com.telvevo.app.utils.XORCrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the clean, ignore and details screens rest on: stored-path encoding, size text,
 * blocking a cleaned folder and finding empty folders.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void xorCryptRoundTrip() {
        XORCrypt crypt = new XORCrypt();
        // Each path, including one with spaces and non-ASCII text, must decode back unchanged, and
        // each non-empty path must change when stored.
        for (String path : new String[] {"", "tencent/cache", "Android/data/com.x/缓存 files"}) {
            String stored = crypt.encoding(path);
            assertEquals(path, crypt.decoding(stored));
            if (!path.isEmpty()) {
                assertNotEquals(path, stored);
            }
        }
    }

    private static long openDatabases() {
        // Calls SQLiteDatabase's non-public getActiveDatabases through reflection and counts those
        // still open.
        List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return active.stream().filter(SQLiteDatabase::isOpen).count();
    }

    @Test
    public void dbHelperLeavesNoDatabaseOpen() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Equal counts before and after show that every listed DBHelper call closes what it opens.
        long before = openDatabases();
        db.getData();
        db.getIgnoreData();
        db.getUndoData();
        db.getCount();
        db.getIgnoreCount();
        db.delAll();
        db.delAllIgnore();
        db.delAllUndo();
        assertEquals(before, openDatabases());
    }

    @Test
    public void formatSizeEdges() {
        // Bytes stay whole below 1024; larger sizes get two decimals, and TB is the top unit, so
        // 2^50 bytes reads "1024.00 TB".
        assertEquals("0 B", SizeUtils.getFormatSize(0));
        assertEquals("1023 B", SizeUtils.getFormatSize(1023));
        assertEquals("1.00 KB", SizeUtils.getFormatSize(1024));
        assertEquals("1.50 KB", SizeUtils.getFormatSize(1536));
        assertEquals("1.00 MB", SizeUtils.getFormatSize(1024 * 1024));
        assertEquals("1.00 GB", SizeUtils.getFormatSize(1L << 30));
        assertEquals("1024.00 TB", SizeUtils.getFormatSize(1L << 50));
    }

    @Test
    public void preventDirBlocksOnlyAFreePath() throws IOException {
        File dir = new File(FileUtils.getRootDir() + "gone");
        assertTrue(dir.mkdirs());
        // preventDir refuses while the folder exists; after deletion it puts a file at that path,
        // so the folder cannot be made again.
        assertFalse(FileUtils.preventDir(dir.getPath() + "/"));
        assertTrue(FileUtils.delete(dir.getPath() + "/"));
        assertTrue(FileUtils.preventDir(dir.getPath() + "/"));
        assertTrue(dir.isFile());
        assertFalse(dir.mkdirs());
    }

    @Test
    public void emptyDirFindsOnlyFoldersWithNothingInside() throws IOException {
        String root = FileUtils.getRootDir();
        // "a" holds folder "b" and "d" holds a file, so only the leaves "a/b" and "c" count as
        // empty, listed without a trailing slash.
        new File(root + "a/b").mkdirs();
        new File(root + "c").mkdirs();
        new File(root + "d").mkdirs();
        new File(root + "d/file").createNewFile();
        List<String> empty = FileUtils.getEmptyDir();
        Collections.sort(empty);
        assertEquals(Arrays.asList(root + "a/b", root + "c"), empty);
    }
}
