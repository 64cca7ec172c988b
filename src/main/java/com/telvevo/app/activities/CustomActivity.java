/*
 * A placeholder screen that shows its layout and straight away posts a fixed snackbar message on
 * the coordinator layout found in init.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;

public class CustomActivity extends BaseActivity {

    private Context context = this;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        setStatusBar();
        init();
        snackBar("即将来临");
    }

    private void init() {
        coordinatorLayout = findViewById(R.id.activity_custom_layout);
    }

    /**
     * An Integer is treated as a string resource id and resolved through str. Anything else is
     * cast to String, so any other type throws ClassCastException.
     */
    private void snackBar(Object msg) {
        if (msg instanceof Integer) {
            snackBar(coordinatorLayout, str(context, (Integer) msg));
        } else {
            snackBar(coordinatorLayout, (String) msg);
        }
    }
}
