/*
 * Tests for EatMemoryActivity and the quick-settings tile that opens it. A first-use tip dialog,
 * tracked by "isFirstEat", comes before the memory fill. The fill runs off the UI thread while a
 * progress dialog shows, and a debug preference skips it. Memory use is measured on the test's own
 * process through /proc/self, so status() throws where those files are missing.
 */
package com.telvevo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.telvevo.app.activities.EatMemoryActivity;
import com.telvevo.app.services.EatMemoryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Eat memory: the first-run tip, the native call and the quick-settings tile.
 */
@RunWith(RobolectricTestRunner.class)
public class EatMemoryTest {

    /**
     * Bytes in one mebibyte. 1024 * 1024 = 1048576 fits in an int before it widens to long.
     */
    private static final long MIB = 1024 * 1024;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * How far the process's resident memory rose above its start while the job ran.
     */
    private static long peakRise(Runnable job) throws Exception {
        // Writing to clear_refs comes before the first reading, so the peak read afterwards covers
        // only the job.
        Files.write(Paths.get("/proc/self/clear_refs"), "5".getBytes());
        long start = status("VmRSS:");
        job.run();
        // VmHWM is the peak resident size and VmRSS the current one. Their difference is how far
        // the job raised the peak above the starting level.
        return status("VmHWM:") - start;
    }

    private static long status(String key) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
                if (line.startsWith(key)) {
                    // Every non-digit is stripped, and these lines hold no other digits. "VmRSS:
                    // 20480 kB" becomes 20480, times 1024 gives 20971520 bytes.
                    return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A key that appears on no line ends the test with that key as the message.
        throw new IllegalStateException(key);
    }

    @Test
    public void tipThenNativeCallFillsMemoryAndReturns() throws Exception {
        EatMemoryActivity first = Robolectric.buildActivity(EatMemoryActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertTrue(prefs.getBoolean("isFirstEat", true));

        EatMemoryActivity eat = Robolectric.buildActivity(EatMemoryActivity.class).setup().get();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The baseline is taken before the click, so the later wait measures the fill against
        // memory as it was before it started.
        long start = status("VmRSS:");
        long rise = peakRise(() -> {
            tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // the click returns before the memory is filled, which goes on off the UI thread
        assertTrue(rise / MIB + " MiB", rise < 512 * MIB);
        // The fill counts as done once the peak is more than 900 MiB above the baseline, and by
        // then the tip has been recorded as seen.
        TestUtils.idleUntil(() -> status("VmHWM:") - start > 900 * MIB);
        assertFalse(prefs.getBoolean("isFirstEat", true));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(eat.isFinishing());
    }

    @Test
    public void debugSkipsNativeCall() throws Exception {
        // The tip is already marked seen, and the debug flag makes the screen skip the fill,
        // leaving only the progress dialog.
        prefs.edit().putBoolean("isFirstEat", false).putBoolean("debug_eat_memory", true).commit();
        long rise = peakRise(() -> Robolectric.buildActivity(EatMemoryActivity.class).setup());
        assertTrue(rise / MIB + " MiB", rise < 512 * MIB);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void tileOpensEatMemoryAndStaysInactive() {
        EatMemoryService service = Robolectric.setupService(EatMemoryService.class);
        // The tile starts the activity from the application context, so the intent is read from
        // the application's shadow. The tile stays inactive after the click.
        service.onClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EatMemoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
    }
}
