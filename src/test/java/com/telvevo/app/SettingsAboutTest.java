/*
 * Drives the settings, advanced, debug, about and licence screens under Robolectric and checks
 * what each shows and what it writes. Each test writes preferences first, builds an activity
 * through its whole lifecycle and idles the main looper so posted work and fragment commits finish
 * before views are read. Clicks go through real list rows, toolbar buttons and dialog buttons, so
 * the screens' own click handling runs. The static BaseActivity.PLUS flag outlives a test, so
 * tearDown clears it after each one.
 */
package com.telvevo.app;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.activities.AboutActivity;
import com.telvevo.app.activities.AdvancedActivity;
import com.telvevo.app.activities.DebugActivity;
import com.telvevo.app.activities.LicenseActivity;
import com.telvevo.app.activities.SettingsActivity;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.SPUtils;
import com.telvevo.app.utils.SettingsHelper;
import com.telvevo.app.utils.SizeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the Advanced and Debug screens, About and the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the package name plus _preferences, the file Android's default shared
        // preferences use, so values committed here are the ones the screens read.
        prefs = app.getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // PLUS is static, so without this reset a value set during one test would carry into later
        // tests in the same process.
        BaseActivity.PLUS = false;
    }

    /**
     * Each call builds a new SettingsActivity, so preferences changed between calls show up.
     * Idling lets the fragment commit finish so findFragmentById finds it. The fragment is the
     * framework PreferenceFragment, reached through getFragmentManager, not the support one.
     */
    private PreferenceFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.activity_settings_container);
    }

    @Test
    public void settingsShowTotalResetAndPlusOnlySwitches() {
        // 5L << 20 is 5 × 1,048,576 = 5,242,880 bytes. The expected summary comes from SizeUtils'
        // own formatting, so the test does not depend on the text format.
        prefs.edit().putLong("size", 5L << 20).commit();
        PreferenceFragment fragment = settings();
        assertEquals(SizeUtils.getFormatSize(5L << 20), fragment.findPreference("size").getSummary().toString());
        // Each key doubles as the failure message, so a failure names the preference that was
        // wrongly enabled.
        for (String key : new String[]{"auto", "uninstall", "sort", "empty", "xposed", "xposed_clear"}) {
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }
        assertTrue(fragment.findPreference("all").isEnabled());

        ListView list = fragment.getView().findViewById(android.R.id.list);
        int row = 0;
        // The adapter's items are the Preference objects, so the loop stops at the same instance
        // as reset. The loop has no bound and relies on reset being in the list.
        while (list.getAdapter().getItem(row) != fragment.findPreference("reset")) {
            row++;
        }
        // Clicking the row rather than the Preference takes the same path as a tap, which opens
        // reset's confirmation dialog.
        list.performItemClick(null, row, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the confirmation finish before the stored size is read
        // back through SPUtils.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new SPUtils(app).getSize());

        prefs.edit().putBoolean("plus", true).commit();
        // A new screen is built after plus is set, because the enabled states checked above were
        // fixed when the earlier screen was created.
        fragment = settings();
        assertTrue(fragment.findPreference("sort").isEnabled());
        assertTrue(fragment.findPreference("empty").isEnabled());
        // the module is not active outside the Xposed host
        assertFalse(fragment.findPreference("xposed").isEnabled());
    }

    @Test
    public void settingsRestoredInNewProcessShowSize() {
        prefs.edit().putLong("size", 5L << 20).commit();
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle as Android does before the process is killed.
        Robolectric.buildActivity(SettingsActivity.class).setup().saveInstanceState(state);
        // a new process starts with the static context unset
        ReflectionHelpers.setStaticField(SettingsActivity.class, "context", null);
        // setup(state) recreates the activity from the saved bundle. The summary must still show 5
        // MiB even though the static context was cleared.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup(state).get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.activity_settings_container);
        assertEquals(SizeUtils.getFormatSize(5L << 20), fragment.findPreference("size").getSummary().toString());
    }

    /**
     * Opens an activity that hosts a PreferenceFragmentCompat and checks that the window asks for
     * dark status bar icons. Asserts that the screen's keys equal keys, in order, then taps the
     * row for key.
     */
    private void clickSwitch(Class<? extends FragmentActivity> cls, List<String> keys, String key) {
        FragmentActivity activity = Robolectric.buildActivity(cls).setup().get();
        assertTrue(TestUtils.lightStatusBar(activity));
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_fragment_container);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        List<String> found = new ArrayList<>();
        // Only the screen's direct children are collected. A preference nested inside a category
        // would not appear; the category's own key would.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            found.add(screen.getPreference(i).getKey());
        }
        assertEquals(keys, found);
        RecyclerView list = fragment.getListView();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so key
        // must be visible after setup.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void advancedAndDebugSwitchesWriteWhatTheCodeReads() {
        // Advanced is read back through SPUtils and debug through SettingsHelper's preferences. If
        // a switch writes somewhere other than where that code reads, this test fails.
        clickSwitch(AdvancedActivity.class, Arrays.asList("advance"), "advance");
        assertTrue(new SPUtils(app).getBoolean("advance", false));
        clickSwitch(DebugActivity.class, Arrays.asList("debug", "debug_eat_memory", "debug_isFirstEat",
                "debug_showcase_analyse", "debug_showcase_analyse_refresh"), "debug_eat_memory");
        assertTrue(new SettingsHelper(app).preferences.getBoolean("debug_eat_memory", false));
    }

    @Test
    public void aboutRowsShareUpdateLogMailAndLicences() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
        RecyclerView list = about.findViewById(R.id.activity_about_recyclerView);
        // The five laid-out rows are clicked below by index: 0 for the update log, 1 for mail, 4
        // for licences.
        assertEquals(5, list.getChildCount());

        shadowOf(about).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, so the actual ACTION_SEND intent is unwrapped from
        // the chooser's EXTRA_INTENT before it is checked.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        // The update-log target is a view inside row 0, not the row itself. It opens
        // ApiUtils.API_UPDATE_LOG with ACTION_VIEW.
        list.getChildAt(0).findViewById(R.id.about_item_update_report).performClick();
        Intent log = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, log.getAction());
        assertEquals(ApiUtils.API_UPDATE_LOG, log.getDataString());

        list.getChildAt(1).performClick();
        // The mail intent is wrapped the same way as the share intent.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        list.getChildAt(4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The licence dialog's message puts each library's name, link and licence title on three
        // consecutive lines. Each library is therefore matched as one three-line block.
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("TapTargetView\nhttps://github.com/KeepSafe/TapTargetView\nApache License 2.0"));
        assertTrue(text, text.contains("SpiderMan\nhttps://github.com/simplepeng/SpiderMan\nMIT License"));
    }

    /**
     * Clicks each ImageButton child of the toolbar, where the navigation button sits, so the up
     * arrow's own handling finishes the activity.
     */
    private void clickBack(LicenseActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.activity_fragment_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void licenceReturnsWhetherItWasReadToTheEnd() {
        LicenseActivity unread = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertTrue(TestUtils.lightStatusBar(unread));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unread.expandList.isGroupExpanded(8));
        unread.onBackPressed();
        // Code 4 is returned whether or not the licence was read; only the have_read_license extra
        // differs. Its default is the opposite of the expected value, so a missing extra also
        // fails.
        assertEquals(4, shadowOf(unread).getResultCode());
        assertFalse(shadowOf(unread).getResultIntent().getBooleanExtra("have_read_license", true));

        LicenseActivity read = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = read.expandList;
        // Selecting the last item scrolls the list to its end. The following idle lets the list
        // lay out and report the scroll before the back click.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        clickBack(read);
        // isFinishing shows the toolbar click ended the activity, which is what delivers the
        // result checked next.
        assertTrue(read.isFinishing());
        assertEquals(4, shadowOf(read).getResultCode());
        assertTrue(shadowOf(read).getResultIntent().getBooleanExtra("have_read_license", false));
    }
}
