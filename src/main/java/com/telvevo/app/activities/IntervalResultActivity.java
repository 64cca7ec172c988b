/*
 * Styles a screen with light system bars, a white theme and a dark-white status bar color, and
 * sets no content view in onCreate.
 */
package com.telvevo.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.telvevo.app.app.BaseActivity;

import com.telvevo.app.R;

public class IntervalResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使用浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later this call replaces the flags set just above, so both the status
            // and the navigation bar use dark icons; older versions keep only the light status bar
            // flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);
    }

}
