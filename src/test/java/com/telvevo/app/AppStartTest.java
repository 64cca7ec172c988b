/*
 * Robolectric tests for how the app starts: the launcher intent, the application singleton and
 * crash handler, the first-start screens, the welcome screen's storage-permission flow, the
 * guide's timer and the crash screen. The "isFirst" and "guideMode" preferences decide whether
 * MainActivity opens the welcome and guide screens. Tests that want MainActivity on its own write
 * both flags false before calling startMain. Crash handling is reached by calling the default
 * uncaught-exception handler that startup installs.
 */
package com.telvevo.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.telvevo.app.activities.CrashActivity;
import com.telvevo.app.activities.GuideActivity;
import com.telvevo.app.activities.MainActivity;
import com.telvevo.app.activities.WelcomeActivity;
import com.telvevo.app.app.GeekApp;
import com.telvevo.app.crash.CrashHandler;
import com.telvevo.app.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: application, launcher, first-start screens and the crash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The name matches the default-preferences file for this package, so the test reads and
        // writes the same flags the screens check.
        prefs = app.getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE);
    }

    private MainActivity startMain() {
        // Resolving the launch intent through the package manager starts MainActivity the way the
        // home screen would. setup() drives it through create, start and resume, so its
        // first-start checks have already run.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.telvevo.app");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherStartsAppAndRowsOpenScreens() {
        // Both flags are false here, so MainActivity starts no other screen, and the null check
        // below depends on that.
        prefs.edit().putBoolean("isFirst", false).putBoolean("guideMode", false).commit();
        MainActivity main = startMain();
        assertSame(app, GeekApp.getInstance());
        // Starting the app replaces the thread-wide default handler with the CrashHandler
        // singleton.
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        assertNull(shadowOf(main).getNextStartedActivity());
        ListView list = main.findViewById(R.id.activity_main_list);
        int row = 0;
        // The custom row is found by its label rather than a fixed position, so a reordered menu
        // does not change the test.
        while (!((TextView) list.getAdapter().getView(row, null, list)).getText().toString()
                .equals(app.getString(R.string.activity_main_custom))) {
            row++;
        }
        // performItemClick fires the list's item-click listener, which starts the next screen from
        // MainActivity.
        shadowOf(list).performItemClick(row);
        assertEquals("com.telvevo.app.activities.CustomActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartOpensGuideAndWelcome() {
        // Neither flag is written, so this start counts as the first one and MainActivity launches
        // both screens.
        MainActivity main = startMain();
        // the last one started lies on top
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Popping in reverse order shows GuideActivity was started before WelcomeActivity.
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeAcceptWithPermissionSavesIsFirst() {
        // With both storage permissions already granted, the accept click passes the check without
        // a request or dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(((TextView) welcome.findViewById(R.id.activity_welcome_tip)).getText().length() > 0);
        welcome.findViewById(R.id.activity_welcome_accept).performClick();
        // Accepting stores isFirst as false, which stops the welcome screen on later starts.
        assertFalse(prefs.getBoolean("isFirst", true));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeDeniedShowsDialogAndBackExits() {
        // MainActivity is started first so the test can check that refusing permission also closes
        // it.
        MainActivity main = startMain();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.activity_welcome_accept).performClick();
        // Idling runs the posted work that adds the permission library's request fragment.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment fragment = welcome.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
        // The request reaches the system as an ACTION_REQUEST_PERMISSIONS activity intent, which
        // shows the request was made.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivityForResult().intent.getAction());
        // The denial is delivered straight to the fragment's callback, with one denied result for
        // each of the two storage permissions.
        fragment.onRequestPermissionsResult(1, Permission.Group.STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(welcome.isFinishing());
        // The negative button exits, which finishes both the welcome screen and MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertTrue(main.isFinishing());

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        again.onBackPressed();
        // The default here is false, so a true result means isFirst is stored as true after going
        // back, and the welcome screen will show again.
        assertTrue(prefs.getBoolean("isFirst", false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void guideClosesAfterTenSeconds() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // idleFor moves the main looper's clock forward. At nine seconds the guide is still open,
        // and one more second crosses the ten-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(guide.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(guide.isFinishing());
        // Closing on the timer stores guideMode as false.
        assertFalse(prefs.getBoolean("guideMode", true));
    }

    @Test
    public void crashOpensCrashScreenAndBackRestarts() {
        prefs.edit().putBoolean("isFirst", false).putBoolean("guideMode", false).commit();
        startMain();
        // The handler is called directly rather than by throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The handler starts CrashActivity from the application context, so the intent is read
        // from the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
        // Building CrashActivity with that intent passes it the crash details.
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        // The exception was created in this test method, and this field shows that method's class.
        assertEquals(AppStartTest.class.getName(), ((TextView) crash.findViewById(R.id.activity_crash_packageName)).getText().toString());
        assertEquals("boom", ((TextView) crash.findViewById(R.id.activity_crash_textMessage)).getText().toString());
        // Going back asks for confirmation first. The positive button starts MainActivity again
        // and finishes the crash screen.
        crash.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(crash).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(crash.isFinishing());
        // The floating button opens the feedback address, which is carried as the intent's data.
        crash.findViewById(R.id.activity_crash_fab).performClick();
        assertEquals(AppUtils.FEEDBACK_MIKECRM, shadowOf(crash).getNextStartedActivity().getDataString());
    }
}
