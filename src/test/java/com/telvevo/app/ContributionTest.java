/*
 * Tests for the contributors screen, with an ApiServer listening on the port of ApiUtils.HOST so
 * the screen's own requests reach it. The screen counts rules per contributor, shows a bar for
 * each row sized against the largest count, and pages its loading. A refresh made by reflection
 * reloads the list, and one made while the server is stopped keeps the rows already shown.
 */
package com.telvevo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvevo.app.activities.ContributionActivity;
import com.telvevo.app.utils.ApiUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contributors screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContributionTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The port is read from the app's own host address, so requests reach this server without
        // any change to the app.
        server = new ApiServer(URI.create(ApiUtils.HOST).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping after each test frees the port for the next test's server.
        server.stop();
    }

    /**
     * The row's name, count and its bar's share of the row's width in percent.
     */
    private static String row(ContributionActivity activity, int position) {
        // Idling first applies pending binds and layout, so the view holder and its widths are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        ContributionActivity.ContributionAdapter.ContributionViewHolder holder =
                (ContributionActivity.ContributionAdapter.ContributionViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        // Integer arithmetic truncates. For example, a bar 100 wide in a row 300 wide gives 100 *
        // 100 / 300 = 33.
        return holder.nameView.getText() + " " + holder.countView.getText() + " "
                + 100 * holder.progressBar.getLayoutParams().width / holder.itemLayout.getWidth();
    }

    private static void refresh(ContributionActivity activity) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
        // directly runs the same reload a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting the spinner on first copies the state a gesture leaves behind, so the wait below
        // ends only when loading clears it.
        activity.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        TestUtils.idleUntil(() -> !activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void contributorsListedInServerOrderAndRefreshReloads() throws Exception {
        ContributionActivity activity = Robolectric.buildActivity(ContributionActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the first-visit dialog stores isFirstContribution as false and lets the first
        // load start.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("isFirstContribution", true));
        TestUtils.idleUntil(() -> !activity.swipeRefreshLayout.isRefreshing());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("ann@example.org 2 100", row(activity, 0));
        assertEquals("ben@example.org 2 100", row(activity, 1));
        assertEquals("chen@example.org 1 50", row(activity, 2));

        // 24 contributors fill the first page of 20 and part of the next
        for (int i = 10; i < 31; i++) {
            // The 21 new contributors, u10 to u30, each have one rule. Added to ann, ben and chen,
            // that makes 24 rows.
            server.rules.add(new JSONObject().put("path", "p" + i).put("contributor", "u" + i));
        }
        server.rules.add(new JSONObject().put("path", "q").put("contributor", "chen@example.org"));
        server.rules.add(new JSONObject().put("path", "r").put("contributor", "chen@example.org"));
        refresh(activity);
        assertEquals(24, activity.recyclerView.getAdapter().getItemCount());
        // chen now has 3 rules, the largest count, so chen's bar fills the row. u30 has 1 of 3, so
        // 33.
        assertEquals("chen@example.org 3 100", row(activity, 0));
        assertEquals("u30 1 33", row(activity, 23));

        // With the server stopped, the refresh fails but the count stays 24. The refreshing flag
        // must still be cleared for the wait to end.
        server.stop();
        refresh(activity);
        assertEquals(24, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void refreshOnlyWhileAppBarExpanded() {
        ContributionActivity activity = Robolectric.buildActivity(ContributionActivity.class).setup().get();
        assertTrue(TestUtils.lightStatusBar(activity));
        // The app bar is collapsed without animation, so one idle settles it. Pull-to-refresh is
        // disabled while it stays collapsed.
        activity.appBarLayout.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.swipeRefreshLayout.isEnabled());
        activity.appBarLayout.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.swipeRefreshLayout.isEnabled());
    }
}
