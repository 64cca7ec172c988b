/*
 * Robolectric tests for IntervalActivity, opened with a "type" extra that selects the starting
 * tab, whose switch rows are found by IntervalItem.Type through the activity's indexOfItem. Switch
 * states outlive the activity, so a second instance sees the first one's toggles. The floating
 * button starts a scan of storage that shows progress, ignores back until it ends, updates the
 * title with a percentage, and then starts IntervalResultActivity. The tests also check the error
 * dialog shown when the root dir is missing, and what the placeholder and result screens show on
 * open.
 */
package com.telvevo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telvevo.app.activities.CustomActivity;
import com.telvevo.app.activities.FunctionActivity;
import com.telvevo.app.activities.IntervalActivity;
import com.telvevo.app.activities.IntervalResultActivity;
import com.telvevo.app.model.IntervalItem;
import com.telvevo.app.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interval filter screen, its scan, and the placeholder screens.
 */
@RunWith(RobolectricTestRunner.class)
public class IntervalTest {

    /**
     * The extra becomes the selected tab index; the idle lets layout run so that row view holders
     * exist.
     */
    private IntervalActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntervalActivity.class).putExtra("type", type);
        IntervalActivity activity = Robolectric.buildActivity(IntervalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * would then fail on the field access.
     */
    private IntervalActivity.IntervalAdapter.IntervalViewHolder row(IntervalActivity activity, IntervalItem.Type type) {
        return (IntervalActivity.IntervalAdapter.IntervalViewHolder) activity.recyclerView
                .findViewHolderForAdapterPosition(activity.indexOfItem(type));
    }

    @Test
    public void switchesPersistAcrossReopening() {
        // A fresh run has 12 tabs with tab 3 selected, SCAN_DIR on and NAME off.
        IntervalActivity activity = open(3);
        TabLayout tabs = activity.tabLayout;
        assertEquals(12, tabs.getTabCount());
        assertEquals(3, tabs.getSelectedTabPosition());
        assertTrue(row(activity, IntervalItem.Type.SCAN_DIR).switchView.isChecked());
        assertFalse(row(activity, IntervalItem.Type.NAME).switchView.isChecked());
        // Clicking the whole row layout toggles its switch, not just the switch itself.
        row(activity, IntervalItem.Type.SCAN_DIR).itemLayout.performClick();
        row(activity, IntervalItem.Type.NAME).itemLayout.performClick();
        assertFalse(row(activity, IntervalItem.Type.SCAN_DIR).switchView.isChecked());

        // Opened on tab 0, the new instance shows the toggles made on tab 3 (SCAN_DIR off, NAME
        // on) and the untouched SCAN_FILE still on.
        IntervalActivity again = open(0);
        assertEquals(0, again.tabLayout.getSelectedTabPosition());
        assertFalse(row(again, IntervalItem.Type.SCAN_DIR).switchView.isChecked());
        assertTrue(row(again, IntervalItem.Type.NAME).switchView.isChecked());
        assertTrue(row(again, IntervalItem.Type.SCAN_FILE).switchView.isChecked());
    }

    @Test
    public void scanRunsOverFolderAndOpensResult() throws Exception {
        // Makes a/b/c.txt under external storage so that the scan has a file to walk over.
        File dir = new File(Environment.getExternalStorageDirectory(), "a/b");
        dir.mkdirs();
        new File(dir, "c.txt").createNewFile();
        IntervalActivity activity = open(0);
        assertTrue(TestUtils.lightStatusBar(activity));
        activity.fab.performClick();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Back during the scan does not finish the screen; after the result screen starts, the
        // title ends in " 100%", the progress is hidden, and back finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestUtils.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(IntervalResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.toolbar.getTitle().toString().endsWith(" 100%"));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableSearchFolderShowsError() {
        IntervalActivity activity = open(0);
        // With the root dir deleted, the scan shows the permission message instead, hides
        // progress, and starts nothing.
        FileUtils.delete(FileUtils.getRootDir());
        activity.fab.performClick();
        TestUtils.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.activity_main_permission), message.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void placeholdersOpen() {
        // Both placeholder screens show a snackbar with the same fixed text as soon as they open.
        for (Class<? extends Activity> cls : new Class[]{CustomActivity.class, FunctionActivity.class}) {
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("即将来临", text.getText().toString());
        }
        // The result screen sets the status bar to colorWhiteDark with light-bar icons.
        Activity result = Robolectric.buildActivity(IntervalResultActivity.class).setup().get();
        assertEquals(result.getColor(R.color.colorWhiteDark), result.getWindow().getStatusBarColor());
        assertTrue(TestUtils.lightStatusBar(result));
    }
}
