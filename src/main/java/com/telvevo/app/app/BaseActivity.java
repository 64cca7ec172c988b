/*
 * Gives every screen one shared account state and a set of UI and network helpers. Each onCreate
 * re-reads the device id, e-mail, Plus and debug values into static fields, so all screens see
 * what the most recently created screen loaded. onResume and onPause keep a single shared paused
 * flag. The other methods wrap toolbar, status bar, dialog, intent, clipboard and text setup, and
 * post sends a URL-encoded form by HTTP POST and returns the response body as text.
 */
package com.telvevo.app.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.telvevo.app.R;
import com.telvevo.app.common.Keys;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.SPUtils;
import com.telvevo.app.utils.SizeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: the shared account state (device id, e-mail, Plus, debug) loaded from
 * SPUtils, and the small helpers the screens call (toolbar, status bar, snackbar, dialogs).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Resource ids of the platform's own OK and Cancel strings, usable as button labels in any
     * dialog builder.
     */
    public static final int OK = android.R.string.ok;
    public static final int CANCEL = android.R.string.cancel;

    /**
     * ANDROID_ID and EMAIL are static, so one value is shared by every screen; each onCreate
     * overwrites them, and they stay empty until the first screen is created.
     */
    public static String ANDROID_ID = "";
    public static String EMAIL = "";
    /**
     * Plus is only what the server last answered and SPUtils stored; nothing else sets it.
     */
    public static boolean PLUS = false;
    public static boolean debug = false;
    /**
     * Shared by all screens: whichever screen resumes last sets it false and whichever pauses sets
     * it true, so it reflects the most recent lifecycle call of any screen.
     */
    public static boolean paused = false;
    public static List<Item> app_list = new ArrayList<>();

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPUtils sp = new SPUtils(this);
        // Read fresh on every create from the system's secure settings, which is why the
        // HardwareIds lint warning is suppressed on this method.
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        EMAIL = sp.getEmail();
        PLUS = sp.getPlus();
        // Falls back to false when the debug key was never stored.
        debug = sp.getBoolean(Keys.debug, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Static so code without a BaseActivity instance can resolve a string id through any Context.
     */
    public static String str(Context context, int id) {
        return context.getString(id);
    }

    public void snackBar(View parent, String msg) {
        Snackbar.make(parent, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void setStatusBar() {
        setStatusBar(R.color.colorPrimaryDark);
    }

    /**
     * Takes a color resource id, not a color value; getColor resolves it against the current
     * theme.
     */
    public void setStatusBar(int color) {
        getWindow().setStatusBarColor(getColor(color));
    }

    /**
     * Only the navigation icon is wired: tapping it calls onBackPressed of the activity passed in,
     * which need not be this one.
     */
    public void setUpToolbar(final Activity activity, Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Adds a tap on the toolbar body that smooth-scrolls the list back to its first item, while
     * the navigation icon keeps its back behaviour from the overload above.
     */
    public void setUpToolbar(Activity activity, Toolbar toolbar, final RecyclerView recyclerView) {
        setUpToolbar(activity, toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Each call returns a new 300 ms fade-in, so no animation object is shared between views; hide
     * builds the matching fade-out.
     */
    public static Animation show() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return animation;
    }

    public static Animation hide() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        return animation;
    }

    public void showErrorDialog(Context context, String msg) {
        showErrorDialog(context, msg, false);
    }

    /**
     * @param finish whether OK also closes the screen, for errors that leave it unusable
     */
    public void showErrorDialog(final Context context, String msg, final boolean finish) {
        // Not cancelable, so back or an outside tap cannot dismiss it and the finish step cannot
        // be skipped. With finish true, the context must be an Activity, or the cast throws when
        // OK is tapped.
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    ((Activity) context).finish();
                }
            }
        }).setCancelable(false).show();
    }

    /**
     * The URL is parsed as given; if no installed app handles ACTION_VIEW for it, startActivity
     * throws ActivityNotFoundException.
     */
    public void webIntent(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void activityIntent(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * The text serves as both the clip label and its content.
     */
    public static void clipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public void setText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Size text followed by the risk label of the rule type: 1 normal, 2 warning, 3 app bin,
     * 4 data, anything else unknown.
     */
    public void setTextType(TextView textView, long size, int type) {
        // Example: type 2 shows the formatted size, two spaces, then the warning string; type 0 or
        // 5 falls through to the unknown string.
        int risk;
        if (type == 1) {
            risk = R.string.activity_dirt_type_normal;
        } else if (type == 2) {
            risk = R.string.activity_dirt_type_warning;
        } else if (type == 3) {
            risk = R.string.activity_dirt_app_bin;
        } else if (type == 4) {
            risk = R.string.activity_dirt_type_data;
        } else {
            risk = R.string.activity_dirt_type_unknown;
        }
        textView.setText(SizeUtils.getFormatSize(size) + "  " + getString(risk));
    }

    public void setHtmlText(TextView textView, String html) {
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines, as the older
        // one-argument fromHtml did; this two-argument overload needs API 24.
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Shows the poem line GetPoemTask stored and its author.
     */
    public void showWord(TextView word, TextView author, View layout) {
        // Reads SPUtils on every call, so a poem stored after the screen opened appears on the
        // next call; missing keys give empty text.
        SPUtils sp = new SPUtils(this);
        word.setText(sp.getString(Keys.word, ""));
        author.setText(sp.getString(Keys.author, ""));
    }

    public boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public String post(Map<String, String> map) {
        // Posts to the default ApiUtils.API endpoint; the static overload does the encoding and
        // error handling.
        return post(ApiUtils.API, map);
    }

    /**
     * Posts the map as a form and returns the answer's body; a failed request throws an unchecked
     * exception, which the calling task reports.
     */
    public static String post(String url, Map<String, String> map) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined in the map's iteration order, so a HashMap gives no fixed order.
            // Example: {a="x y", b=null} becomes a=x+y&b=null, because URLEncoder turns the space
            // into + and String.valueOf turns null into the text null.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput is needed to send a request body; both timeouts are in milliseconds, 10
            // s to connect and 30 s per read.
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // getInputStream throws an IOException when the server answers with a status of 400 or
            // above, so such answers also end in the RuntimeException below instead of returning a
            // body.
            try (InputStream in = connection.getInputStream()) {
                return FileUtils.readStream(in);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
