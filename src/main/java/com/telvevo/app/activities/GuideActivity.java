/*
 * Shows the guide layout, with a translucent status bar on KitKat or later, for ten seconds. It
 * then closes itself and saves Keys.guideMode as false through SPUtils. The back key does nothing
 * during that time.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;

public class GuideActivity extends BaseActivity {
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        init();
        actions();
    }

    private void actions(){
        if (isKitKatOrLater()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LogUtils.i("版本大于或等于4.4.2，初始化沉浸式状态栏完成");
        }
        // After 10000 ms the activity finishes and the flag is saved; the save runs after finish()
        // in the same callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                new SPUtils(context).save(Keys.guideMode, false);
            }
        }, 10000);
    }

    private void init() {

    }

    /**
     * The empty override swallows the back key, so the guide cannot be closed before the timer
     * runs out.
     */
    @Override
    public void onBackPressed() {
    }
}
