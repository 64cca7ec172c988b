/*
 * Collects an email address, checks it locally, then runs one background task that posts a
 * permission query followed by an add request, and on a 200 reply to the add request saves the
 * address and closes with a result Intent. The fields result, json_code and json_msg are shared
 * between the background step and the completion callback. Every exit path goes through
 * finishActivity: the confirm dialog, toolbar navigation, the back key and a successful add. That
 * method returns the success flag and the engine flag read from the launching Intent.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.RegularUtils;
import com.telvevo.app.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户添加界面
 */
public class UserActivity extends BaseActivity {
    private Context context;
    private CoordinatorLayout coordinator;
    private Toolbar toolbar;
    private Button conform, cancel;
    private EditText editText;
    private ProgressDialog progressDialog;
    private SPUtils sp;

    private String email = "";
    /**
     * Holds the raw reply of the last post in doInBackground, so by the time onExecuteSucceed
     * parses it, it is always the add request's reply, not the permission query's.
     */
    private String result = "";
    private String json_msg = "";
    private int json_code = 0;
    /**
     * Becomes true only after the add request returns code 200, so leaving through the exit dialog
     * reports false.
     */
    private boolean success = false;
    /**
     * Taken from the launching Intent and passed back unchanged in finishActivity; false when the
     * extra is absent.
     */
    private boolean engine = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_user);
        context = this;
        setStatusBar();
        // init must run before actions and appcompat, because both use the views it looks up.
        init();
        actions();
        appcompat();
    }

    /**
     * load views
     */
    private void init() {
        coordinator = findViewById(R.id.activity_user_layout);
        toolbar = findViewById(R.id.activity_user_toolbar);
        editText = findViewById(R.id.activity_user_email);
        conform = findViewById(R.id.activity_user_ok);
        cancel = findViewById(R.id.activity_user_cancel);
    }

    /**
     * actions
     */
    private void actions() {
        sp = new SPUtils(context);
        // Prefills the field with the address stored after an earlier successful add, since a
        // success here also updates EMAIL.
        if (EMAIL != null) {
            editText.setText(EMAIL);
        }
        try {
            if (getIntent().hasExtra("engine")) {
                engine = getIntent().getBooleanExtra("engine", false);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // OK
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes email from the field before validating. The empty check comes first so
                // a blank field gets its own message rather than the invalid-format one.
                getText();
                // 邮箱为空
                if (email.isEmpty()) {
                    snackBar(getString(R.string.activity_user_empty));
                    // 邮箱不合法
                } else if (!RegularUtils.isEmail(email)) {
                    snackBar(getString(R.string.activity_user_wrong_email));
                } else {
                    asyncTask();
                }
            }
        });
        // Cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    /**
     * Appcompat
     */
    private void appcompat() {
        toolbar.setTitle(R.string.activity_user_add);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    private void asyncTask() {
        progressDialog = new ProgressDialog(context);
        // The dialog is indeterminate and not cancelable, so it stays up until the handler
        // dismisses it.
        progressDialog = ProgressDialog.show(context, "", getString(R.string.activity_user_handling), true, false);
        new SingleAsyncTask() {

            protected Object doInBackground() {
                Map<String, String> map = new HashMap<>();
                // 判断是否为Plus会员
                map.put(ApiUtils.MODE, ApiUtils.PERMISSION);
                map.put(ApiUtils.EMAIL, email);
                map.put(ApiUtils.ID, ANDROID_ID);
                result = post(map);
                // getJson fills the static JsonUtils.code and JsonUtils.msg, which are copied out
                // immediately before the next parse overwrites them.
                new JsonUtils(result).getJson();
                json_code = JsonUtils.code;
                json_msg = JsonUtils.msg;
                if (json_code == 200) {
                    try {
                        // For the permission query, msg carries a number: "1" sets the Plus flag,
                        // "0" clears it, and non-numeric text is logged and leaves the stored flag
                        // untouched.
                        sp.setPlus(Integer.parseInt(json_msg) == 1);
                    } catch (Exception e){
                        LogUtils.e(e);
                    }
                }
                // 用户添加操作
                Map<String, String> add_map = new HashMap<>();
                add_map.put(ApiUtils.MODE, ApiUtils.ADD);
                add_map.put(ApiUtils.EMAIL, email);
                add_map.put(ApiUtils.ID, ANDROID_ID);
                result = post(add_map);
                return null;
            }

            protected void onExecuteSucceed(Object result) {
                Message msg = Message.obtain();
                handler.sendMessage(msg);
                // UserActivity.this.result is needed because the callback parameter named result
                // shadows the field holding the add reply.
                new JsonUtils(UserActivity.this.result).getJson();
                json_code = JsonUtils.code;
                json_msg = JsonUtils.msg;
                // On 200 the address is saved both to preferences and to EMAIL, so a later visit
                // prefills it. Otherwise the server message is shown and the user can edit and
                // retry.
                if (json_code == 200) {
                    sp.setEmail(email);
                    EMAIL = email;
                    success = true;
                    finishActivity();
                } else {
                    snackBar(json_msg);
                }
                super.onExecuteSucceed(result);
            }

            protected void onExecuteFailed(Exception e) {
                showErrorDialog(context, e.toString(), true);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    /**
     * 退出确认
     */
    private void showExitDialog() {
        // OK finishes with the current success flag; the negative button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(R.string.activity_user_confirm)
                .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                })
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * 获取编辑内容
     */
    private void getText() {
        email = editText.getText().toString();
    }

    /**
     * snackBar
     *
     * @param msg snackBar内容
     */
    private void snackBar(String msg) {
        snackBar(coordinator, msg);
    }

    /**
     * 关闭Activity
     * 回传Intent数据
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("success", success);
        intent.putExtra("engine", engine);
        // The caller receives result code 1 with the success and engine extras.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation instead of finishing directly.
        showExitDialog();
    }
}
