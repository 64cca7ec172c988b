/*
 * Scans for leftover directories listed in a local database, shows them as a checkable list with
 * their sizes, and deletes the rows the user checks. onCreate wires the views and starts scan(), a
 * background task that fills list and checkStates, then posts message 3 so the main-thread handler
 * reveals the list and totals the selection. The fab then runs clean(), which deletes each
 * checked entry off the UI thread and posts message 4 to record the freed size and close. The flag
 * handling is shared by all tasks: while it is true, back, up and the fab ask before leaving
 * instead of acting. list and checkStates must stay index-aligned, because every check lookup goes
 * by position.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.ApkUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;
import com.telvevo.app.utils.SizeUtils;
import com.telvevo.app.utils.SortUtils;
import com.telvevo.app.views.scanView.ScanView;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirtActivity extends BaseActivity {
    /**
     * Starts true, so the exit confirmation is shown even before scan() runs. scan, clean and
     * report set it while their background work runs and clear it when that work ends.
     */
    private boolean handling = true;
    /**
     * When true, scan() checks every row; it is read from the "all" preference in actions().
     */
    private boolean selectAll = false;
    /**
     * Rows shown by the adapter, in display order; a position here is also the key into
     * checkStates.
     */
    private List<Item> list = new ArrayList<>();
    /**
     * All candidate entries from db.getData(); scan() rewrites each path to root_path plus the
     * stored path, ending in "/".
     */
    private List<Item> db_list = new ArrayList<>();
    /**
     * Entries the user chose to ignore; a candidate whose rewritten path equals one of these paths
     * is skipped by scan().
     */
    private List<Item> db_ignore = new ArrayList<>();
    /**
     * Paths from FileUtils.getEmptyDir(); they are all represented by one summary row and deleted
     * together.
     */
    private List<String> empty_list = new ArrayList<>();

    private SPUtils sp;
    private String root_path = "";
    /**
     * Raw response of the report request, which JsonUtils parses into json_code and json_msg.
     */
    private String result = "";
    private String json_msg = "";
    /**
     * Total bytes of the checked rows, recomputed by countSize(); message 4 adds it to the stored
     * total.
     */
    private long size = 0;
    private int json_code = 0;
    private int report_id = 0;

    /**
     * Maps a list position to whether that row is checked. Lookups use valueAt(i), which indexes
     * by key order, so it matches position i while the keys follow the list: scan() builds them as
     * 0..n-1, and ignoring a row removes the entry at its index along with the row.
     */
    private SparseArray<Boolean> checkStates = new SparseArray<>();
    private DBHelper db;

    private ProgressDialog progressDialog;
    /**
     * The activity itself, kept so the anonymous listeners and tasks can pass it to dialogs and
     * utilities.
     */
    private Context context = this;

    private CoordinatorLayout coordinator;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private NestedScrollView nestedScrollView;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ScanView scanView;

    private RecyclerViewAdapter adapter;

    // what: 1 snackbar, 2 loading title, 3 scan finished, 4 cleaning finished, 5 report finished
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                snackBar((String) msg.obj);
            } else if (msg.what == 2) {
                setAppTitle((String) msg.obj);
                nestedScrollView.setNestedScrollingEnabled(false);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setAnimation(hide());
            } else if (msg.what == 3) {
                fab.setImageResource(R.drawable.ic_clear_all_white_24dp);
                countSize();
                status();
                // The list is shown and the adapter refreshed 300 ms later rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.setNestedScrollingEnabled(true);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAnimation(show());
                        adapter.notifyDataSetChanged();
                    }
                }, 300);
                // When nothing was found, sendMsg("") blanks the title and a non-cancelable dialog
                // leaves the user only the option to close the screen.
                if (size == 0 && list.size() == 0) {
                    sendMsg("");
                    new AlertDialog.Builder(context).setMessage(R.string.activity_dirt_too_clean).setPositiveButton(OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                        }
                    }).setCancelable(false).show();
                }
            } else if (msg.what == 4) {
                // size still holds the checked total computed before cleaning, so that total is
                // what gets added to the stored amount.
                sp.addSize(size);
                finishActivity();
            } else if (msg.what == 5) {
                // The dialog field is set by report(); the null check covers a message arriving
                // without one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                snackBar((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dirt);
        init();
        actions();
        appcompat();
        recyclerView();
        scan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dirt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_all) {
            selectAll();
        } else if (id == R.id.action_reverse) {
            reverse();
        } else if (id == R.id.action_reset) {
            resetAll();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        coordinator = findViewById(R.id.activity_dirt_layout);
        collapsingToolbarLayout = findViewById(R.id.activity_dirt_toolbar_layout);
        toolbar = findViewById(R.id.activity_dirt_toolbar);
        fab = findViewById(R.id.activity_dirt_fab);
        nestedScrollView = findViewById(R.id.activity_dirt_nestedScrollView);
        recyclerView = findViewById(R.id.activity_dirt_recyclerView);
        scanView = findViewById(R.id.activity_dirt_scanView);
    }

    private void actions() {
        setStatusBar();
        // The preferences and database helpers created here are used by scan(); root_path becomes
        // the prefix for every stored path.
        sp = new SPUtils(context);
        db = new DBHelper(context);
        scanView.play();
        root_path = FileUtils.getRootDir();
        selectAll = sp.getBoolean("all", false);
        // While work is running, the fab asks before leaving; otherwise it cleans only when at
        // least one row is checked.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handling) {
                    showExitDialog();
                } else {
                    if (checked()) {
                        clean();
                    }
                }
            }
        });
    }

    private void appcompat() {
        setUpToolbar(this, toolbar);
        setAppTitle(str(context, R.string.activity_dirt_load));
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimaryDark));
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up behaves like back: it asks for confirmation only while handling is true.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handling) {
                    showExitDialog();
                } else {
                    finishActivity();
                }
            }
        });
        // Tapping the toolbar stops any fling and scrolls the content back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestedScrollView.fling(0);
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    private void setAppTitle(String content) {
        collapsingToolbarLayout.setTitle(content);
    }

    public void recyclerView() {
        // Nested scrolling starts off and is turned on by message 3. The context menu is
        // registered so a long press on a row opens the menu built by RecyclerViewHolder.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        registerForContextMenu(recyclerView);
    }

    private void scan() {
        handling = true;
        nestedScrollView.setNestedScrollingEnabled(false);
        // All database, file and shell work runs in doInBackground; views change only through
        // messages to handler.
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                sendMsg(getResources().getString(R.string.activity_dirt_load));
                db_list = db.getData();
                db_ignore = db.getIgnoreData();
                LogUtils.i("db size=" + db_list.size());
                LogUtils.i("db_ignore size=" + db_ignore.size());
                SparseArray<Boolean> array = new SparseArray<>();
                LogUtils.i("handled db size=" + db_list.size());
                // The list is emptied first, so a repeated scan cannot keep stale rows.
                if (list.size() != 0) {
                    list.clear();
                }
                sendMsg(str(context, R.string.activity_dirt_title));
                for(int i = 0; i < db_list.size(); i++){
                    // In that mode, with root available, each entry whose stored path starts with
                    // /data/ is listed via ls. Non-empty output adds a new Item copying type, name
                    // and path, plus the app name and icon; its size and package name are not set.
                    if(PLUS){
                        if(sp.getBoolean("advance", false) && Shell.SU.available()){
                            if(db_list.get(i).getPath().startsWith("/data/") && Shell.SU.available()){
                                List<String> list_app = Shell.SU.run(new String[] {"ls -l " + shellQuote(db_list.get(i).getPath())});
                                if(list_app.size() != 0){
                                    String pkg = db_list.get(i).getPackageName();
                                    String defaultApp = ApkUtils.getAppName(context, pkg);
                                    Bitmap app_icon = ApkUtils.getIcon(context, pkg);
                                    Item item = new Item();
                                    item.setType(db_list.get(i).getType());
                                    item.setName(db_list.get(i).getName());
                                    item.setPath(db_list.get(i).getPath());
                                    item.setAppName(defaultApp);
                                    item.setIcon(app_icon);
                                    list.add(item);
                                }
                            }
                        }
                    }
                    // For a stored path tencent/cache, the checked path becomes root_path +
                    // "tencent/cache/". The trailing "/" makes the equality test against ignored
                    // paths work, because ignored items are saved with this same rewritten form.
                    String path = root_path + db_list.get(i).getPath();
                    if (!path.endsWith("/")) {
                        path = path + "/";
                    }
                    // The entry is changed in place, so a row added to list carries the absolute
                    // path that deletion and ignoring use later.
                    db_list.get(i).setPath(path);
                    boolean handled = true;
                    for (int i1 = 0; i1 < db_ignore.size(); i1++) {
                        if (db_ignore.get(i1).getPath().equals(path)) {
                            handled = false;
                            break;
                        }
                    }
                    if (FileUtils.isDirExists(path) && handled) {
                        // getPath() now returns the rewritten path, since setPath ran above, so
                        // the /data/ test applies to root_path plus the stored path.
                        if(!db_list.get(i).getPath().startsWith("/data/")){
                            String pkg = db_list.get(i).getPackageName();
                            long size = SizeUtils.getDirSize(new File(path));
                            String defaultApp = ApkUtils.getAppName(context, pkg);
                            Bitmap app_icon = ApkUtils.getIcon(context, pkg);
                            db_list.get(i).setSize(size);
                            db_list.get(i).setAppName(defaultApp);
                            db_list.get(i).setIcon(app_icon);
                            LogUtils.i("size=" + size);
                            LogUtils.i("id=" + db_list.get(i).getId() + ", exists");
                            // Rows are inserted at the front, so later database entries appear
                            // above earlier ones unless the sort below reorders them.
                            list.add(0, db_list.get(i));
                        }
                    }
                }

                if(PLUS){
                    // The sort preference defaults to true.
                    if(sp.getBoolean("sort",true)){
                        new SortUtils().sortByName(list);
                    }
                }

                if(PLUS){
                    // The summary row has no path; its empty text, such as "×3" for three
                    // directories, marks it. It is added after sorting so it stays at position 0.
                    if (sp.getBoolean("empty", false)) {
                        empty_list = FileUtils.getEmptyDir();
                        if (empty_list.size() != 0) {
                            Item item = new Item();
                            item.setEmpty("×" + empty_list.size());
                            list.add(0, item);
                        }
                    }
                }

                // Without select-all, a row starts checked if its type is 1 or 3, or if it is the
                // empty-dir row; for example, type 2 and type 4 rows start unchecked. The keys are
                // put as 0..n-1 in order, which valueAt depends on.
                for (int i = 0; i < list.size(); i++) {
                    if (selectAll) {
                        array.put(i, true);
                    } else {
                        array.put(i, list.get(i).getType() == 1 || list.get(i).getType() == 3 || !list.get(i).getEmpty().isEmpty());
                    }
                }
                // The map is built locally and assigned in one step once every row has a state.
                checkStates = array;
                // This is cleared before message 3 is posted, so status() in the handler sees
                // false and hides the scan view.
                handling = false;
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object obj) {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                super.onExecuteSucceed(obj);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                // On failure an error dialog is shown; handling stays true because the assignment
                // above is never reached.
                showErrorDialog(context, e.toString(), true);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    private void clean() {
        // Setting handling before status() keeps the scan view visible and makes back ask for
        // confirmation during deletion.
        handling = true;
        status();
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                sendMsg(getString(R.string.activity_dirt_handling));
                for (int i = 0; i < list.size(); i++) {
                    String path = list.get(i).getPath();
                    // The value at index i pairs with list position i.
                    boolean isChecked = checkStates.valueAt(i);
                    if (isChecked) {
                        // A non-empty empty text marks the summary row, whose branch deletes every
                        // path in empty_list.
                        if(list.get(i).getEmpty().isEmpty()){
                            // A type 4 row without root falls through to the else branch and is
                            // deleted with FileUtils.delete.
                            if(list.get(i).getType() == 4 && Shell.SU.available()){
                                String pkgPath = list.get(i).getPath();
                                // For a path like /data/data/x/cache/, getPath() returns
                                // /data/data/x/cache, so the echo and chmod commands put the
                                // placeholder file at the removed path.
                                String file = new File(pkgPath).getPath();
                                List<String> out = Shell.SU.run(new String[] {
                                        "rm -rf " + shellQuote(pkgPath),
                                        "echo \"\" > " + shellQuote(file),
                                        "chmod 0 " + shellQuote(file)
                                } );
                                if (out.size() == 0) {
                                    LogUtils.e("sh error:no result");
                                }
                            }else{
                                if (list.get(i).getType() == 1) {
                                    // The undo record is stored before the files are deleted.
                                    db.addUndo(list.get(i));
                                }
                                boolean delete = FileUtils.delete(path);
                                if (!delete) {
                                    LogUtils.e("delete file error:" + path);
                                }
                                if (list.get(i).getType() == 1) {
                                    // After deletion, type 1 paths get preventDir(); any failure
                                    // here or in the delete is only logged, and the loop moves on.
                                    boolean preventDir = FileUtils.preventDir(path);
                                    if (!preventDir) {
                                        LogUtils.e("prevent Dir error:" + path);
                                    }
                                }
                            }
                        }else{
                            for (int i1 = 0; i1 < empty_list.size(); i1++) {
                                boolean delete = FileUtils.delete(empty_list.get(i1));
                                if (!delete) {
                                    LogUtils.e("delete file error:" + empty_list.get(i1));
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object obj) {
                // On success the scan view is hidden before message 4 closes the screen. On
                // failure it is hidden too and an error dialog closes the screen.
                handling = false;
                status();
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                super.onExecuteSucceed(obj);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                handling = false;
                status();
                showErrorDialog(context, e.toString(), true);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    /**
     * Sends the stored path of the entry whose id equals report_id, taken from a fresh
     * db.getData() and therefore not rewritten, to ApiUtils.API_DATA under the key
     * ApiUtils.REPORT. If no id matches, no request is made, and the earlier result (initially "")
     * is parsed instead.
     */
    private void report() {
        handling = true;
        // The indeterminate, non-cancelable dialog is kept in the field so message 5 can dismiss
        // it.
        this.progressDialog = ProgressDialog.show(context, "", getString(R.string.activity_dirt_submitting), true, false);
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                Map<String, String> data = new HashMap<>();
                List<Item> report_list = db.getData();
                for (int i = 0; i < report_list.size(); i++) {
                    if (report_list.get(i).getId() == report_id) {
                        data.put(ApiUtils.REPORT, report_list.get(i).getPath());
                        result = post(ApiUtils.API_DATA, data);
                        break;
                    }
                }
                // JsonUtils exposes the parsed code and message through static fields once
                // getJson() has run.
                new JsonUtils(result).getJson();
                json_code = JsonUtils.code;
                json_msg = JsonUtils.msg;
                handling = false;
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object obj) {
                Message msg = new Message();
                msg.what = 5;
                msg.obj = json_msg;
                handler.sendMessage(msg);
                super.onExecuteSucceed(obj);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                showErrorDialog(context, e.toString(), true);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    /**
     * Wraps the argument in single quotes and turns each embedded ' into '\'' (close quote,
     * escaped quote, reopen). For example, it's becomes 'it'\''s', which the shell reads as one
     * literal word.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Always posts code 2, so each call both sets the title text and hides the list.
     */
    private void sendMsg(String msgString) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = msgString;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // index holds the position recorded by the row's long-click listener just before the menu
        // opened.
        switch (item.getItemId()) {
            case R.id.item_dirt_ignore:
                // After 450 ms the row is stored in the ignore table with its rewritten path, then
                // removed from list and checkStates, and the size title is recomputed. Any
                // exception is logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapter.notifyItemRangeChanged(index, list.size());
                            adapter.notifyItemRemoved(index);
                            db.addIgnore(list.get(index));
                            if(list.size() != 0){
                                list.remove(index);
                                checkStates.removeAt(index);
                            }
                            countSize();
                        } catch (Exception ex) {
                            LogUtils.e(ex);
                        }
                    }
                }, 450);
                break;
            case R.id.item_dirt_report:
                report_id = list.get(index).getId();
                report();
                break;
            case R.id.item_dirt_inf:
                // The risk label comes from the type: 1 normal, 2 warning, 3 app bin, 4 data, and
                // unknown for 0 or any other value.
                Item item_inf = list.get(index);
                String risk;
                String name_string = item_inf.getAppName();
                String pkg_string = item_inf.getPackageName();
                String des_string = item_inf.getName();
                String inf_string = item_inf.getInf();
                String path_string = item_inf.getPath();
                boolean regular_row = item_inf.getEmpty().isEmpty();
                int type = item_inf.getType();
                if (type == 1) {
                    risk = getString(R.string.activity_dirt_type_normal);
                } else if (type == 2) {
                    risk = getString(R.string.activity_dirt_type_warning);
                } else if (type == 0) {
                    risk = getResources().getString(R.string.activity_dirt_type_unknown);
                } else if(type == 3 ){
                    risk = getString(R.string.activity_dirt_app_bin);
                } else if(type == 4) {
                    risk = getString(R.string.activity_dirt_type_data);
                } else {
                    risk = getString(R.string.activity_dirt_type_unknown);
                }
                StringBuilder inf = new StringBuilder();
                if (name_string != null && !name_string.isEmpty()) {
                    inf.append(getString(R.string.activity_dirt_des_name) + item_inf.getAppName());
                    inf.append("\n");
                }
                // The package line is also skipped when the value is the literal text "null".
                if (pkg_string != null && !pkg_string.isEmpty() && !pkg_string.equals("null")) {
                    inf.append(getString(R.string.activity_dirt_des_pkg) + item_inf.getPackageName());
                    inf.append("\n");
                }
                if (des_string != null && !des_string.isEmpty()) {
                    inf.append(getString(R.string.activity_dirt_des_des) + des_string);
                    inf.append("\n");
                }
                if (inf_string != null && !inf_string.isEmpty()) {
                    inf.append(getString(R.string.activity_dirt_des_inf) + inf_string);
                    inf.append("\n");
                }
                if (path_string != null && !path_string.isEmpty()) {
                    inf.append(getString(R.string.activity_dirt_des_path) + path_string);
                    inf.append("\n");
                }
                if (regular_row) {
                    inf.append(getString(R.string.activity_dirt_des_affect) + risk);
                    inf.append("\n");
                }
                if (regular_row) {
                    inf.append(getString(R.string.activity_dirt_des_size) + SizeUtils.getFormatSize(item_inf.getSize()));
                }
                // For the empty-dir row, the affect and size lines are left out; each path in
                // empty_list is listed instead, separated by blank lines.
                if (!regular_row) {
                    for (int i = 0; i < empty_list.size(); i++) {
                        inf.append(getString(R.string.activity_dirt_des_path) + empty_list.get(i));
                        if (i != empty_list.size() - 1) {
                            inf.append("\n\n");
                        }
                    }
                }
                new AlertDialog.Builder(context).setMessage(inf).setPositiveButton(OK, null).show();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads the activity's list and checkStates directly, so any change to them shows after a
     * notify call.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
        /**
         * Highest position animated so far; rows slide in only the first time a larger position is
         * bound. It starts at -1 so that position 0 animates.
         */
        private int lastPosition = -1;
        private Item item = null;

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                viewToAnimate.startAnimation(AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in));
                lastPosition = position;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Clearing on detach stops an animation from staying on a view that is later reused
            // for another row.
            holder.item_layout.clearAnimation();
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            setAnimation(holder.item_layout, position);
            item = (Item) getItem(position);
            String name = item.getName();
            Bitmap icon = item.getIcon();
            // The empty-dir row shows a fixed label and its "×N" count; other rows show their
            // name, or "Unknown", and a size text built from size and type.
            if (!item.getEmpty().isEmpty()) {
                holder.item_name.setText(str(context, R.string.activity_dirt_empty_dir));
            } else {
                holder.item_name.setText(name == null ? "Unknown" : name);
            }
            if (!item.getEmpty().isEmpty()) {
                setText(holder.item_size, item.getEmpty());
            } else {
                setTextType(holder.item_size, item.getSize(), item.getType());
            }
            if (icon != null) {
                holder.item_img.setVisibility(View.VISIBLE);
                holder.item_img.setImageBitmap(icon);
            } else {
                holder.item_img.setVisibility(View.INVISIBLE);
            }
            // A row with no check state for its position returns here, before its checkbox is set
            // and before any listener is attached.
            if(checkStates.size() == 0 || checkStates.valueAt(position) == null) return;
            // A recycled holder still carries the listener of its old position; it is removed so
            // that setting the checkbox writes to no other row.
            holder.item_checkBox.setOnCheckedChangeListener(null);
            holder.item_checkBox.setChecked(checkStates.valueAt(position));
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row stores the opposite of the checkbox state first, then sets
                    // the checkbox from the map and updates the size title.
                    checkStates.setValueAt(position, !holder.item_checkBox.isChecked());
                    holder.item_checkBox.setChecked(checkStates.valueAt(position));
                    LogUtils.i(position + "changed, value=" + checkStates.valueAt(position));
                    countSize();
                }
            });
            holder.item_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkStates.setValueAt(position, isChecked);
                    LogUtils.i(position + "changed, value=" + checkStates.valueAt(position));
                    countSize();
                }
            });
            // Records the position for the context menu and returns false, so the long press is
            // not consumed and the registered context menu still opens.
            holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    index = position;
                    return false;
                }
            });
        }

        /**
         * Each row view is its own context-menu listener; the menu relies on index, which the
         * long-click listener has already set.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            private RelativeLayout item_layout;
            private TextView item_name, item_size;
            private CheckBox item_checkBox;
            private ImageView item_img;

            public RecyclerViewHolder(View v) {
                super(v);
                item_layout = v.findViewById(R.id.layout_item_relativeLayout);
                item_img = v.findViewById(R.id.layout_item_img);
                item_name = v.findViewById(R.id.layout_item_tip1);
                item_size = v.findViewById(R.id.layout_item_tip2);
                item_checkBox = v.findViewById(R.id.layout_item_checkBox);
                v.setOnCreateContextMenuListener(this);
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                getMenuInflater().inflate(R.menu.context_dirt, menu);
                // Ignore and report are hidden for the empty-dir summary row.
                menu.findItem(R.id.item_dirt_ignore).setVisible(list.get(index).getEmpty().isEmpty());
                menu.findItem(R.id.item_dirt_report).setVisible(list.get(index).getEmpty().isEmpty());
            }
        }
    }

    /**
     * Position of the last long-pressed row, shared by the long-click listener,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int index = 0;

    /**
     * Sums getSize() over the checked rows and shows the total as the title; for example, checked
     * rows of 1024 and 2048 bytes give 3072. If an exception occurs, it is logged and the partial
     * sum is still shown.
     */
    private void countSize() {
        size = 0;
        try {
            if (checkStates != null && checkStates.size() > 0) {
                for (int i = 0; i < checkStates.size(); i++) {
                    if (checkStates.valueAt(i)) {
                        size += list.get(i).getSize();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        setAppTitle(SizeUtils.getFormatSize(size));
    }

    /**
     * Guard for the fab: returns true when any row is checked, and otherwise shows a snackbar
     * asking the user to choose.
     */
    public boolean checked() {
        boolean checked = false;
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.valueAt(i)) {
                checked = true;
                break;
            }
        }
        if (!checked) {
            snackBar(getString(R.string.activity_dirt_snackebar_choose));
        }
        return checked;
    }

    /**
     * setValueAt needs an existing index, so any exception it throws is shown as an error dialog;
     * the list and the title are refreshed either way.
     */
    private void selectAll() {
        try {
            for (int i = 0; i < list.size(); i++) {
                checkStates.setValueAt(i, true);
            }
        } catch (Exception ex) {
            showErrorDialog(context, ex.toString());
        }
        adapter.notifyDataSetChanged();
        countSize();
    }

    /**
     * Flips every row's state in place and then refreshes the list and the title.
     */
    private void reverse() {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (checkStates.valueAt(i)) {
                    checkStates.setValueAt(i, false);
                } else {
                    checkStates.setValueAt(i, true);
                }
            }
        } catch (Exception ex) {
            showErrorDialog(context, ex.toString());
        }
        adapter.notifyDataSetChanged();
        countSize();
    }

    /**
     * Unchecks every row; unlike the two methods above, it has no exception handling.
     */
    private void resetAll() {
        for (int i = 0; i < list.size(); i++) {
            checkStates.setValueAt(i, false);
        }
        adapter.notifyDataSetChanged();
        countSize();
    }

    /**
     * The scan view is visible while handling is true; otherwise it is hidden with the hide
     * animation.
     */
    private void status() {
        scanView.setVisibility(handling ? View.VISIBLE : View.INVISIBLE);
        if (!handling) {
            scanView.setAnimation(hide());
        }
    }

    private void snackBar(String msg) {
        snackBar(coordinator, msg);
    }

    private void showExitDialog() {
        // Confirming closes the screen; cancel only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(R.string.activity_dirt_confirm).setPositiveButton(OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        }).setNegativeButton(CANCEL, null).show();
    }

    private void finishActivity() {
        // Every exit path returns result code 2 with an empty intent, whether or not anything was
        // cleaned.
        setResult(2, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the up button: confirmation while work is running, an immediate close otherwise.
        if (handling) {
            showExitDialog();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }
}
