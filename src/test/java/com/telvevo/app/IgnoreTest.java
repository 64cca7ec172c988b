/*
 * Robolectric tests that put ignore or undo entries into the app database through DBHelper, start
 * IgnoreActivity with the "undo" extra, and then use its list through row clicks, confirm dialogs,
 * the floating button and the toolbar search. The start helper waits until the list has loaded.
 * The confirm helper presses the positive button of the dialog each click opens. After each
 * removal or clear, the tests read the tables back through DBHelper to check what was stored.
 */
package com.telvevo.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.activities.IgnoreActivity;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ignore list and, with undo=true, the undo list.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnoreTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own helper over
     * the Robolectric application; entries added here are what the activity loads when it starts.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * The path is the root dir plus the name and a slash, so "alpha" gives rootDir + "alpha/",
     * which the list shows as "alpha/".
     */
    private static Item item(String name) {
        Item item = new Item();
        item.setName(name);
        item.setPath(FileUtils.getRootDir() + name + "/");
        item.setPackageName("com.example." + name);
        return item;
    }

    /**
     * Waits until either rows appear or the empty view shows, so no assertion reads the list
     * before loading has finished.
     */
    private IgnoreActivity start(boolean undo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IgnoreActivity.class).putExtra("undo", undo);
        IgnoreActivity activity = Robolectric.buildActivity(IgnoreActivity.class, intent).setup().get();
        TestUtils.idleUntil(() -> rows(activity) > 0 || activity.findViewById(R.id.activity_ignore_empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static int rows(IgnoreActivity activity) {
        // Moves the main looper on by 500 ms first, so that posted loading, filtering and layout
        // have run before the laid-out children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((RecyclerView) activity.findViewById(R.id.activity_ignore_recyclerView)).getChildCount();
    }

    /**
     * Indexes the children that are laid out now, which matches list order only while the short
     * list is not scrolled.
     */
    private static View row(IgnoreActivity activity, int row) {
        return ((RecyclerView) activity.findViewById(R.id.activity_ignore_recyclerView)).getChildAt(row);
    }

    private static TextView tip(IgnoreActivity activity, int row, int id) {
        return row(activity, row).findViewById(id);
    }

    /** Clicks the row or the fab and confirms. */
    private static void confirm(View view) {
        // The click must open an AlertDialog, otherwise the cast or getButton fails; the idle
        // afterwards runs the list update that the deletion posts.
        view.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ignoreListSearchRemoveClear() {
        // The entries go in as zeta, beta, alpha, yet row 0 shows alpha, so the screen orders
        // entries by name.
        db.addIgnore(item("zeta"));
        db.addIgnore(item("beta"));
        db.addIgnore(item("alpha"));
        IgnoreActivity activity = start(false);
        assertEquals(3, rows(activity));
        assertEquals("alpha", tip(activity, 0, R.id.layout_item_tip1).getText().toString());
        assertEquals("alpha/", tip(activity, 0, R.id.layout_item_tip3).getText().toString());
        // No installed app matches the made-up package name, so the second line shows the unknown
        // text.
        assertEquals(activity.getString(R.string.activity_ignore_unknown), tip(activity, 0, R.id.layout_item_tip2).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.activity_ignore_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_ignore_search).getActionView()).setQuery("ET", false);
        // The upper-case query "ET" matches "beta" and "zeta" but not "alpha", so the filter
        // ignores case; a false submit flag only filters.
        TestUtils.idleUntil(() -> rows(activity) == 2);
        assertEquals("beta", tip(activity, 0, R.id.layout_item_tip1).getText().toString());

        // Removing beta from the filtered view deletes it from the table (3 to 2) and leaves zeta
        // as the only match.
        confirm(row(activity, 0));
        assertEquals(2, db.getIgnoreData().size());
        assertEquals(1, rows(activity));
        assertEquals("zeta", tip(activity, 0, R.id.layout_item_tip1).getText().toString());

        // submitting shows the full list, without the entry removed while filtering
        ((SearchView) toolbar.getMenu().findItem(R.id.action_ignore_search).getActionView()).setQuery("ET", true);
        // Alpha and zeta remain.
        assertEquals(2, rows(activity));

        // The floating button clears the whole table and the empty view appears.
        confirm(activity.findViewById(R.id.activity_ignore_fab));
        TestUtils.idleUntil(() -> activity.findViewById(R.id.activity_ignore_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, db.getIgnoreData().size());
    }

    @Test
    public void undoRemovalDeletesTheFileAndClearEmptiesTheList() throws IOException {
        // A plain file sits where the "old" entry's folder would be; removing that undo entry must
        // delete it.
        File blocker = new File(FileUtils.getRootDir() + "old");
        assertTrue(blocker.createNewFile());
        db.addUndo(item("old"));
        db.addUndo(item("older"));
        IgnoreActivity activity = start(true);
        // With undo set, the toolbar takes the undo title.
        assertEquals(activity.getString(R.string.activity_main_undo),
                ((Toolbar) activity.findViewById(R.id.activity_ignore_toolbar)).getTitle().toString());
        assertEquals(2, rows(activity));

        // Row 0 is "old": its file goes, the undo table drops to 1, and the ignore table stays
        // empty.
        confirm(row(activity, 0));
        assertFalse(blocker.exists());
        assertEquals(1, db.getUndoData().size());
        assertEquals(0, db.getIgnoreData().size());

        confirm(activity.findViewById(R.id.activity_ignore_fab));
        TestUtils.idleUntil(() -> activity.findViewById(R.id.activity_ignore_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, db.getUndoData().size());
    }
}
