/*
 * Runs the storage analysis end to end under Robolectric against a local ApiServer, started on the
 * port of ApiUtils.HOST before each test and stopped after it. Each test writes real files under
 * the emulated external storage, builds and runs the services the screen starts, and then checks
 * the list rows, folder navigation, selection, deletion and rule submission. setUp also points
 * AnalyseService at the storage root and gives it a fresh static result map, so one test's files
 * never add to another's totals.
 */
package com.telvevo.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.telvevo.app.activities.AnalyseSizeActivity;
import com.telvevo.app.activities.SubmitActivity;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.services.AnalyseService;
import com.telvevo.app.services.GetPoemService;
import com.telvevo.app.utils.ApiUtils;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.cleaner.core.model.FileItem;
import app.cleaner.core.util.FileTypes;
import app.cleaner.core.util.PackageUtils;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Storage analysis: the scan service, the screen's list, folders, select and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyseTest {

    private File root;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // URI.getPort reads the port out of HOST, which is 8080 when the property is unset.
        server = new ApiServer(URI.create(ApiUtils.HOST).getPort());
        server.start();
        root = Environment.getExternalStorageDirectory();
        AnalyseService.rootPath = root + "/";
        // The scan keeps its results in this static map, so it must be replaced before each test.
        AnalyseService.resultCache = new ArrayListValuedHashMap<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void make(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength makes a file of exactly size bytes without writing any content; only the
            // length matters to the scan.
            out.setLength(size);
        }
    }

    /** Name, size text and size bar (percent of the row) of each row the list shows. */
    private static List<String> rows(AnalyseSizeActivity activity) {
        RecyclerView list = activity.recyclerView;
        // Runs pending main-looper work so the RecyclerView has laid out its rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This returns null for a row that is not laid out, so the helper expects every row to
            // be on screen.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The last figure is the bar's width over the row's width, in integer percent; for
            // example, a bar 61 percent as wide as the row reads 61.
            rows.add(((TextView) holder.itemView.findViewById(R.id.layout_analyse_name)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.layout_analyse_size)).getText() + " "
                    + 100 * holder.itemView.findViewById(R.id.item_layout_progress).getLayoutParams().width / holder.itemView.getWidth());
        }
        return rows;
    }

    private static void waitList(AnalyseSizeActivity activity, int size) {
        // Checking the flags as well as the size keeps a stale list of the same length from
        // passing.
        TestUtils.idleUntil(() -> !activity.analysing && !activity.loading && !activity.busy && activity.items.size() == size);
    }

    @Test
    public void scanListOpenFolderBackSelectAndDelete() throws Exception {
        // big holds 3000 + 1000 = 4000 bytes, mid.bin 2000 and song.mp3 500, which makes 6500 in
        // all.
        make(new File(root, "big/a.bin"), 3000);
        make(new File(root, "big/in/b.bin"), 1000);
        make(new File(root, "song.mp3"), 500);
        make(new File(root, "mid.bin"), 2000);
        AnalyseSizeActivity activity = Robolectric.buildActivity(AnalyseSizeActivity.class).setup().get();
        // The screen starts the poem service first and the scan second, and the two
        // getNextStartedService calls take them in that order.
        Intent poem = shadowOf(activity).getNextStartedService();
        Intent scan = shadowOf(activity).getNextStartedService();
        GetPoemService poemService = Robolectric.buildService(GetPoemService.class, poem).create().get();
        // The poem service runs to its end here, so its quote reaches the screen before it is
        // checked below.
        TestUtils.idleUntil(() -> shadowOf(poemService).isStoppedBySelf());
        assertEquals(AnalyseService.class.getName(), scan.getComponent().getClassName());
        AnalyseService service = Robolectric.buildService(AnalyseService.class, scan).create().get();
        TestUtils.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        // 6500 is the sum of all four files.
        assertEquals(BigInteger.valueOf(6500), AnalyseService.total);
        assertFalse(AnalyseService.progressing);

        waitList(activity, 3);
        // Rows are sorted largest first. big is 4000 / 1024 = 3.91 KB and 4000 / 6500 = 61
        // percent; mid.bin is 2000 B, 1.95 KB and 30 percent; song.mp3, under 1024, stays in bytes
        // at 7 percent.
        assertEquals(Arrays.asList("big 3.91 KB 61", "mid.bin 1.95 KB 30", "song.mp3 500 B 7"), rows(activity));
        // Asks the test server for the poem again and expects the screen to show the same msg and
        // author.
        JSONObject served = new JSONObject(BaseActivity.post(ApiUtils.API_POEM, new HashMap<>()));
        assertEquals(served.getString("msg") + served.getString("author"),
                activity.wordView.getText().toString() + activity.authorView.getText());

        // Tapping big opens it. a.bin is 3000 B, shown as 2.93 KB and 75 percent of big's 4000; in
        // is 1000 B and 25 percent.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitList(activity, 2);
        assertEquals(Arrays.asList("a.bin 2.93 KB 75", "in 1000 B 25"), rows(activity));
        // Back returns the list to the storage root.
        activity.onBackPressed();
        waitList(activity, 3);

        // Tapping the row's image, not the row itself, selects the item and turns on select mode.
        // Row 1 is mid.bin.
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout_img_layout).performClick();
        assertTrue(activity.selectMode);
        // The delete button asks for confirmation, and that dialog's positive button confirms the
        // deletion.
        activity.deleteFab.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitList(activity, 2);
        assertFalse(new File(root, "mid.bin").exists());
        assertEquals(Arrays.asList("big 3.91 KB 61", "song.mp3 500 B 7"), rows(activity));

        // fab starts a new scan. The test waits until the screen has started the service and then
        // runs it by hand.
        activity.fab.performClick();
        TestUtils.idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        AnalyseService again = Robolectric.buildService(AnalyseService.class, shadowOf(activity).getNextStartedService()).create().get();
        TestUtils.idleUntil(() -> shadowOf(again).isStoppedBySelf());
        waitList(activity, 2);
        // With mid.bin deleted the total is 4500, so big's 4000 bytes now fill 88 percent of the
        // row.
        assertEquals(Arrays.asList("big 3.91 KB 88", "song.mp3 500 B 10"), rows(activity));

        // The first back only leaves select mode; the second finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.selectMode);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Puts a FileItem straight into the screen's grouped map, keyed by its depth, without
     * scanning. This lets runAnalysis be tested on chosen sizes.
     */
    private static void add(AnalyseSizeActivity activity, String path, int size) {
        File file = new File(activity.rootPath + path);
        activity.groupedFiles.put(PackageUtils.getDepth(file), new FileItem(file, BigInteger.valueOf(size)));
    }

    @Test
    public void runAnalysisListsTheChildrenOfCurrentPathOnly() {
        AnalyseSizeActivity activity = Robolectric.buildActivity(AnalyseSizeActivity.class).setup().get();
        // Expects this screen to use a light status bar.
        assertTrue(TestUtils.lightStatusBar(activity));
        // Entries at three depths under two names that share the prefix foo, so the test can show
        // that foobar's children are never taken for foo's.
        add(activity, "foo", 12);
        add(activity, "foobar", 30);
        add(activity, "foo/x", 5);
        add(activity, "foo/y", 7);
        add(activity, "foo/x/deep", 5);
        add(activity, "foobar/z", 30);
        activity.currentPath = activity.rootPath + "foo/";
        activity.runAnalysis();
        waitList(activity, 2);
        // Only the direct children of foo/ are listed, largest first: y (7) before x (5).
        // foo/x/deep is one level deeper and is left out.
        assertEquals("y", activity.items.get(0).name);
        assertEquals("x", activity.items.get(1).name);
        // 12 is the sum of the listed children, 5 + 7.
        assertEquals(BigInteger.valueOf(12), AnalyseSizeActivity.totalSize);
        activity.currentPath = activity.rootPath + "foobar/";
        activity.runAnalysis();
        waitList(activity, 1);
        // foobar/ lists only z; nothing from foo appears.
        assertEquals("z", activity.items.get(0).name);

        // the first-run tour of the refresh button saves its flag when it closes
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ((TapTargetView) decor.getChildAt(decor.getChildCount() - 1)).dismiss(true);
        // Lets the tour's closing animation finish before its saved flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.prefs.preferences.getBoolean("showcase_analyse", false));
    }

    @Test
    public void submitAsRuleFromContextMenuReachesServerAndAnswersBack() throws Exception {
        // One 100-byte folder, present both on disk and in the grouped map, so it is listed alone
        // at the root.
        make(new File(root, "Leftover/a.bin"), 100);
        AnalyseSizeActivity activity = Robolectric.buildActivity(AnalyseSizeActivity.class).setup().get();
        add(activity, "Leftover", 100);
        activity.runAnalysis();
        waitList(activity, 1);
        // A long press opens the context menu, and its first item submits the folder as a rule.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The static submitting flag stays true while the submission is open; the last line checks
        // that it is cleared.
        assertTrue(SubmitActivity.submitting);

        // the folder is taken and the app chooser opens at once
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, start).setup().get();
        // The submit screen immediately starts a second SubmitActivity that serves as the app
        // chooser.
        Intent chooser = shadowOf(submit).getNextStartedActivityForResult().intent;
        SubmitActivity apps = Robolectric.buildActivity(SubmitActivity.class, chooser).setup().get();
        RecyclerView appList = apps.findViewById(R.id.activity_commit_recyclerView);
        // Waits until the app list has at least two rows, then picks the second.
        TestUtils.idleUntil(() -> appList.getChildCount() > 1);
        appList.getChildAt(1).findViewById(R.id.layout_item_relativeLayout).performClick();
        // The chooser's result is delivered to the submit screen under request code 1.
        shadowOf(submit).receiveResult(chooser, 1, shadowOf(apps).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog describe = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) describe.findViewById(R.id.dialog_submit_textInputLayout1)).getEditText().setText("Leftover files");
        ((TextInputLayout) describe.findViewById(R.id.dialog_submit_textInputLayout2)).getEditText().setText("Left by an old app");
        // Confirming the description opens a second confirmation dialog, which is accepted next.
        describe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Result code 6 comes with the server's answer. The stored rule path is relative to the
        // storage root, so it reads "Leftover".
        TestUtils.idleUntil(() -> shadowOf(submit).getResultCode() == 6);
        assertEquals("Leftover", server.rules.get(server.rules.size() - 1).getString("path"));
        Intent answer = shadowOf(submit).getResultIntent();
        assertEquals("Rule received, thank you", answer.getStringExtra("mark_msg"));
        // Handing the answer back to the analysis screen is what clears the submitting flag.
        shadowOf(activity).receiveResult(start, 6, answer);
        assertFalse(SubmitActivity.submitting);
    }

    @Test
    public void fileTypesAndSizes() {
        // Pins the codes for these extensions: 1 for MP3 written in upper case and in a path, then
        // 13, 21 and 31.
        assertEquals(1, FileTypes.get("a/b.MP3").code);
        assertEquals(13, FileTypes.get("b.ape").code);
        assertEquals(21, FileTypes.get("c.mp4").code);
        assertEquals(31, FileTypes.get("d.jpg").code);
        // An unknown extension, and a name with no dot even when it is spelled like an extension,
        // both give null.
        assertNull(FileTypes.get("e.txt"));
        assertNull(FileTypes.get("jpg"));
    }
}
