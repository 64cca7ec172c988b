/*
 * Opens a screen that sets its layout and status bar, finds the coordinator layout and then shows
 * a fixed snackbar message.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;

public class FunctionActivity extends BaseActivity {
    private CoordinatorLayout coordinatorLayout;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        setStatusBar();
        // init must run before snackBar, because the snackbar is anchored to coordinatorLayout.
        init();
        snackBar("即将来临");
    }

    private void init() {
        coordinatorLayout = findViewById(R.id.activity_function_layout);
    }

    /**
     * Takes either a string resource id (Integer) or a String. An Integer is resolved through str,
     * and any other type fails the String cast.
     */
    private void snackBar(Object msg) {
        snackBar(coordinatorLayout, msg instanceof Integer ? str(context, (int) msg) : (String) msg);
    }
}
