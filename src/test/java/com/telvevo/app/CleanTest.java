/*
 * Tests for DirtActivity, which matches cleaning rules from the app database against folders in
 * storage, lists the matches and deletes the checked ones. rule() creates a folder holding one
 * file of known length and stores a rule for it. scan() opens the screen and waits until rows or
 * the nothing-found dialog appear. The tests show that type 1 rows start checked and type 2 rows
 * start unchecked, that the toolbar title sums the checked sizes, and that ignored paths are left
 * out. Deleting writes undo entries and adds to the cleaned size kept by SPUtils.
 */
package com.telvevo.app;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.telvevo.app.activities.DirtActivity;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clean screen: rules matched against storage, the checked ones deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {

    /**
     * JUnit creates one instance per test method, so each test gets its own helper over the
     * database the activity reads.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /** A rule for the folder under the storage root, holding one file of the given length. */
    static File rule(DBHelper db, String folder, int type, int bytes) throws IOException {
        File dir = new File(FileUtils.getRootDir() + folder);
        dir.mkdirs();
        // The file holds exactly the given number of zero bytes, and that length is the size shown
        // in the folder's row.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "f.log"))) {
            out.write(new byte[bytes]);
        }
        Item item = new Item();
        item.setName(folder);
        // The rule stores the path relative to the storage root. Ignore and undo entries hold the
        // absolute path with a trailing slash.
        item.setPath(folder);
        // A package name made from the folder keeps each rule distinct.
        item.setPackageName("com.example." + folder);
        item.setInf("");
        item.setType(type);
        db.addData(item);
        return dir;
    }

    private DirtActivity scan() {
        DirtActivity dirt = Robolectric.buildActivity(DirtActivity.class).setup().get();
        RecyclerView list = dirt.findViewById(R.id.activity_dirt_recyclerView);
        // Waiting for either rows or a dialog lets one helper serve both a full scan and an empty
        // one. The extra half second runs the work posted afterwards, so rows and title are laid
        // out before they are read.
        TestUtils.idleUntil(() -> list.getAdapter().getItemCount() > 0 || ShadowDialog.getLatestDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return dirt;
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out views, so a row number matches an adapter position only while
        // every row fits on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void cleansCheckedFoldersAndKeepsTheRest() throws IOException {
        File safe = rule(db, "cacheA", 1, 100);
        File careful = rule(db, "cacheB", 2, 50);
        // cacheC exists on disk and has a rule, but the ignore entry below uses its absolute path,
        // so the scan must skip it and leave two rows.
        rule(db, "cacheC", 1, 10);
        Item ignored = new Item();
        ignored.setName("cacheC");
        ignored.setPath(FileUtils.getRootDir() + "cacheC/");
        ignored.setPackageName("");
        db.addIgnore(ignored);

        DirtActivity dirt = scan();
        RecyclerView list = dirt.findViewById(R.id.activity_dirt_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // newest rule first; size and risk per row, checked total in the title
        assertEquals("cacheB", text(list, 0, R.id.layout_item_tip1));
        assertTrue(text(list, 0, R.id.layout_item_tip2).startsWith("50 B"));
        assertEquals("cacheA", text(list, 1, R.id.layout_item_tip1));
        assertTrue(text(list, 1, R.id.layout_item_tip2).startsWith("100 B"));
        CollapsingToolbarLayout title = dirt.findViewById(R.id.activity_dirt_toolbar_layout);
        assertEquals("100 B", title.getTitle().toString());

        // The floating button deletes the checked rows and then finishes the screen, so the test
        // waits for finishing.
        dirt.findViewById(R.id.activity_dirt_fab).performClick();
        TestUtils.idleUntil(dirt::isFinishing);
        assertEquals(2, shadowOf(dirt).getResultCode());
        assertTrue(safe.isFile()); // deleted, and a file now blocks the folder
        assertTrue(new File(careful, "f.log").isFile());
        // Only the checked folder was deleted, so it is the only undo entry.
        List<Item> undo = db.getUndoData();
        assertEquals(1, undo.size());
        assertEquals(safe.getPath() + "/", undo.get(0).getPath());
        // The stored cleaned size grows by the 100 bytes of cacheA.
        assertEquals(100, new SPUtils(dirt).getSize());
    }

    @Test
    public void checksStayWithTheirRowsAfterIgnoring() throws IOException {
        // newest first: rows of 64, 32 .. 1 bytes, every other one checked
        for (int i = 0; i < 7; i++) {
            // Sizes are 1 << i, from 1 to 64 bytes. Even i gives type 1 and starts checked, so the
            // checked total is 1 + 4 + 16 + 64 = 85. Row 0 is dir6 at 64 bytes and row 1 is dir5
            // at 32 bytes.
            rule(db, "dir" + i, i % 2 == 0 ? 1 : 2, 1 << i);
        }
        DirtActivity dirt = scan();
        RecyclerView list = dirt.findViewById(R.id.activity_dirt_recyclerView);
        CollapsingToolbarLayout title = dirt.findViewById(R.id.activity_dirt_toolbar_layout);
        assertEquals("85 B", title.getTitle().toString());
        // Each round ignores the current top row. First dir6, checked, drops the total from 85 to
        // 21. Then dir5, unchecked, leaves 21.
        for (int ignored = 0; ignored < 2; ignored++) {
            list.getChildAt(0).findViewById(R.id.layout_item_relativeLayout).performLongClick();
            dirt.onContextItemSelected(new RoboMenuItem(R.id.item_dirt_ignore));
            // Two seconds lets the removal finish before the next long click finds the new top
            // row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals("21 B", title.getTitle().toString());
        // The top row is now dir4, 16 bytes and checked. Clicking it unchecks it and gives 21 - 16
        // = 5, which shows the checks moved with their rows and not with their positions.
        list.getChildAt(0).findViewById(R.id.layout_item_relativeLayout).performClick();
        assertEquals("5 B", title.getTitle().toString());
        assertEquals(2, db.getIgnoreData().size());
        // Select all checks the five remaining rows, 16 + 8 + 4 + 2 + 1 = 31. Reversing then
        // unchecks every one of them.
        dirt.onOptionsItemSelected(new RoboMenuItem(R.id.action_all));
        assertEquals("31 B", title.getTitle().toString());
        dirt.onOptionsItemSelected(new RoboMenuItem(R.id.action_reverse));
        assertEquals("0 B", title.getTitle().toString());
    }

    @Test
    public void nothingFoundShowsTheDialog() {
        // No rule is stored, so the scan finds nothing and shows the too-clean dialog.
        DirtActivity dirt = scan();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dirt.getString(R.string.activity_dirt_too_clean),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dirt.isFinishing());
    }
}
