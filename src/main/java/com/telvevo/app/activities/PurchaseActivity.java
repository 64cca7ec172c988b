/*
 * Runs an in-app purchase flow and a purchase-restore flow. Tapping buy swaps the tip panel for a
 * WebView that loads the purchase page for this device's ANDROID_ID. The floating button calls the
 * page's submit() script, and each time a page finishes loading its json() script is called. The
 * page reports back through JavaScript alerts: plain text becomes a snackbar, while JSON text goes
 * to the handler, which records the result, stores trade_no and shows one dialog per purchase
 * session. Restore posts a trade number on a background task and sets the plus flag from the reply
 * code, and cancel() returns the screen to its start state.
 */
package com.telvevo.app.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.AnimationUtils;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity {

    private Context      context     = this;
    private Toolbar      toolbar;
    private WebView      webView;
    private FloatingActionButton fab;
    private SPUtils      sp;
    private ProgressBar  progressBar;
    private Button       button_buy, button_restore;
    private View         empty_view;
    private ScrollView   tip_layout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * viewHeight is the empty view's measured height, captured after layout so that cancel() can
     * animate the view back to its full size.
     */
    private int          viewHeight  = 0, json_code = 0;
    /**
     * canFinish is false while the purchase page is showing, which routes back presses through the
     * double-press check; showed allows only one result dialog until cancel() resets it.
     */
    private boolean      canFinish   = true, succeed = false, showed = false;
    private String       trade_no    = "", json_msg = "", result = "";

    /**
     * Created with no explicit Looper while the activity is constructed, so it runs on the main
     * thread; both the JavaScript alert callback and the restore task's failure path post here so
     * that dialogs are shown from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.i("handler -> msg");
            // what 500 is only set by the restore task's failure path, and its obj is the
            // exception text. Alert messages leave what at 0 and fall through to JSON parsing.
            if (msg.what == 500)
                new AlertDialog.Builder(context).setMessage( (String) msg.obj ).setPositiveButton(OK, null).setCancelable(false).show();
            else
                try {
                    JSONObject jsonObject = new JSONObject( (String) msg.obj );
                    // Each key is read only if present, so a reply without "code" keeps the
                    // previous succeed value, and a missing trade_no keeps the one already held.
                    if ( jsonObject.has("code") )
                        succeed = jsonObject.getInt("code") == 200;
                    if ( jsonObject.has("msg") )
                        json_msg = jsonObject.getString("msg");
                    if ( jsonObject.has("trade_no") )
                        trade_no = jsonObject.getString("trade_no");
                    // json() runs on every completed page load, so the page can report more than
                    // once; this guard saves trade_no and shows the dialog only on the first
                    // report of a session.
                    if ( ! showed ) {
                        sp.save( Keys.trade_no, trade_no );
                        new AlertDialog.Builder(context).setMessage(json_msg).setPositiveButton(OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a successful purchase returns the screen to its start state
                                // when OK is pressed; on failure the page stays open.
                                if (succeed) cancel();
                            }
                        }).setCancelable(false).show();
                        showed = true;
                    }
                    LogUtils.i("succeed: " + succeed + "; msg: " + json_msg + "; trade_no: " + trade_no);
                } catch (Exception e) {
                    LogUtils.e("jsonObj -> error : " + e);
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_purchase);
        setStatusBar(R.color.colorPrimaryDark);
        init();
        appcompat();
        actions();
    }

    private void init() {
        coordinatorLayout = findViewById(R.id.activity_purchase_coordinatorLayout);
        toolbar = findViewById(R.id.activity_purchase_toolbar);
        empty_view = findViewById(R.id.activity_purchase_view);
        tip_layout = findViewById(R.id.activity_purchase_tip_layout);
        button_buy = findViewById(R.id.purchase_button);
        button_restore = findViewById(R.id.restore_button);
        progressBar = findViewById(R.id.activity_purchase_progressBar);
        webView = findViewById(R.id.activity_purchase_webView);
        fab = findViewById(R.id.activity_purchase_fab);
    }

    private void appcompat() {
        setSupportActionBar(toolbar);
        setUpToolbar(this, toolbar);
        getSupportActionBar().setTitle(getString(R.string.buy_pro_title));
    }

    private void actions() {
        sp = new SPUtils(context);
        // The height is read in a posted runnable because it is still 0 before the first layout
        // pass.
        empty_view.post(new Runnable() {
            @Override
            public void run() {
                viewHeight = empty_view.getHeight();
            }
        });
        button_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( AppUtils.isConnectingToInternet(context) ) {
                    tipAnimateHide();
                    AnimationUtils.invisibleAnimator(empty_view);
                    webView.setVisibility(View.VISIBLE);
                    // The URL is loaded 200 ms later so the hide animations and the visibility
                    // change start first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(AppUtils.API_PURCHASE + ANDROID_ID);
                        }
                    }, 200);
                    fab.show();
                    // From here on, a back press needs a second press within 2 seconds and leads
                    // to cancel() instead of closing the activity.
                    canFinish = false;
                } else {
                    snackBar(R.string.string_network_disconnected);
                }
            }
        });
        button_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( AppUtils.isConnectingToInternet(context) ) {
                    dialogRestore();
                } else {
                    snackBar(R.string.string_network_disconnected);
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After submit() the button stays hidden until a plain-text alert from the page
                // shows it again, or cancel() runs.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:submit()");
                        fab.hide();
                    }
                });
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 非 http 链接交给外部应用处理，其余链接在 WebView 内加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i("webView -> loading -> url = " + url);
                // Any URL that has "http" anywhere in it stays in the WebView; everything else,
                // such as an app scheme, is handed to an external app as a browsable VIEW intent.
                if ( ! url.contains("http") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the choice of target to system
                    // intent resolution rather than to anything the URL string specified.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no app can handle the intent, and that case
                        // ends here.
                        snackBar(R.string.activity_purchase_snackbar_error);
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true means the WebView never follows the link on its own. http links
                // are loaded again explicitly above.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 监听 Javascript Alert Popup 回显 Javascript 的值
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.i("jsAlert -> msg = " + message);
                // The page signals results through alert(): text that does not start with "{" is
                // treated as a user-facing message, and the button comes back so the user can
                // submit again.
                if ( ! message.startsWith("{") ) {
                    fab.show();
                    snackBar(message);
                } else {
                    Message msg = new Message();
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
                // Confirming the JsResult dismisses the alert on the page side; returning true
                // stops the WebView from showing its own alert dialog.
                result.confirm();
                return  true;
            }
            /**
             *  监听浏览器加载进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // While loading, the title shows the percentage, for example progress 45 is
                // formatted into the loading string as "45%"; at 100 the plain title returns.
                toolbar.setTitle( newProgress == 100 ? str(context, R.string.buy_pro_title) : String.format(str(context, R.string.buy_pro_title_loading), newProgress + "%") );
                if ( newProgress == 100 )
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:json()");
                        }
                    });
                super.onProgressChanged(view,newProgress);
            }
        });
    }

    /**
     * Integers are treated as string resource ids and anything else is cast to String, so passing
     * another type throws a ClassCastException.
     */
    private void snackBar(Object obj) {
        snackBar(coordinatorLayout, ( obj instanceof Integer ? str(context, (Integer) obj) : (String) obj ));
    }

    private void tipAnimateShow() {
        tip_layout.animate().translationY(0).setInterpolator(new LinearInterpolator()).setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) { }
                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) { }
                });
    }

    private void tipAnimateHide() {
        // Moves the panel up by twice its own height, for example -240 px for a 120 px panel, over
        // 180 ms. tipAnimateShow() brings it back to 0.
        tip_layout.animate().translationY(-tip_layout.getHeight() * 2).setInterpolator(new LinearInterpolator()).setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) { }
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) { }
                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) { }
                });
    }

    private void dialogRestore() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_restore,null);
        final EditText editText = ((TextInputLayout) view.findViewById(R.id.dialog_restore_textInputLayout)).getEditText();
        // The dialog field is filled from the value already stored; an in-memory trade_no from
        // this session is saved only when nothing was stored, and it appears in the field the next
        // time the dialog opens.
        String saved = sp.getString(Keys.trade_no, "");
        if (saved.isEmpty() && !trade_no.isEmpty()) sp.save(Keys.trade_no, trade_no);
        editText.setText(saved);
        new AlertDialog.Builder(context).setView(view).setPositiveButton(OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String string = editText.getText().toString();
                // Empty input closes the dialog without storing anything or contacting the server.
                if ( ! string.isEmpty() ) {
                    sp.save(Keys.trade_no, string);
                    checkPermission();
                }
            }
        }).setNegativeButton(CANCEL, null).show();
    }

    public void checkPermission() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAnimation( BaseActivity.show() );
        // Both buttons are disabled so that a purchase or a second restore cannot start while this
        // request is running.
        button_restore.setEnabled(false);
        button_buy.setEnabled(false);
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                Map<String, String> map = new HashMap<>();
                map.put(ApiUtils.MODE, ApiUtils.MIGRATION);
                map.put(ApiUtils.ID, ANDROID_ID);
                // Sends the value just stored by dialogRestore(), together with the device ID and
                // the migration mode.
                map.put(ApiUtils.TRADE_NO, sp.getString(Keys.trade_no, ""));
                result = post( ApiUtils.API_RESTORE, map );
                new JsonUtils(result).getJson();
                // The reply's code and msg are read from static fields of JsonUtils after
                // getJson() parses the result.
                json_code = JsonUtils.code;
                json_msg = JsonUtils.msg;
                // The plus flag is set only for code 200; any other code clears it.
                sp.setPlus(json_code == 200);
                return null;
            }
            @Override protected void onExecuteSucceed(Object o) {
                snackBar(json_msg);
                progressBar.setVisibility(View.GONE);
                progressBar.setAnimation( BaseActivity.hide() );
                button_restore.setEnabled(true);
                button_buy.setEnabled(true);
            }
            @Override protected void onExecuteFailed(Exception e) {
                // Failures reuse the handler's what-500 branch, so the exception text is shown in
                // a non-cancelable dialog.
                Message msg = new Message();
                msg.what = 500;
                msg.obj = e.toString();
                handler.sendMessage( msg );
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    private void cancel() {
        // The page is cleared, the empty view is restored to the height measured at start, and the
        // tip panel slides back. The resets at the end also let the next purchase session show its
        // result dialog again.
        webView.loadUrl(null);
        AnimationUtils.visibleAnimator(empty_view, viewHeight);
        tipAnimateShow();
        webView.loadUrl("");
        webView.setVisibility(View.GONE);
        fab.hide();
        canFinish = true;
        showed = false;
    }

    /**
     * 拦截返回键进行弹窗提醒 webView 不回退
     */
    private long pressedTime = 0;
    /**
     * Example: a first press at t=10000 ms with pressedTime 0 gives a difference of 10000, which
     * is more than 2000, so it shows the hint and stores 10000. A press at 11500 gives 1500 and
     * calls cancel().
     */
    @Override
    public void onBackPressed() {
        long backedTime = System.currentTimeMillis();
        if ( canFinish )
            finish();
        else if ( backedTime - pressedTime > 2000 ) {
            pressedTime = backedTime;
            snackBar(R.string.string_to_finish);
        } else {
            cancel();
        }
    }

}
