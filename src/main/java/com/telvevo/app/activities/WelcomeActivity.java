/*
 * Shows the license text from assets and, once the user accepts, requests the storage permission
 * group. On a grant it stores isFirst as false and closes. On denial it opens a non-cancelable
 * dialog that offers the system settings or closing every activity GeekApp tracks. Pressing back
 * stores isFirst as true and closes all tracked activities, so the value left in isFirst depends
 * on how the user left.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.app.GeekApp;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.SPUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
    private Context context;
    private SPUtils sp;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private NestedScrollView nestedScrollView;
    private TextView tip;
    private Button accept;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Registering with GeekApp lets finishActivities close this screen along with the others.
        GeekApp.getInstance().addActivity(this);
        context = this;
        init();
        actions();
        appcompat();
        setStatusBar();
    }

    private void init() {
        toolbar = findViewById(R.id.activity_welcome_toolbar);
        collapsingToolbarLayout = findViewById(R.id.activity_welcome_collapsing_toolbar);
        nestedScrollView = findViewById(R.id.activity_welcome_nestedScrollView);
        tip = findViewById(R.id.activity_welcome_tip);
        accept = findViewById(R.id.activity_welcome_accept);
    }

    private void actions() {
        sp = new SPUtils(context);
        // The license asset is read as text and rendered as HTML into the tip view.
        setHtmlText(tip, FileUtils.readAssetsTxt(context, "license"));
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
    }

    /**
     * Appcompat
     */
    private void appcompat() {
        setSupportActionBar(toolbar);
        collapsingToolbarLayout.setTitle(getString(R.string.activity_welcome_title));
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fling(0) replaces any fling still running with a zero-velocity one before the
                // smooth scroll back to the top, which a toolbar tap triggers.
                nestedScrollView.fling(0);
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * 申请权限
     */
    public void requestPermissions() {
        XXPermissions.with(this)
                .constantRequest()
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // hasPermission does not check isAll, so isFirst is cleared whenever this
                        // callback fires.
                        sp.save("isFirst", false);
                        finish();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // setCancelable(false) forces a choice: open the settings or close the
                        // app.
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.activity_main_permission)
                                .setPositiveButton(R.string.activity_main_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        XXPermissions.gotoPermissionSettings(context);
                                    }
                                })
                                .setNegativeButton(R.string.activity_main_exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GeekApp.getInstance().finishActivities();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Storing true on back means this screen is expected again instead of being marked as
        // done.
        sp.save("isFirst", true);
        GeekApp.getInstance().finishActivities();
    }
}
