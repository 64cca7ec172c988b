/*
 * Robolectric tests that drive the app's network screens against an ApiServer started before each
 * test on the port in ApiUtils.HOST and stopped after it. The server keeps what it receives in
 * rules, reports and users, and its paid() answer follows the static paid flag, so one test can
 * move from an unpaid to a paid reply. Tests click through screens, wait with TestUtils.idleUntil
 * for a snackbar text (found by walking the view tree) or a dialog, then check the server lists,
 * DBHelper tables and shared preferences. Encryption and JSON parsing helpers are also checked
 * against server output and a body that is not JSON.
 */
package com.telvevo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.telvevo.app.activities.DetailsActivity;
import com.telvevo.app.activities.DirtActivity;
import com.telvevo.app.activities.EngineActivity;
import com.telvevo.app.activities.MainActivity;
import com.telvevo.app.activities.PayActivity;
import com.telvevo.app.activities.PurchaseActivity;
import com.telvevo.app.activities.SubmitActivity;
import com.telvevo.app.activities.UserActivity;
import com.telvevo.app.common.Keys;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.AESUtils;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online jobs through their screens, with the server stand-in on the local port the build
 * reserved.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * Reset to false in each setUp, so a payment set by one test never reaches the next.
     */
    private static boolean paid;
    private ApiServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tests write "times", "isFirst", "plus", "email" and similar keys here before they start
        // a screen.
        prefs = app.getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE);
        // A fixed device id; the email test expects the server to file the saved address under
        // "a1b2c3".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        paid = false;
        // the one paid switch: billing answers what the test says
        server = new ApiServer(URI.create(ApiUtils.HOST).getPort()) {
            @Override
            protected boolean paid(Map<String, String> form) {
                return paid;
            }
        };
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The text of the snackbar shown last, or null. The clock moves on so that one snackbar can
     * give way to the next (the snackbar queue outlives each test).
     */
    private static String snack(Activity activity) {
        // Moves the clock 400 ms so a queued snackbar can show, then searches the whole window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return snack(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first and returns the text of the last snackbar_text view found in
     * child order, or null if there is none.
     */
    private static String snack(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        String text = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = snack(((ViewGroup) view).getChildAt(i));
            // A later match replaces an earlier one, while a null from a branch keeps what was
            // found before.
            text = t == null ? text : t;
        }
        return text;
    }

    /**
     * Idles first, so that a dialog shown by posted work already exists before the latest one is
     * read.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the clickable layout inside the row, not the row root, since that is the view
        // with the click listeners.
        return list.getChildAt(position).findViewById(R.id.layout_item_relativeLayout);
    }

    /**
     * A TreeSet makes the comparison with the served paths ignore order and duplicates.
     */
    private TreeSet<String> paths(DBHelper db) {
        TreeSet<String> paths = new TreeSet<>();
        for (Item item : db.getData()) {
            paths.add(item.getPath());
        }
        return paths;
    }

    /** The rule sync screen over one local rule, once it shows the counts (1 local, 5 served). */
    private EngineActivity engineOverOneRule(DBHelper db) {
        // Its path "old/cache" is not among the served rules, so a full replace must drop it.
        Item old = new Item();
        old.setName("old");
        old.setPath("old/cache");
        old.setPackageName("old.app");
        old.setInf("gone from the server");
        db.addData(old);
        EngineActivity engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
        TextView tip = engine.findViewById(R.id.activity_engine_tip);
        // Waits for tip3 filled with 1 local and 5 served, so the counts have loaded before any
        // sync click.
        TestUtils.idleUntil(() -> tip.getText().toString().equals(app.getString(R.string.activity_engine_tip3, "1", "5")));
        return engine;
    }

    @Test
    public void ruleSyncShowsCountsThenReplacesRuleTable() throws Exception {
        DBHelper db = new DBHelper(app);
        // A nonzero "times" that a successful sync resets to 0.
        prefs.edit().putInt("times", 3).commit();
        EngineActivity engine = engineOverOneRule(db);
        TextView tip = engine.findViewById(R.id.activity_engine_tip);

        Button sync = engine.findViewById(R.id.activity_engine_async);
        sync.performClick();
        // The sync button turns disabled once the sync has finished.
        TestUtils.idleUntil(() -> !sync.isEnabled());
        TreeSet<String> served = new TreeSet<>();
        for (JSONObject rule : server.rules) {
            served.add(rule.getString("path"));
        }
        // The local rule is gone and the stored paths equal the served ones, so the table was
        // replaced rather than merged.
        assertEquals(served, paths(db));
        assertEquals(app.getString(R.string.activity_engine_tip3, "5", "5"), tip.getText().toString());
        TestUtils.idleUntil(() -> app.getString(R.string.activity_engine_success).equals(snack(engine)));
        assertEquals(0, prefs.getInt("times", -1));
    }

    @Test
    public void syncOfAnUnreadableListKeepsTheRules() throws Exception {
        DBHelper db = new DBHelper(app);
        // a list that is not encrypted
        server.route("/api", form -> ApiServer.answer(200, ApiUtils.GET.equals(form.get(ApiUtils.MODE)) ? "[]" : "5"));
        EngineActivity engine = engineOverOneRule(db);
        engine.findViewById(R.id.activity_engine_async).performClick();
        TestUtils.idleUntil(() -> app.getString(R.string.activity_engine_async_error).equals(snack(engine)));
        assertEquals(paths(db).toString(), 1, db.getCount());
    }

    @Test
    public void autoSettingSyncsOnStartAndCloses() throws Exception {
        // Turns off first-run and guide so that MainActivity goes straight to its start logic.
        prefs.edit().putBoolean("isFirst", false).putBoolean("guideMode", false).putBoolean("auto", true).commit();
        // auto sync is a Plus option: without Plus the start opens nothing
        assertEquals(null, shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
        // With Plus on, MainActivity starts EngineActivity with an "auto" extra.
        prefs.edit().putBoolean("plus", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("auto", false));
        EngineActivity engine = Robolectric.buildActivity(EngineActivity.class, intent).setup().get();
        // In auto mode the sync button is hidden and the screen closes itself after loading the 5
        // served rules.
        assertEquals(View.GONE, engine.findViewById(R.id.activity_engine_async).getVisibility());
        TestUtils.idleUntil(engine::isFinishing);
        DBHelper db = new DBHelper(app);
        assertEquals(5, db.getCount());
        // no second sync after closing: a rule added now stays
        Item mine = new Item();
        mine.setName("mine");
        mine.setPath("mine");
        mine.setPackageName("null");
        mine.setInf("kept");
        db.addData(mine);
        // Three 300 ms waits with idles give any delayed second sync time to run; a count of 6
        // shows none replaced the table.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, db.getCount());
    }

    @Test
    public void submitRuleFromFolderAndAppReachesServer() throws Exception {
        // Two folders under the root dir; the query "LEFT" matches only "Leftover", so the filter
        // ignores case.
        new File(FileUtils.getRootDir(), "Leftover").mkdirs();
        new File(FileUtils.getRootDir(), "Other").mkdirs();
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        assertEquals(app.getString(R.string.activity_submit_snack_bar_tip),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        RecyclerView folders = submit.findViewById(R.id.activity_commit_recyclerView);
        SearchView search = (SearchView) ((Toolbar) submit.findViewById(R.id.activity_commit_toolbar))
                .getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("LEFT", false);
        TestUtils.idleUntil(() -> folders.getChildCount() == 1);
        // submitting the query shows every folder again
        search.setQuery("LEFT", true);
        TestUtils.idleUntil(() -> folders.getChildCount() == 2);
        // A long click on a folder opens a second SubmitActivity in app mode for a result.
        row(folders, 0).performLongClick();
        Intent chooser = shadowOf(submit).getNextStartedActivityForResult().intent;
        assertTrue(chooser.getBooleanExtra("appMode", false));

        SubmitActivity apps = Robolectric.buildActivity(SubmitActivity.class, chooser).setup().get();
        RecyclerView appList = apps.findViewById(R.id.activity_commit_recyclerView);
        TestUtils.idleUntil(() -> appList.getChildCount() > 1);
        // Row 0 of the app list is the unknown-app entry; row 1 is picked and returns result code
        // 1, which receiveResult hands back to the folder screen.
        assertEquals(app.getString(R.string.activity_submit_unknown),
                ((TextView) appList.getChildAt(0).findViewById(R.id.layout_item_tip1)).getText().toString());
        row(appList, 1).performClick();
        assertEquals(1, shadowOf(apps).getResultCode());
        shadowOf(submit).receiveResult(chooser, 1, shadowOf(apps).getResultIntent());

        AlertDialog describe = dialog();
        Button ok = describe.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText name = ((TextInputLayout) describe.findViewById(R.id.dialog_submit_textInputLayout1)).getEditText();
        EditText inf = ((TextInputLayout) describe.findViewById(R.id.dialog_submit_textInputLayout2)).getEditText();
        name.setText("Leftover files");
        // OK stays disabled until both the name and the description are filled.
        assertFalse(ok.isEnabled());
        inf.setText("Left by an old app");
        assertTrue(ok.isEnabled());
        click(describe);
        AlertDialog confirm = dialog();
        // The confirm message names the picked package, which is this app's own.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString()
                .contains(app.getString(R.string.activity_submit_des_pkg) + "com.telvevo.app"));
        click(confirm);

        TestUtils.idleUntil(() -> "Rule received, thank you".equals(snack(submit)));
        // Index 5 because the server starts with five rules, so the submitted rule is the sixth.
        JSONObject rule = server.rules.get(5);
        assertEquals("Leftover files", rule.getString("name"));
        assertEquals("Leftover", rule.getString("path"));
        assertEquals("com.telvevo.app", rule.getString("packageName"));
        assertEquals("Left by an old app", rule.getString("inf"));
    }

    @Test
    public void reportsFromCleanAndDetailsReachServer() throws Exception {
        DBHelper db = new DBHelper(app);
        // CleanTest.rule stores a rule for the folder "cacheR" that the clean screen then finds.
        CleanTest.rule(db, "cacheR", 1, 10);
        DirtActivity dirt = Robolectric.buildActivity(DirtActivity.class).setup().get();
        RecyclerView found = dirt.findViewById(R.id.activity_dirt_recyclerView);
        TestUtils.idleUntil(() -> found.getAdapter().getItemCount() > 0);
        row(found, 0).performLongClick();
        // Choosing the report item from the row's context menu sends that row's path to the
        // server.
        dirt.onContextItemSelected(new RoboMenuItem(R.id.item_dirt_report));
        TestUtils.idleUntil(() -> "Report received, thank you".equals(snack(dirt)));
        assertEquals("cacheR", server.reports.get(0).getString("path"));

        // Opens the details screen for the same stored rule by title, full path and database id.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class)
                .putExtra(Keys.title, "cacheR").putExtra(Keys.path, FileUtils.getRootDir() + "cacheR/")
                .putExtra(Keys.id, db.getData().get(0).getId())).setup().get();
        RecyclerView rows = details.findViewById(R.id.activity_details_recyclerView);
        TestUtils.idleUntil(() -> rows.getChildCount() > 0);
        // Clicking a detail row opens a report dialog whose two fields reach the server as contact
        // and content.
        rows.getChildAt(0).findViewById(R.id.item_details_layout).performClick();
        AlertDialog report = dialog();
        ((TextInputLayout) report.findViewById(R.id.dialog_submit_textInputLayout1)).getEditText().setText("ann@example.org");
        ((TextInputLayout) report.findViewById(R.id.dialog_submit_textInputLayout2)).getEditText().setText("Holds my photos");
        click(report);
        TestUtils.idleUntil(() -> "Report received, thank you".equals(snack(details)));
        JSONObject held = server.reports.get(1);
        assertEquals("cacheR", held.getString("path"));
        assertEquals("ann@example.org", held.getString("contact"));
        assertEquals("Holds my photos", held.getString("content"));
    }

    @Test
    public void addEmailRefusesEmptyAndMalformedThenSaves() {
        // The "engine" extra comes back in the result intent when the screen finishes.
        UserActivity user = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra("engine", true)).setup().get();
        EditText email = user.findViewById(R.id.activity_user_email);
        View ok = user.findViewById(R.id.activity_user_ok);
        // An empty field and then an address with no dot after the @ are each refused with their
        // own snackbar.
        ok.performClick();
        TestUtils.idleUntil(() -> app.getString(R.string.activity_user_empty).equals(snack(user)));
        email.setText("ann@example");
        ok.performClick();
        TestUtils.idleUntil(() -> app.getString(R.string.activity_user_wrong_email).equals(snack(user)));

        email.setText("ann@example.org");
        ok.performClick();
        // A valid address finishes with result 1 and a success extra, and is stored both locally
        // and on the server under the device id; Plus stays off.
        TestUtils.idleUntil(user::isFinishing);
        assertEquals(1, shadowOf(user).getResultCode());
        assertTrue(shadowOf(user).getResultIntent().getBooleanExtra("success", false));
        assertTrue(shadowOf(user).getResultIntent().getBooleanExtra("engine", false));
        assertEquals("ann@example.org", prefs.getString("email", ""));
        assertEquals("ann@example.org", server.users.get("a1b2c3"));
        assertFalse(prefs.getBoolean("plus", true));
    }

    @Test
    public void membershipCheckStaysUnpaidUnlessTestSwitchPays() {
        // With no saved email, the screen shows its tip dialog and six list items, and a long
        // click on the button opens UserActivity instead.
        PayActivity first = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals(app.getString(R.string.activity_pay_tip),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(6, ((RecyclerView) first.findViewById(R.id.activity_pay_recyclerView)).getAdapter().getItemCount());
        first.findViewById(R.id.activity_pay_fab).performLongClick();
        assertEquals(UserActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putString("email", "ann@example.org").commit();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        View fab = pay.findViewById(R.id.activity_pay_fab);
        fab.performClick();
        // A click opens the pay address with the email appended; a long click asks the server,
        // which answers per the paid flag, failing first and then setting "plus".
        assertEquals(AppUtils.API_PAY + "ann@example.org", shadowOf(pay).getNextStartedActivity().getDataString());
        fab.performLongClick();
        TestUtils.idleUntil(() -> app.getString(R.string.activity_pay_failed).equals(snack(pay)));
        assertFalse(prefs.getBoolean("plus", true));

        paid = true;
        fab.performLongClick();
        TestUtils.idleUntil(() -> app.getString(R.string.activity_pay_success).equals(snack(pay)));
        assertTrue(prefs.getBoolean("plus", false));
    }

    @Test
    public void restoreIsRefused() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // A restore with an unknown trade number is refused: "trade_no" is still saved, Plus stays
        // off and the button is enabled again.
        purchase.findViewById(R.id.restore_button).performClick();
        AlertDialog restore = dialog();
        ((TextInputLayout) restore.findViewById(R.id.dialog_restore_textInputLayout)).getEditText().setText("T42");
        click(restore);
        TestUtils.idleUntil(() -> "No paid order has the trade number T42".equals(snack(purchase)));
        assertFalse(prefs.getBoolean("plus", true));
        assertEquals("T42", prefs.getString("trade_no", ""));
        assertTrue(purchase.findViewById(R.id.restore_button).isEnabled());
    }

    @Test
    public void aesDecryptsTheServersEncryption() throws Exception {
        // Non-ASCII JSON must survive the server's encrypt followed by AESUtils decrypt and UTF-8
        // decoding.
        String json = "[{\"name\":\"缓存\",\"path\":\"a/b\"}]";
        assertEquals(json, new String(new AESUtils().decrypt(ApiServer.encrypt(json)), "UTF-8"));
    }

    @Test
    public void jsonUtilsOnBadBodyGivesCodeZero() {
        // The static fields are preset so the test shows that a body that is not JSON resets them
        // to 0 and "".
        JsonUtils.code = 200;
        JsonUtils.msg = "stale";
        new JsonUtils("<html>502 Bad Gateway</html>").getJson();
        assertEquals(0, JsonUtils.code);
        assertEquals("", JsonUtils.msg);
    }
}
