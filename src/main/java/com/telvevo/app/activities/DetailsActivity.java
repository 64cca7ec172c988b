/*
 * Shows details for one scanned directory, or for the list of empty directories copied from
 * MainActivity, and lets the user report an entry to a server. onCreate reads the intent extras
 * and wires the views. addData then builds list_all on a background task, and its success callback
 * copies the first page into list, which is all the adapter shows. Scrolling the NestedScrollView
 * to the bottom appends further pages. Tapping a row opens report_dialog, whose OK runs report in
 * the background; the handler then shows the server message on the main thread. exit hands the
 * ignore flag back to the caller through setResult.
 */
package com.telvevo.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.common.Keys;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.DetailsItem;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.JsonUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SPUtils;
import com.telvevo.app.utils.SizeUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is held in fields shared by the UI callbacks, the two background tasks and the
 * handler, so values such as contact, content, json_msg and list_all carry between calls.
 */
public class DetailsActivity extends BaseActivity {
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CoordinatorLayout container;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerViewAdapter adapter;
    private NestedScrollView nestedScrollView;
    private Context context = this;
    /**
     * list is the page currently shown and grows by pages; list_all is the full set built in
     * addData, and the adapter reads only list.
     */
    private List<DetailsItem> list = new ArrayList<>();
    private List<DetailsItem> list_all = new ArrayList<>();
    /**
     * Filled from MainActivity.empty_list on each addData run; its size also goes into the toolbar
     * title in empty-directory mode.
     */
    private List<String> empty_list = new ArrayList<>();
    private DBHelper db;
    private SPUtils spUtils;
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread in report and read by the handler to build the snackbar
     * text.
     */
    private String json_msg = "";
    private String result = "";
    private String app_title = "";
    private String data_path = "";
    private String data_des = "";
    private String data_pkg = "";
    private String contact = "";
    private String content = "";
    /**
     * Codes 0 to 3 choose the class label in addData; any other value keeps the unknown label.
     */
    private int data_type = 0;
    private int id = 0;
    private boolean isEmptyDir = false;
    /**
     * Set to true only by the FAB click, and sent back to the caller by exit.
     */
    private boolean ignore = false;
    /**
     * Stays null until report_dialog has shown its dialog, which is why the text watchers check it
     * before calling checkData.
     */
    private Button dialog_ok;
    /**
     * Handles both outcomes of report on the thread that created the activity: it always shows
     * json_msg and closes the progress dialog. Only the failure path adds an error dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            snackBar(json_msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // 500 is the code onExecuteFailed sets, and msg.obj then holds the exception text.
            if (msg.what == 500) {
                showErrorDialog(context, (String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        init();
        actions();
        appcompat();
        recyclerView();
        setStatusBar();
        addData();
        showcase();
    }

    private void init() {
        toolbar = findViewById(R.id.activity_details_toolbar);
        collapsingToolbarLayout = findViewById(R.id.activity_details_collapsing_toolbar);
        container = findViewById(R.id.activity_details_coordinatorLayout);
        nestedScrollView = findViewById(R.id.activity_details_nestedScrollView);
        fab = findViewById(R.id.activity_details_fab);
        recyclerView = findViewById(R.id.activity_details_recyclerView);
    }

    private void actions() {
        // Each extra is read only when present, so missing ones keep their defaults of "", 0 or
        // false. Any exception is logged, and the rest of the setup below still runs.
        try {
            Intent intent = getIntent();
            if (intent.hasExtra(Keys.title)) {
                app_title = intent.getStringExtra(Keys.title);
            }
            if (intent.hasExtra(Keys.isEmptyDir)) {
                isEmptyDir = intent.getBooleanExtra(Keys.isEmptyDir, false);
            }
            if (intent.hasExtra(Keys.path)) {
                data_path = intent.getStringExtra(Keys.path);
            }
            if (intent.hasExtra(Keys.des)) {
                data_des = intent.getStringExtra(Keys.des);
            }
            if (intent.hasExtra(Keys.path)) {
                data_path = intent.getStringExtra(Keys.path);
            }
            if (intent.hasExtra(Keys.pkg)) {
                data_pkg = intent.getStringExtra(Keys.pkg);
            }
            if (intent.hasExtra(Keys.type)) {
                data_type = intent.getIntExtra(Keys.type, 0);
            }
            if (intent.hasExtra(Keys.id)) {
                id = intent.getIntExtra(Keys.id, 0);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // There is nothing to ignore for the empty-directory list, nor when the caller asks for
        // no ignore (IgnoreHidden), so the FAB is hidden.
        if (isEmptyDir || getIntent().getBooleanExtra("IgnoreHidden", false)) {
            fab.setVisibility(View.GONE);
        }
        LogUtils.i("init db");
        db = new DBHelper(context);
        spUtils = new SPUtils(context);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll position exactly equals the content height minus the
                // viewport height. For example, with content 3000 px tall and a viewport of 1200
                // px, it fires at scrollY 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (list.size() != list_all.size()) { //避免循环
                        loadMore();
                    }
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this path returns ignore as true; leaving by the back key or the up arrow
                // returns false.
                ignore = true;
                exit();
            }
        });
    }

    private void appcompat() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        // Tapping the toolbar itself scrolls the page back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    private void showcase() {
        // The tour runs until Keys.showcase_ignore is saved as true, or on every visit when debug
        // is set. The flag is saved only when the second target is clicked, and that target
        // appears only outside empty-directory mode.
        if (!spUtils.getBoolean(Keys.showcase_ignore, false) || debug) {
            TapTargetView.showFor((Activity) context,
                    TapTarget.forView(findViewById(R.id.activity_details_fab),
                            str(context, R.string.activity_details_showcase_ignore_title),
                            str(context, R.string.activity_details_showcase_ignore_des)).
                            icon(getDrawable(R.drawable.ic_visibility_off_blue_24dp)), new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            if (!isEmptyDir) {
                                TapTargetView.showFor((Activity) context,
                                        TapTarget.forView(findViewById(R.id.activity_details_recyclerView),
                                                str(context, R.string.activity_details_showcase_report_title),
                                                str(context, R.string.activity_details_showcase_report_des)), new TapTargetView.Listener() {
                                            @Override
                                            public void onTargetClick(TapTargetView view) {
                                                spUtils.save(Keys.showcase_ignore, true);
                                                super.onTargetClick(view);
                                            }
                                        });
                            }
                            super.onTargetClick(view);
                        }
                    });
        }
    }

    private void recyclerView() {
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));
    }

    /**
     * Builds list_all off the main thread; onExecuteSucceed then puts the first page into list,
     * refreshes the adapter and sets the title.
     */
    private void addData() {
        new SingleAsyncTask() {

            @Override
            protected Object doInBackground() {
                empty_list.clear();
                empty_list.addAll(MainActivity.empty_list);
                List<DetailsItem> data_list = new ArrayList<>();
                LogUtils.i("empty_list.size() = " + empty_list.size());
                if (isEmptyDir) {
                    LogUtils.i("isEmptyDir->size = " + empty_list.size());
                    for (int i = 0; i < empty_list.size(); i++) {
                        DetailsItem item = new DetailsItem();
                        item.setType(DetailsItem.PATH);
                        item.setName(str(context, R.string.activity_details_dir));
                        item.setDes(empty_list.get(i));
                        data_list.add(item);
                        LogUtils.i("for->index = " + i);
                    }
                } else {
                    // Maps data_type to its label: 1 is normal, 2 is warning, 0 is unknown and 3
                    // is the app's own directory.
                    String data_class = getString(R.string.activity_details_type_unknown);//type: 0:未知 1:正常目录 2:不正常目录 3:App内部目录
                    if (data_type == 1) {
                        data_class = getString(R.string.activity_details_type_normal);
                    } else if (data_type == 2) {
                        data_class = getString(R.string.activity_details_type_warning);
                    } else if (data_type == 0) {
                        data_class = getResources().getString(R.string.activity_details_type_unknown);
                    } else if (data_type == 3) {
                        data_class = getString(R.string.activity_details_app_bin);
                    }
                    DetailsItem item1 = new DetailsItem();
                    item1.setType(DetailsItem.LABEL);
                    item1.setName(str(context, R.string.activity_details_class));
                    item1.setDes(data_class);
                    data_list.add(item1);
                    DetailsItem item2 = new DetailsItem();
                    item2.setType(DetailsItem.TIME);
                    item2.setName(str(context, R.string.activity_details_last_modified));
                    item2.setDes(FileUtils.getLastModified(new File(data_path)));
                    data_list.add(item2);
                    DetailsItem item5 = new DetailsItem();
                    item5.setType(DetailsItem.SIZE);
                    item5.setName(str(context, R.string.activity_details_size));
                    // The size is computed by walking data_path here, so a large directory only
                    // delays this background step.
                    item5.setDes(SizeUtils.getFormatSize(SizeUtils.getDirSize(new File(data_path))));
                    data_list.add(item5);
                    DetailsItem item3 = new DetailsItem();
                    item3.setType(DetailsItem.PATH);
                    item3.setName(str(context, R.string.activity_details_dir));
                    item3.setDes(data_path);
                    data_list.add(item3);
                    DetailsItem item4 = new DetailsItem();
                    item4.setType(DetailsItem.DES);
                    item4.setName(str(context, R.string.activity_details_des));
                    item4.setDes(data_des);
                    data_list.add(item4);
                    DetailsItem item6 = new DetailsItem();
                    item6.setType(DetailsItem.PKG);
                    item6.setName(str(context, R.string.activity_details_pkg));
                    item6.setDes(data_pkg);
                    data_list.add(item6);
                }
                // list_all is replaced as a whole once it is complete, so the scroll check never
                // compares against a half-built list.
                list_all = data_list;
                LogUtils.i("list_all.size() = " + list_all.size());
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object result) {
                // First page is at most 10 items, put in on the main thread. For example, 23 items
                // puts 10 in list now, and loadMore() adds 10 and then 3.
                if (list_all.size() >= 10) {
                    for (int i = 0; i < 10; i++) {
                        list.add(list_all.get(i));
                    }
                } else {
                    list.addAll(list_all);
                }
                layoutAnimation();
                // In empty-directory mode the title is the empty-directory label followed by the
                // count, such as "(5)" for five entries; otherwise it is the title passed in the
                // intent.
                collapsingToolbarLayout.setTitle(isEmptyDir ? str(context, R.string.activity_main_empty_dir) + "(" + empty_list.size() + ")" : app_title);
                super.onExecuteSucceed(result);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                // Failure is only logged, so list stays empty and the title is left unset.
                LogUtils.e("onExecuteFailed" + e);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    private void layoutAnimation() {
        // Reloads the layout animation before notifying, so that the rows animate in again after
        // the data change.
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void snackBar(String message) {
        snackBar(container, message);
    }

    private void report_dialog() {
        // contact and content are fields, not locals, so text typed in an earlier dialog outlives
        // it. Each watcher copies the trimmed text into its field and re-checks the OK button.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_submit, null);
        TextView tip = v.findViewById(R.id.dialog_submit_tip);
        TextInputLayout textInputLayout1 = v.findViewById(R.id.dialog_submit_textInputLayout1);
        TextInputLayout textInputLayout2 = v.findViewById(R.id.dialog_submit_textInputLayout2);
        EditText contact_edit = textInputLayout1.getEditText();
        EditText content_edit = textInputLayout2.getEditText();
        tip.setText(str(context, R.string.activity_details_tip_title));
        contact_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact = contact_edit.getText().toString().trim();
                if (dialog_ok != null) {
                    checkData(); //AlertDialog会NullPointerException
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = content_edit.getText().toString().trim();
                if (dialog_ok != null) {
                    checkData();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contact_edit.setText(contact); //初始化Text 恢复
        content_edit.setText(content);
        textInputLayout1.setHint(str(context, R.string.activity_details_contact));
        textInputLayout2.setHint(str(context, R.string.activity_details_content));
        //设置AlertDialog
        AlertDialog dialog = new AlertDialog.Builder(context).setView(v)
                .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report();
                    }
                })
                .setNegativeButton(CANCEL, null)
                .setCancelable(false)
                .show();

        // The positive button exists only after show(), so it is fetched here and checkData sets
        // its starting state.
        dialog_ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        checkData();
    }

    private void report() {
        // The progress dialog is indeterminate and cannot be cancelled; the handler is the only
        // place that dismisses it.
        progressDialog = ProgressDialog.show(context, "", getString(R.string.activity_submit_submitting), true, false);
        new SingleAsyncTask() {

            @Override
            protected Object doInBackground() {
                // Finds the database entry whose id matches the intent id and posts its path, the
                // contact if given, and the content, stopping at the first match. If no entry
                // matches, nothing is posted and result keeps its previous value, which starts as
                // "".
                Map<String, String> params = new HashMap<>();
                List<Item> item_list = db.getData();
                for (int i = 0; i < item_list.size(); i++) {
                    if (item_list.get(i).getId() == id) {
                        params.put(ApiUtils.REPORT, item_list.get(i).getPath());
                        if (!contact.isEmpty()) {
                            params.put(ApiUtils.CONTACT, contact);
                        }
                        params.put(ApiUtils.CONTENT, content);
                        result = post(ApiUtils.API_DATA, params);
                        break;
                    }
                }
                // JsonUtils stores the parsed message in its static msg, which is copied to
                // json_msg for the handler.
                new JsonUtils(result).getJson();
                json_msg = JsonUtils.msg;
                return null;
            }

            @Override
            protected void onExecuteSucceed(Object result) {
                // A plain Message has what 0, so the handler shows only the snackbar.
                handler.sendMessage(new Message());
                super.onExecuteSucceed(result);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                Message msg = new Message();
                msg.what = 500; //和handle一致
                msg.obj = e.toString();
                handler.sendMessage(msg);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    private void checkData() {
        // OK is enabled only when the trimmed content is non-empty; contact is optional.
        dialog_ok.setEnabled(!content.isEmpty());
    }

    // Appends the next page of up to 10 items from list_all
    private void loadMore() {
        // Starts at the adapter count, which equals list.size(), and stops at list_all's end. For
        // example, with 15 items and 10 shown, 10 + 10 > 15, so only indices 10 to 14 are added;
        // after that the sizes match and the scroll check stops calling this.
        int current_item_count = adapter.getItemCount();
        int load_count = 10;
        int to_item_count = current_item_count + load_count;
        if (list.size() + load_count > list_all.size()) {
            to_item_count = list_all.size();
        }
        for (int i = current_item_count; i < to_item_count; i++) {
            list.add(list_all.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's list field directly, so every change to list must be followed by a
     * notify call.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
        private DetailsItem item;

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_details, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
            item = (DetailsItem) getItem(position);
            // A row type that matches none of the branches keeps 0, and setBackgroundResource(0)
            // removes the background.
            int img = 0;
            if (item.getType() == DetailsItem.LABEL) {
                img = R.drawable.ic_label_black_24dp;
            } else if (item.getType() == DetailsItem.TIME) {
                img = R.drawable.ic_schedule_black_24dp;
            } else if (item.getType() == DetailsItem.PATH) {
                img = R.drawable.ic_folder_black_24dp;
            } else if (item.getType() == DetailsItem.DES) {
                img = R.drawable.ic_info_black_24dp;
            } else if (item.getType() == DetailsItem.CLASS) {
                img = R.drawable.ic_face_black_24dp;
            } else if (item.getType() == DetailsItem.PKG) {
                img = R.drawable.ic_adb_black_24dp;
            } else if (item.getType() == DetailsItem.SIZE) {
                img = R.drawable.ic_data_usage_black_24dp;
            }
            // Every occurrence of the root directory string is removed, so paths are shown
            // relative to it.
            String des = item.getDes().replace(FileUtils.getRootDir(), "");
            holder.item_img.setBackgroundResource(img);
            holder.item_name.setText(item.getName());
            holder.expandableTextView.setText(des);
            // Outside empty-directory mode every row opens the report dialog; rows in
            // empty-directory mode get no listener.
            if (!isEmptyDir) { //点击提交
                holder.item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report_dialog();
                    }
                });
            }
        }

        /**
         * Looks up the row's views once, so that binding does not search the view tree again.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private ImageView item_img;
            private TextView item_name;
            private ExpandableTextView expandableTextView;
            private LinearLayout item_layout;

            public RecyclerViewHolder(View view) {
                super(view);
                item_layout = view.findViewById(R.id.item_details_layout);
                expandableTextView = view.findViewById(R.id.activity_details_expandable);
                item_img = view.findViewById(R.id.item_details_img);
                item_name = view.findViewById(R.id.item_details_tip1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Hides the FAB, then returns result code 1 with the ignore extra. Calling
        // super.onBackPressed() finishes the activity without re-entering this class's override,
        // which would call exit again.
        fab.setVisibility(View.GONE);
        fab.setAnimation(hide());
        Intent intent = new Intent();
        intent.putExtra(Keys.ignore, ignore);
        setResult(1, intent);
        super.onBackPressed();
    }
}
