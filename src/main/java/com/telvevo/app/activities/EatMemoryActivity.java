/*
 * Asks for confirmation on the first run, then shows an indeterminate progress dialog and calls
 * the native eatMemory method on a new thread. The library is loaded in a static initializer,
 * which runs before any instance exists, so the native method is bound before it is first called.
 * The debug_eat_memory preference makes the dialog cancelable and skips the native call. The
 * debug_isFirstEat preference forces the confirmation to appear every time.
 */
package com.telvevo.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.utils.SettingsHelper;

/**
 * Extends plain Activity, not BaseActivity, but still uses BaseActivity's OK and CANCEL button
 * labels.
 */
public class EatMemoryActivity extends Activity {

    public SettingsHelper settings;
    public boolean debugEatMemory = false;
    public Context context = this;

    static {
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme_Full_Translucent);

        settings = new SettingsHelper(context);
        debugEatMemory = settings.preferences.getBoolean("debug_eat_memory", false);

        boolean isFirstRun = settings.preferences.getBoolean("isFirstEat", true);
        boolean debugIsFirstRun = settings.preferences.getBoolean("debug_isFirstEat", false);

        // Example: on a fresh install isFirstEat is missing and reads true, so the dialog shows;
        // pressing OK stores false, so later launches go straight to startEating unless
        // debug_isFirstEat is true.
        if (isFirstRun || debugIsFirstRun) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.activity_main_dialog_eat_memory_tip);
            builder.setPositiveButton(BaseActivity.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    settings.putBoolean("isFirstEat", false);
                    startEating();
                }
            });
            builder.setNegativeButton(BaseActivity.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only finishes and stores nothing, so the confirmation appears again
                    // on the next launch.
                    finish();
                }
            });
            // A non-cancelable dialog ignores back presses and outside taps, so one of the two
            // buttons always decides.
            builder.setCancelable(false).show();
        } else {
            startEating();
        }

    }

    public final void startEating() {

        // The arguments mean indeterminate is true and cancelable equals debugEatMemory, so only
        // in debug mode can the user dismiss the dialog. The returned dialog is not kept, so
        // nothing in this class dismisses it.
        ProgressDialog.show(context, getString(R.string.activity_main_eat_memory), getString(R.string.activity_main_dialog_eat_memory), true, debugEatMemory);
        if (!debugEatMemory) {
            // The native call runs long, so it runs off the UI thread and the dialog can draw.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    eatMemory();
                }
            }).start();
        }
    }

    public final native void eatMemory();
}
