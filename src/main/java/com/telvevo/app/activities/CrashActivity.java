/*
 * Shows the details of a crash, passed in as a CrashModel parcelable under CRASH_MODEL, on a
 * red-themed screen. onCreate binds the views, wires the feedback button and the toolbar, and then
 * copies the model's fields into text views. A menu action switches between the summary layout and
 * the scrollable full log. Leaving through the up arrow or back goes through finishActivity, which
 * asks for confirmation unless feedback was opened and then restarts MainActivity.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.app.GeekApp;
import com.telvevo.app.crash.CrashModel;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CrashActivity extends BaseActivity {

    /**
     * Intent extra key under which the code that starts this screen must put the CrashModel.
     */
    public static final String CRASH_MODEL = "crash_model";

    private Toolbar toolbar;
    private CoordinatorLayout container;
    private FloatingActionButton fab;
    private RelativeLayout crash_layout;
    private TextView packageName, className, methodName, msg,
            exceptionType, fullException,
            mModel, brand, version;
    private ScrollView scrollView;

    private CrashModel model;
    /**
     * Becomes true once the feedback page has been opened. From then on, leaving skips the
     * confirmation dialog.
     */
    private boolean feedback = false;
    private Context context = this;

    private SPUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks up the crash
        // styling.
        setTheme(R.style.AppTheme_Crash);
        setContentView(R.layout.activity_crash);
        init();
        LogUtils.i("init");
        actions();
        LogUtils.i("actions");
        appcompat();
        LogUtils.i("appcompat");
        getCrashLog();
        LogUtils.i("log");
        GeekApp.getInstance().addActivity(this);
        setStatusBar(R.color.colorRedPrimaryDark);
    }

    public void init() {
        toolbar = findViewById(R.id.activity_crash_toolbar);
        container = findViewById(R.id.activity_crash_layout);
        fab = findViewById(R.id.activity_crash_fab);
        crash_layout = findViewById(R.id.activity_crash_RelativeLayout);
        packageName = findViewById(R.id.activity_crash_packageName);
        msg = findViewById(R.id.activity_crash_textMessage);
        className = findViewById(R.id.activity_crash_className);
        methodName = findViewById(R.id.activity_crash_methodName);
        exceptionType = findViewById(R.id.activity_crash_exceptionType);
        fullException = findViewById(R.id.activity_crash_fullException);
        mModel = findViewById(R.id.activity_crash_model);
        brand = findViewById(R.id.activity_crash_brand);
        version = findViewById(R.id.activity_crash_version);
        scrollView = findViewById(R.id.activity_crash_ScrollView);
    }

    public void actions() {
        spUtils = new SPUtils(context, context.getPackageName() + "_crash");
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before opening the page, so returning here and leaving goes
                // straight to restart.
                feedback = true;
                webIntent(context, AppUtils.FEEDBACK_MIKECRM);
                scrollView.smoothScrollTo(0, 0);
            }
        });
        scrollView.smoothScrollTo(0, 0);
    }

    public void appcompat() {
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both the up arrow and the back key (onBackPressed) go through finishActivity, so the
        // confirmation rule applies to either way out.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    public void getCrashLog() {
        // If the extra is missing, model is null and the next line throws a NullPointerException.
        // The device lines likewise need getDevice to return a non-null value.
        model = getIntent().getParcelableExtra(CRASH_MODEL);
        packageName.setText(model.getClassName());
        msg.setText(model.getExceptionMsg());
        className.setText(model.getFileName());
        methodName.setText(model.getMethodName());
        exceptionType.setText(model.getExceptionType());
        fullException.setText(model.getFullException());
        mModel.setText(model.getDevice().getModel());
        brand.setText(model.getDevice().getBrand());
        version.setText(model.getDevice().getVersion());
    }

    /**
     * Switches based on the current state. When the full log is showing it changes to the summary
     * layout, otherwise to the log, animating the incoming view with show and the outgoing one
     * with hide.
     */
    public void clickedAction() {
        if (isShowedLogcat()) {
            crash_layout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            crash_layout.setAnimation(show());
            scrollView.setAnimation(hide());
        } else {
            crash_layout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            crash_layout.setAnimation(hide());
            scrollView.setAnimation(show());
        }
    }

    public void snackBar(String msg) {
        snackBar(container, msg);
    }

    public boolean isShowedLogcat() {
        // The scroll view's visibility is the only record of which panel is shown; clickedAction
        // reads it to decide which way to switch.
        return scrollView.getVisibility() == View.VISIBLE;
    }

    public void finishActivity() {
        if (!feedback) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.activity_crash_confirm)
                    .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restart();
                        }
                    })
                    .setNegativeButton(CANCEL, null)
                    .show();
        } else {
            restart();
        }
    }

    private void restart() {
        Intent jump = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity in the task and closes the activities
        // above it. finish then removes this screen itself.
        jump.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(jump);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_crash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_crash_code) {
            clickedAction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }
}
