/*
 * Lets the user pick a folder and an app, add a name and a description, and post all of them to
 * the server. The same activity runs in two modes. In folder mode it lists the subfolders under
 * FileUtils.getRootDir(). A tap descends into a folder and back climbs to its parent. A long press
 * stores the folder in path and starts a second copy in app mode for a result. In app mode it
 * lists installed apps behind an "unknown" entry, and a tap returns the package as result 1, which
 * opens the details dialog, then a confirm dialog, then commit() on a background task.
 */
package com.telvevo.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.common.Keys;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.ApkUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;
import com.telvevo.app.utils.SortUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own search listener: typing filters the rows from list_bk, and submitting restores
 * them.
 */
public class SubmitActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * True while AnalyseSizeActivity waits for a rule it started here.
     */
    public static boolean submitting = false;
    private CoordinatorLayout coordinator;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Rows the adapter binds. It is replaced rather than edited, by getList, loadApps, search and
     * the two query callbacks.
     */
    private List<Item> list = new ArrayList<>();
    /**
     * Unfiltered rows of the current folder or app list, which search reads from. getList and
     * loadApps point both fields at the same list object.
     */
    private List<Item> list_bk = new ArrayList<>();
    /**
     * Set only in folder mode. It is stripped from list_path for the title and from path before
     * posting.
     */
    private String root_path = "";
    /**
     * Folder currently listed. It grows by one name per tap and becomes its parent on back.
     */
    private String list_path = "";
    /**
     * Shared by loadApps and commit; the handler dismisses whichever one is showing.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * True while the search box holds text; onBackPressed does nothing while it is set.
     */
    private boolean searching = false;
    /**
     * Read from the "appMode" extra in action(). It chooses app rows over folder rows for loading,
     * title, binding, search and back.
     */
    private boolean appMode = false;
    /**
     * Started with a "submitRule" folder; the server's answer goes back as result 6.
     */
    private boolean submitRule = false;
    /**
     * OK button of the last shown details dialog. It is null until dialog() first shows, which is
     * why the text watchers check it before calling checkData().
     */
    private Button dialog_ok;
    /**
     * Shared form state. path is set by a long press in folder mode or by "submitRule", pkg comes
     * back from the app chooser, name and inf are typed in the dialog, and all four are posted by
     * commit().
     */
    private String name = "", path = "", pkg = "", inf = "", result = "", json_msg = "";
    /**
     * Created in action(), before getList reads the one-time tip flag from it.
     */
    private SPUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        context = this;
        // Order matters here. action() must set appMode and sp before the list loads, and
        // recyclerView() must install the adapter before getList or loadApps reach
        // layoutAnimation(), which calls notifyDataSetChanged on it.
        init();
        action();
        appcompat();
        recyclerView();
        setStatusBar();
        if (!appMode) {
            getList(root_path);
        } else {
            loadApps();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.activity_commit_toolbar);
        coordinator = findViewById(R.id.activity_commit_coordinatorLayout);
        recyclerView = findViewById(R.id.activity_commit_recyclerView);
        emptyView = findViewById(R.id.activity_commit_empty_view);
    }

    private void action() {
        sp = new SPUtils(context);
        try {
            // An exception while reading "appMode" is only logged, and the activity stays in
            // folder mode.
            Intent intent = getIntent();
            if (intent.hasExtra("appMode")) {
                appMode = intent.getBooleanExtra("appMode", false);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (!appMode) {
            root_path = FileUtils.getRootDir();
            list_path = root_path;
            // Started by AnalyseSizeActivity with a folder: that folder is the path, and the app
            // chooser opens as on a long press.
            if (getIntent().hasExtra("submitRule")) {
                submitRule = true;
                path = getIntent().getStringExtra("submitRule");
                Intent intent = new Intent(context, SubmitActivity.class);
                intent.putExtra("appMode", true);
                // Request code 0 is never checked; onActivityResult looks only at result code 1.
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Rebuilds both lists from the folders under the argument. The title is set first from
     * list_path, not from the argument, so callers update list_path before calling.
     */
    private void getList(String path) {
        setAppTitle();
        List<String> file_list = FileUtils.getPathList(path, true);
        List<Item> file_list_temp = new ArrayList<>();
        // Each path becomes an Item with only its path set, which the folder binding and search
        // read.
        for (int i = 0; i < file_list.size(); i++) {
            Item bean = new Item();
            bean.setPath(file_list.get(i));
            file_list_temp.add(bean);
        }
        list = file_list_temp;
        list_bk = file_list_temp;
        layoutAnimation();
        empty();
        // The tip shows once: only while the flag is still at its default of true and the folder
        // has rows. After that the flag is saved as false.
        if (sp.getBoolean(Keys.submit_tip_list, true) && list.size() != 0) {
            new AlertDialog.Builder(context).setMessage(R.string.activity_submit_snack_bar_tip).setPositiveButton(OK, null).setCancelable(false).show();
            sp.save(Keys.submit_tip_list, false);
        }
    }

    private void appcompat() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpToolbar(this, toolbar, recyclerView);
    }

    private void recyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewAdapter());
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));
    }

    /**
     * In folder mode the title is list_path with root_path removed. For example, root
     * "/storage/emulated/0/" and list_path "/storage/emulated/0/DCIM" show "DCIM", while at the
     * root itself the whole root path is shown. App mode shows a fixed chooser title.
     */
    private void setAppTitle() {
        if (!appMode) {
            if (!list_path.equals(root_path)) {
                toolbar.setTitle(list_path.replace(root_path, ""));
            } else {
                toolbar.setTitle(root_path);
            }
        } else {
            toolbar.setTitle(R.string.activity_submit_title_choose);
        }
    }

    /**
     * Shows the empty view in place of the list whenever list has no rows.
     */
    private void empty() {
        boolean empty = (list.size() == 0);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void loadApps() {
        // The app list is fetched only while app_list is empty; later calls reuse it without a
        // progress dialog.
        if (app_list.size() == 0) {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.activity_submit_loading), true, false);
            new SingleAsyncTask<Void, String>() {
                @Override
                public String doInBackground() {
                    app_list = ApkUtils.getAppList(context.getPackageManager());
                    Item bean = new Item();
                    bean.setAppName(getString(R.string.activity_submit_unknown));
                    bean.setPackageName("null");
                    // Sorting happens before the unknown entry is inserted at index 0, so that
                    // entry stays first whatever its name. Its package is the string "null", for
                    // which the row hides the icon and the summary drops the package line.
                    new SortUtils().sortByAppName(app_list);
                    app_list.add(0, bean);
                    return null;
                }

                @Override
                public void onExecuteSucceed(String s) {
                    // Runs on the main thread. The empty message only makes the handler dismiss
                    // the progress dialog and reset the title.
                    list = app_list;
                    list_bk = app_list;
                    handler.sendMessage(new Message());
                    layoutAnimation();
                    super.onExecuteSucceed(s);
                }

                @Override
                public void onExecuteFailed(Exception e) {

                    super.onExecuteFailed(e);
                }
            }.executeSingle();
        } else {
            list = app_list;
            list_bk = app_list;
            layoutAnimation();
        }
    }

    /**
     * Every swap of list goes through here, because the adapter reads the field directly and sees
     * new rows only after notifyDataSetChanged. It also replays the slide-in animation.
     */
    private void layoutAnimation() {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_from_bottom));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Shows the name and description form. It is also reopened from the confirm dialog's edit
     * button.
     */
    private void dialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_submit, null);
        TextInputLayout textInputLayout1 = view.findViewById(R.id.dialog_submit_textInputLayout1);
        TextInputLayout textInputLayout2 = view.findViewById(R.id.dialog_submit_textInputLayout2);
        EditText editText1 = textInputLayout1.getEditText();
        EditText editText2 = textInputLayout2.getEditText();
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = editText1.getText().toString().trim();
                if (dialog_ok != null) {
                    checkData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inf = editText2.getText().toString().trim();
                if (dialog_ok != null) {
                    checkData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Refills the fields from name and inf when the form is reopened. This setText also fires
        // the watchers, which store the trimmed text back.
        editText1.setText(name);
        editText2.setText(inf);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The summary lists only the non-empty values, one per line, and drops the
                        // package line for the "null" placeholder.
                        StringBuilder stringBuilder = new StringBuilder();
                        if (!name.isEmpty()) {
                            stringBuilder.append(getString(R.string.activity_submit_des) + name);
                            stringBuilder.append("\n");
                        }
                        if (!inf.isEmpty()) {
                            stringBuilder.append(getString(R.string.activity_submit_des_inf) + inf);
                            stringBuilder.append("\n");
                        }
                        if (!pkg.isEmpty() && !pkg.equals("null")) {
                            stringBuilder.append(getString(R.string.activity_submit_des_pkg) + pkg);
                            stringBuilder.append("\n");
                        }
                        // Any exception from the app-name lookup is swallowed, and only that line
                        // is left out.
                        try {
                            String app_name = ApkUtils.getAppName(context, pkg);
                            if (app_name != null && !app_name.isEmpty()) {
                                stringBuilder.append(getString(R.string.activity_submit_des_name) + app_name);
                                stringBuilder.append("\n");
                            }
                        } catch (Exception ignored) {

                        }
                        if (!path.isEmpty()) {
                            stringBuilder.append(getString(R.string.activity_submit_des_path) + path);
                            stringBuilder.append("\n");
                        }
                        // OK posts the data. Edit returns to the form with the values kept in name
                        // and inf.
                        new AlertDialog.Builder(context)
                                .setMessage(stringBuilder)
                                .setPositiveButton(BaseActivity.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        commit();
                                    }
                                })
                                .setNegativeButton(R.string.string_edit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                })
                .setNegativeButton(CANCEL, null).setCancelable(false).show();
        // getButton is read after show(), since AlertDialog creates its buttons only when shown.
        // The first checkData() then disables OK until both fields hold text.
        dialog_ok = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        checkData();
    }

    private void checkData() {
        // Both values are trimmed, so a field holding only spaces keeps OK disabled.
        dialog_ok.setEnabled(!name.isEmpty() && !inf.isEmpty());
    }

    /**
     * Posts name, pkg, the relative path and inf on a background task. pkg can be the "null"
     * placeholder when the unknown row was chosen.
     */
    private void commit() {
        progressDialog = ProgressDialog.show(context, "", getString(R.string.activity_submit_submitting), true, false);
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                // Sends the path relative to root_path, e.g. root "/storage/emulated/0/" and path
                // "/storage/emulated/0/Foo" send "Foo", as the rules store it.
                String relative_path = path.replace(root_path, "");
                Map<String, String> map = new HashMap<>();
                map.put(ApiUtils.NAME, name);
                map.put(ApiUtils.PKG, pkg);
                map.put(ApiUtils.PATH, relative_path);
                map.put(ApiUtils.INF, inf);
                result = post(ApiUtils.API_DATA, map);
                // getJson() must run before JsonUtils.msg is read, since the message is taken from
                // that static field after parsing.
                new JsonUtils(result).getJson();
                json_msg = JsonUtils.msg;
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object o) {
                // The empty message dismisses the progress dialog; the server message then appears
                // in a snack bar.
                handler.sendMessage(new Message());
                snackBar(json_msg);
                if (submitRule) {
                    // Only a run started with "submitRule" reports back, as result 6 with the
                    // message under "mark_msg". The activity is not finished here.
                    setResult(6, new Intent().putExtra("mark_msg", json_msg));
                }
                super.onExecuteSucceed(o);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                Message message = new Message();
                // The code 500 tells the handler to show the exception text in an error dialog
                // after dismissing the progress dialog.
                message.what = 500;
                message.obj = e.toString();
                handler.sendMessage(message);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    /**
     * Created with the activity, so it runs on the main thread. Every message dismisses any
     * progress dialog and resets the title; only a message with code 500 adds the error dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (msg.what == 500) {
                showErrorDialog(context, (String) msg.obj);
            }
            setAppTitle();
        }
    };

    private void snackBar(String msg) {
        snackBar(coordinator, msg);
    }

    /**
     * Filters list_bk off the main thread with a case-insensitive substring match. Folder mode
     * matches on the folder name, so query "dc" keeps "/storage/emulated/0/DCIM". App mode matches
     * on the app name. An empty query keeps every row.
     */
    public void search(final String s) {
        LogUtils.i("list_bk size=" + list_bk.size());
        new SingleAsyncTask() {
            @Override
            protected Object doInBackground() {
                String query = s.toLowerCase();
                List<Item> list_search = new ArrayList<>();
                for (Item item : list_bk) {
                    if (!appMode) {
                        String name = new File(item.getPath()).getName().toLowerCase();
                        LogUtils.i("temp_name=" + name);
                        if (name.contains(query)) {
                            list_search.add(item);
                        }
                    } else {
                        String name = item.getAppName();
                        if (name.toLowerCase().contains(query)) {
                            list_search.add(item);
                        }
                    }
                }
                return list_search;
            }

            @Override
            protected void onExecuteSucceed(Object o) {
                // Assigned on the main thread, just before notifyDataSetChanged in
                // layoutAnimation().
                list = (List<Item>) o;
                empty();
                layoutAnimation();
                super.onExecuteSucceed(o);
            }
        }.executeSingle();
    }

    /**
     * Binds rows straight from the activity's list field, so its count and rows follow whatever
     * list currently points to.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
        /**
         * Item of the last bound row. Click handlers use values copied into final locals instead.
         */
        private Item item;

        public Object getItem(int position) {
            return list.get(position);
        }

        @NonNull
        @Override
        public RecyclerViewAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            item = (Item) getItem(position);
            holder.item_tip.setVisibility(View.GONE);
            holder.item_name.setTextColor(getResources().getColor(R.color.primaryText));
            if (!appMode) {
                holder.item_img.setBackgroundResource(R.drawable.ic_folder_black_dark_24dp);
                String data_path = list.get(position).getPath();
                // The folder row shows only the last path segment; a tap rebuilds the full path
                // from list_path and that name.
                final String data_name = new File(data_path).getName();
                if (data_path != null && data_path.length() != 0) {
                    holder.item_name.setText(data_name);
                }

                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A slash is added only when missing, so "/storage/emulated/0" and "DCIM"
                        // give "/storage/emulated/0/DCIM".
                        list_path = list_path.endsWith("/") ? list_path : (list_path + "/");
                        list_path = list_path + data_name;
                        getList(list_path);
                    }
                });
                // Long press selects this folder and opens the app chooser
                holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Stores the full absolute path of the row bound at this position;
                        // commit() later strips root_path from it.
                        path = list.get(position).getPath();
                        Intent intent = new Intent(context, SubmitActivity.class);
                        intent.putExtra("appMode", true);
                        startActivityForResult(intent, 0);
                        return false;
                    }
                });
            } else {
                final String data_name = item.getAppName();
                final String data_pkg = item.getPackageName();
                Bitmap data_icon = item.getIcon();
                if (data_icon != null) {
                    holder.item_img.setImageBitmap(data_icon);
                }
                if (data_pkg != null) {
                    // The placeholder row with package "null" keeps its space but hides the icon.
                    holder.item_img.setVisibility(data_pkg.equals("null") ? View.INVISIBLE : View.VISIBLE);
                }
                if (data_name != null) {
                    holder.item_name.setText(data_name);
                }
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the package in this chooser instance and returns it as result 1.
                        pkg = data_pkg;
                        finishWithResult();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private ImageView item_img;
            private TextView item_name, item_tip;
            private RelativeLayout item_layout;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                item_layout = itemView.findViewById(R.id.layout_item_relativeLayout);
                item_img = itemView.findViewById(R.id.layout_item_img);
                item_name = itemView.findViewById(R.id.layout_item_tip1);
                item_tip = itemView.findViewById(R.id.layout_item_tip2);
                // Rows in this screen never show a checkbox.
                itemView.findViewById(R.id.layout_item_checkBox).setVisibility(View.GONE);
            }
        }
    }

    private boolean searchView(Menu menu) {
        // Registers this activity as the listener of the toolbar search action.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    private void finishWithResult() {
        // Result code 1 is the only code onActivityResult reacts to, and the package travels under
        // "pkg".
        Intent intent = new Intent();
        intent.putExtra("pkg", pkg);
        setResult(1, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        searchView(menu);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing the flag lets back navigate again, although the search box text is not cleared
        // here.
        searching = false;
        // Submitting cancels the search and restores the full list.
        list = list_bk;
        empty();
        layoutAnimation();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // The filter finishes asynchronously, so its rows replace list after this method
            // returns. For an empty query, list is reset here at once.
            search(newText);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (newText.isEmpty()) {
            list = list_bk;
            searching = false;
        } else {
            searching = true;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1 from the chooser counts. An empty pkg, as returned when the chooser is
        // left with back, opens no dialog. Null data throws here, and the exception text goes to a
        // snack bar.
        if (resultCode == 1) {
            try {
                pkg = data.getStringExtra("pkg");
                if (pkg != null && !pkg.isEmpty()) {
                    dialog();
                }
            } catch (Exception e) {
                snackBar(e.toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while searching. In folder mode it moves to the parent of list_path,
        // which can climb above root_path, and the activity finishes only at the file system root,
        // where getParentFile() is null. In app mode it returns this instance's pkg, which stays
        // empty unless a row was tapped.
        if (!searching) {
            if (!appMode) {
                File file = new File(list_path).getParentFile();
                if (file != null) {
                    list_path = file.toString();
                    getList(list_path);
                } else {
                    finish();
                }
            } else {
                finishWithResult();
            }
        }
    }
}
