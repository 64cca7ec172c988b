/*
 * Syncs a locally stored rule list with a server and shows its progress. On start it asks the
 * server for the total rule count (mode 2). A button press, or auto mode set by the launching
 * intent, fetches the full list (mode 1), decrypts it, parses it into Items and writes them to the
 * database one row at a time. The background task and the Handler share the size, pos, json_code
 * and json_msg fields: the task writes them and posts message codes, and the handler reads them to
 * update the text, progress bar and snackbar. In auto mode the count reply leads straight into the
 * sync, and the final message closes the screen.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.AESUtils;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineActivity extends BaseActivity{
    private String tipFormat;
    private SPUtils sp;
    private DBHelper db;
    private AESUtils aes;

    private Context context = EngineActivity.this;

    private TextView tip;
    private ProgressBar progressBar;
    private Button button;

    private Toolbar toolbar;
    private CoordinatorLayout coordinator;

    /**
     * Set when a task starts and cleared when it ends. While it is set, the back and up actions do
     * not leave the screen directly.
     */
    private boolean asyncing = false;
    /**
     * Read from the launching intent. When true, the button is hidden, the count reply starts the
     * sync, and any result message closes the screen.
     */
    private boolean auto = false;

    /**
     * Status of the last server reply. The background task writes it and the handler reads it.
     */
    private int json_code = 0;
    /**
     * Total number of rules: the server's count in mode 2, or the length of the fetched list in
     * mode 1.
     */
    private int size = 0;
    /**
     * 1-based index of the row most recently inserted during a sync.
     */
    private int pos = 0;

    private String json_msg = "";
    private String result = "";

    // what: 0 = progress update, 1 = finished with a message, 2 = count update (arg1 1: after the
    // sync, so auto mode does not sync again)
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Final message, posted after a sync or after a non-200 reply in either mode.
            if (msg.what == 1) {

                snackBar((String)msg.obj);
                // After a successful reply the button is disabled, so the sync cannot be started
                // again from this screen.
                if (json_code ==200)
                    button.setEnabled(false);
                if (auto)
                    finish();

            } else if (msg.what == 2) {
                setText(tip,String.format(tipFormat,String.valueOf(db.getCount()),String.valueOf(size)));
                if (auto && msg.arg1 == 0)
                    asyncTask(1);
            } else if (msg.what == 0) {
                // Integer percentage. For example, pos 3 of size 12 gives 0.25 * 100 = 25.
                // Progress messages are posted only while looping over a nonempty list, so size is
                // not zero here.
                int p = (int) ((float)pos/size * 100);
                setText(tip,String.format(tipFormat,String.valueOf(pos),size));
                progressBar.setProgress(p);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_engine);
        // init must run first because actions and appcompat use the views it looks up.
        init();
        actions();
        appcompat();
        // Any mode other than 1 requests only the rule count.
        asyncTask(2);
    }

    private void init() {
        coordinator = this.findViewById(R.id.activity_engine_layout);
        toolbar = this.findViewById(R.id.activity_engine_toolbar);
        tip = findViewById(R.id.activity_engine_tip);
        progressBar = findViewById(R.id.activity_engine_progressbar);
        button = findViewById(R.id.activity_engine_async);
    }

    private void actions() {
        setStatusBar();

        db = new DBHelper(context);
        aes = new AESUtils();
        sp = new SPUtils(context);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status(true);
                asyncTask(1);
            }
        });

        tipFormat = str(context,R.string.activity_engine_tip3);

        // Until the count reply arrives, the tip shows the stored row count and a loading
        // placeholder in place of the total.
        tip.setText(String.format(tipFormat,String.valueOf(db.getCount()),"加载中..."));

        // Any exception while reading the extra leaves auto false.
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("auto")) {
                auto = intent.getBooleanExtra("auto", false);
            }
        }catch (Exception e) {
        }

        if (auto) {
            // Auto mode shows the progress bar from the start and hides the button, so a second
            // sync cannot be started by hand.
            status(true);
            button.setVisibility(View.GONE);
        }
    }

    private void appcompat() {
        toolbar.setTitle(str(context,R.string.menu_engine));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a task runs, leaving through the up arrow asks for confirmation first.
                if (asyncing)
                    showExitDialog();
                else
                    finish();
            }
        });
    }

    /**
     * Mode 1 fetches and stores the full list, and any other mode fetches the count. asyncing is
     * set before the task starts so navigation is guarded at once.
     */
    private void asyncTask(final int mode) {
        asyncing = true;
        new SingleAsyncTask(){
            @Override
            protected Object doInBackground() {
                Map<String, String> map = new HashMap<>();
                if (mode == 1) {
                    map.put(ApiUtils.MODE, ApiUtils.GET);
                    map.put(ApiUtils.EMAIL, BaseActivity.EMAIL);
                    map.put(ApiUtils.ID, BaseActivity.ANDROID_ID);
                } else {
                    map.put(ApiUtils.MODE, ApiUtils.COUNT);
                    map.put(ApiUtils.EMAIL, BaseActivity.EMAIL);
                    map.put(ApiUtils.ID, BaseActivity.ANDROID_ID);
                }
                result = post(map);
                // JsonUtils exposes the parsed code and message as static fields, so they are
                // copied right after this parse.
                new JsonUtils(result).getJson();
                json_code = JsonUtils.code;
                json_msg = JsonUtils.msg;
                if (json_code == 200) {

                    if (mode == 1) {

                        String error_log = "";
                        List<Item> list = new ArrayList<>();
                        try {
                            // The list arrives encrypted in msg and is decrypted, then parsed as a
                            // JSON array. A failure in either step leaves list as the empty list
                            // and sets error_log.
                            json_msg = new String(aes.decrypt(json_msg));
                            list = getList(json_msg);
                        } catch (Exception e) {
                            LogUtils.e(e);
                            error_log = getString(R.string.activity_engine_async_error);
                        }

                        // On an error, size becomes 0 and the loop below does nothing.
                        size = list.size();
                        // A list that could not be decrypted or read leaves the stored rules alone.
                        if (error_log.isEmpty())
                            db.delAll();
                        // Each row is inserted before its progress message is posted, so the shown
                        // position never runs ahead of the database.
                        for (int i=0; i< list.size(); i++) {
                            Message msg = new Message();
                            pos = i+1;
                            db.addData(list.get(i));
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }

                        // Only a successful sync refreshes the count. Its arg1 of 1 keeps auto
                        // mode from starting another sync.
                        if (error_log.isEmpty()) {
                            Message msg1 = new Message();
                            msg1.what = 2;
                            msg1.arg1 = 1;
                            handler.sendMessage(msg1);
                        }

                        // Posted last, after the rows and the count refresh. In auto mode it
                        // closes the activity.
                        Message msg3 = new Message();
                        msg3.what = 1;
                        msg3.obj = error_log.isEmpty() ? getString(R.string.activity_engine_success) : error_log;
                        handler.sendMessage(msg3);

                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        if (json_code == 200) {
                            // In count mode the message is the server's total, which becomes the
                            // denominator in the tip.
                            size = Integer.parseInt(json_msg);
                        }
                        handler.sendMessage(msg);
                    }

                    // Resets the stored "times" value after any 200 reply, in either mode.
                    sp.save("times",0);

                } else {

                    // For a non-200 reply, the server's message is shown as the snackbar text, and
                    // auto mode then closes.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = json_msg;
                    handler.sendMessage(msg);
                }
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object o) {
                // Hides the progress bar and clears asyncing so back and up navigation leave
                // directly again.
                status(false);
                asyncing = false;
                super.onExecuteSucceed(o);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                status(false);
                asyncing = false;
                // An exception from the background work is shown as a dialog containing its text.
                showErrorDialog(context, e.toString(), true);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    /**
     * Builds one Item per array element, in order. An empty array gives an empty list, and a
     * JSONException goes back to the caller, where the sync turns it into an error message.
     */
    public List<Item> getList(String s) throws JSONException {
        List<Item> list = new ArrayList<>();
        JSONArray array;
        array = new JSONArray(s);
        int size = array.length();
        for(int i=0; i<size; i++) {
            list.add(getItem(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Missing or null keys are skipped, so their fields keep Item's defaults. If getInt throws for
     * a non-numeric type, the error is logged and the item is returned with the fields set so far.
     */
    public Item getItem(JSONObject object) {
        Item item = new Item();
        try {
            if (!object.isNull("name"))
                item.setName(object.getString("name"));
            if (!object.isNull("packageName"))
                item.setPackageName(object.getString("packageName"));
            if (!object.isNull("path"))
                item.setPath(object.getString("path"));
            if (!object.isNull("inf"))
                item.setInf(object.getString("inf"));
            if (!object.isNull("type"))
                item.setType(object.getInt("type"));
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return item;
    }

    private void snackBar(String s) {
        snackBar(coordinator,s);
    }

    private void showExitDialog() {
        new AlertDialog.Builder(context).setMessage(R.string.activity_engine_confirm).setPositiveButton(OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton(CANCEL,null).show();
    }

    /**
     * INVISIBLE hides the bar but keeps its space in the layout.
     */
    private void status(boolean running) {
        progressBar.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While a task runs, back only shows a hint and stays on the screen.
        if (asyncing)
            snackBar(getString(R.string.activity_engine_snackbar_tip));
        else
            finish();
    }
}
