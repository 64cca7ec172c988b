/*
 * Tests for DetailsActivity in two modes. Opened with one entry's extras, it shows six labeled
 * rows, and its floating button returns a result asking to ignore that entry. Opened from
 * MainActivity's empty-folder row, it titles itself with the folder count, hides the button and
 * lists the empty folders ten at a time, loading more when scrolled to the end. The helpers idle
 * the main looper before every read, so rows added by posted work are counted.
 */
package com.telvevo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.telvevo.app.activities.DetailsActivity;
import com.telvevo.app.activities.MainActivity;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details screen: one entry's rows, or the empty folders paged by 10.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private static DetailsActivity start(Intent intent) {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Waits until the first rows are laid out, because they are filled in after the activity
        // is set up.
        TestUtils.idleUntil(() -> rows(details).getChildCount() > 0);
        return details;
    }

    private static RecyclerView rows(DetailsActivity details) {
        // Every read first runs half a second of posted work, so a count taken right after a
        // scroll includes the rows it loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return details.findViewById(R.id.activity_details_recyclerView);
    }

    private static String row(DetailsActivity details, int row, int id) {
        return ((TextView) rows(details).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsForAnEntryAndIgnore() throws IOException {
        File dir = new File(FileUtils.getRootDir() + "app/cache");
        dir.mkdirs();
        // 2048 zero bytes is 2048 / 1024 = 2 KB, shown as "2.00 KB" in the size row.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "f"))) {
            out.write(new byte[2048]);
        }
        // The path extra is absolute with a trailing slash. The folder row shows it relative to
        // the storage root, "app/cache/", and type 1 is shown as the normal type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra(Keys.title, "App cache").putExtra(Keys.path, dir.getPath() + "/")
                .putExtra(Keys.des, "Thumbnails").putExtra(Keys.pkg, "com.example.app")
                .putExtra(Keys.type, 1).putExtra(Keys.id, 7);
        DetailsActivity details = start(intent);
        assertEquals("App cache", ((CollapsingToolbarLayout) details.findViewById(R.id.activity_details_collapsing_toolbar)).getTitle().toString());
        int[] labels = {R.string.activity_details_class, R.string.activity_details_last_modified, R.string.activity_details_size,
                R.string.activity_details_dir, R.string.activity_details_des, R.string.activity_details_pkg};
        String[] values = {details.getString(R.string.activity_details_type_normal), FileUtils.getLastModified(dir),
                "2.00 KB", "app/cache/", "Thumbnails", "com.example.app"};
        assertEquals(6, rows(details).getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(details.getString(labels[i]), row(details, i, R.id.item_details_tip1));
            assertEquals(values[i], row(details, i, R.id.expandable_text));
        }

        details.findViewById(R.id.activity_details_fab).performClick();
        // The floating button returns result code 1 with the ignore extra set, then finishes.
        assertEquals(1, shadowOf(details).getResultCode());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra(Keys.ignore, false));
        assertTrue(details.isFinishing());
    }

    @Test
    public void emptyFoldersFromMainPagedByTen() {
        // Twelve empty folders directly under the storage root, two more than one page holds.
        for (int i = 0; i < 12; i++) {
            new File(FileUtils.getRootDir() + "empty" + i).mkdirs();
        }
        // Both flags are false, so MainActivity opens no first-start screen over the list.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(Keys.isFirst, false).putBoolean(Keys.guideMode, false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.activity_main_list);
        int row = 0;
        // This list's adapter items are plain strings, so the row is found by comparing with the
        // label.
        while (!list.getAdapter().getItem(row).equals(main.getString(R.string.activity_main_empty_dir))) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        // MainActivity looks for empty folders before it starts DetailsActivity, so the test waits
        // for the start.
        TestUtils.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // MainActivity keeps the folders it found in its static empty_list, and all twelve are
        // there.
        assertEquals(12, MainActivity.empty_list.size());

        DetailsActivity details = start(shadowOf(main).getNextStartedActivity());
        // The title adds the count in parentheses, for example the label followed by "(12)".
        assertEquals(main.getString(R.string.activity_main_empty_dir) + "(12)",
                ((CollapsingToolbarLayout) details.findViewById(R.id.activity_details_collapsing_toolbar)).getTitle().toString());
        // The button is hidden because this list is not one entry that could be ignored.
        assertEquals(View.GONE, details.findViewById(R.id.activity_details_fab).getVisibility());
        // Only the first page of ten is shown.
        assertEquals(10, rows(details).getChildCount());
        assertEquals(details.getString(R.string.activity_details_dir), row(details, 0, R.id.item_details_tip1));
        assertTrue(row(details, 0, R.id.expandable_text).startsWith("empty"));

        NestedScrollView scroll = details.findViewById(R.id.activity_details_nestedScrollView);
        // Scrolling to the content height minus the view's height reaches the bottom, which loads
        // the last two folders for 12 in all.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        assertEquals(12, rows(details).getChildCount());
    }
}
