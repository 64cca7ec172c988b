/*
 * Shows either the ignore records or the undo records kept in DBHelper, chosen by the "undo"
 * intent extra, as a searchable list where entries can be deleted one at a time or all at once.
 * load() reads the rows on a background SingleAsyncTask, fills in app names and icons by package
 * name, sorts them, and on the main thread points both list (the rows shown) and list_bk (the full
 * set) at the result. Searching filters list_bk into a new list, and the adapter always reads
 * whichever list is current. A load failure reaches the handler as message 500 and is shown in an
 * error dialog.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.database.DBHelper;
import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.ApkUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SortUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class IgnoreActivity extends BaseActivity implements
        androidx.appcompat.widget.SearchView.OnQueryTextListener {
    /**
     * list is what the adapter counts and binds; list_bk is the full unfiltered set that searches
     * read from. They can be the same object or two separate lists, so removals must keep both in
     * step.
     */
    private List<Item> list = new ArrayList<>();
    private List<Item> list_bk = new ArrayList<>();
    private Toolbar toolbar;
    private LinearLayout empty;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private RecyclerViewAdapter adapter;
    private DBHelper db;
    private boolean undoMode = false; // 撤销模式 (点击列表项会删除文件, 删除按钮清空所有撤销记录)
    private boolean searching = false;
    private Context context = this;
    /**
     * Created during activity construction on the main thread, so it handles messages there; that
     * is where the error dialog from a failed load is shown. Only what == 500 is handled, and obj
     * must be a String.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 500) {
                showErrorDialog(context,(String)msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore);
        // The order matters: actions() sets db and undoMode before appcompat() picks the title,
        // and recyclerView() installs the adapter before load() calls notifyDataSetChanged on it.
        init();
        actions();
        appcompat();
        recyclerView();
        load();
        // set status bar
        setStatusBar();
    }

    private void init() {
        toolbar = findViewById(R.id.activity_ignore_toolbar);
        fab = findViewById(R.id.activity_ignore_fab);
        empty = findViewById(R.id.activity_ignore_empty);
        recyclerView = findViewById(R.id.activity_ignore_recyclerView);
    }

    private void actions() {
        db = new DBHelper(context);
        // set fab
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(str(context, R.string.string_confirm))
                        .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Which table is cleared depends on undoMode, which is read from
                                // the intent further down in this method; the dialog only runs
                                // after onCreate, so the flag is set by then.
                                if (!undoMode)
                                    db.delAllIgnore();
                                else
                                    db.delAllUndo();
                                // Reloading replaces list and list_bk, and fab.hide() follows
                                // because load() only shows the button for a non-empty result.
                                load();
                                fab.hide();
                            }
                        })
                        .setNegativeButton(CANCEL, null)
                        .show();
            }
        });
        // parse intent
        try {
            Intent intent = getIntent();
            // A missing extra, or any exception while reading it, leaves undoMode false, so the
            // screen falls back to ignore records.
            if (intent.hasExtra("undo"))
                undoMode = intent.getBooleanExtra("undo", false);
        }catch (Exception e){
        }
    }

    private void appcompat() {
        // The title and the data source both depend on undoMode, so actions() must run first.
        toolbar.setTitle(!undoMode ? getString(R.string.activity_main_ignore) : getString(R.string.activity_main_undo));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 设置返回按钮
        // 设置 Toolbar
        setUpToolbar(this, toolbar, recyclerView);
    }

    private void recyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator()); // 设置默认动画
        adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        // 设置列表动画
        recyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));
    }

    /**
     * Reloads the layout animation and then schedules it after notifyDataSetChanged, so the
     * bottom-up entry animation replays on every list change and not only the first layout.
     */
    private void layoutAnimation() {
        recyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_from_bottom));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation(); // 播放动画
    }

    /**
     * Runs the database read off the main thread. Results only reach the fields in
     * onExecuteSucceed, so until it finishes the adapter still shows the previous list (empty at
     * start).
     */
    private void load() {
        new SingleAsyncTask(){
            @Override
            protected Object doInBackground() {
                List<Item> items;
                if (!undoMode)
                    items = db.getIgnoreData();
                else
                    items = db.getUndoData();
                // Each row needs two lookups by package name (icon and app name) before sorting,
                // so load time grows with the row count. A null icon is allowed and is replaced by
                // a default when the row is bound.
                for (int i = 0; i < items.size(); i++){
                    Bitmap bitmap = ApkUtils.getIcon(context,items.get(i).getPackageName());
                    items.get(i).setAppName(ApkUtils.getAppName(context,items.get(i).getPackageName()));
                    items.get(i).setIcon(bitmap);
                }
                new SortUtils().sortByName(items);
                return items;
            }

            @Override
            protected void onExecuteSucceed(Object o) {
                // list and list_bk become the same list object on the main thread, where the
                // adapter reads them.
                list = (List<Item>) o;
                list_bk = list;
                layoutAnimation();
                empty();
                if (list.size() != 0) { // 数据为空 不显示fab
                    // Posted 400 ms later so the button appears after the list animation has
                    // started. When the result is empty the button is left as it was.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fab.show();
                        }
                    }, 400);
                }
                super.onExecuteSucceed(o);
            }

            @Override
            protected void onExecuteFailed(Exception e) {
                // The exception is turned into its toString() text and sent to the handler instead
                // of building the dialog here.
                Message message = new Message();
                message.what = 500;
                message.obj = e.toString();
                handler.sendMessage(message);
                super.onExecuteFailed(e);
            }
        }.executeSingle();
    }

    /**
     * Exactly one of the list and the empty view is visible afterwards, and whichever becomes
     * visible gets the animation from show().
     */
    private void empty() {
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            empty.setAnimation(show());
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAnimation(show());
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Always filters list_bk, the full set, so each keystroke searches all entries and not the
     * previous matches.
     */
    public void search(String query){
        LogUtils.i("list_bk size=" + list_bk.size());
        new SingleAsyncTask(){
            @Override
            protected Object doInBackground() {
                // Matching is a case-insensitive substring test on getName(), not on the app name.
                // For example, query "Cache" is lowered to "cache" and matches a name
                // "app_cache_dir", while an empty query matches every entry.
                String lowerQuery = query.toLowerCase();
                List<Item> matches = new ArrayList<>();
                for (Item item:list_bk) {
                    if (item.getName().toLowerCase().contains(lowerQuery)){
                        matches.add(item);
                    }
                }
                return matches;
            }

            @Override
            protected void onExecuteSucceed(Object o) {
                // Search results replace list with a new object on the main thread; a deletion
                // made while filtering removes the entry from list_bk as well.
                list = (List<Item>) o;
                empty();
                layoutAnimation();
                super.onExecuteSucceed(o);
            }
        }.executeSingle();
    }

    /*****
     * 工具栏按钮加载
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ignore, menu);
        // search toolbar
        androidx.appcompat.widget.SearchView searchView =
                (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(
                        menu.findItem(R.id.action_ignore_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searching = false;
        // Submitting shows the full list again and redraws it.
        list = list_bk;
        empty();
        layoutAnimation();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // search() is asynchronous, so the branch below runs first. For an empty query, list goes
        // back to list_bk at once, and the search result that arrives later replaces it with a new
        // list holding every entry of list_bk in the same order.
        try {
            search(s);
        }catch (Exception e){
            LogUtils.e(e);
        }
        if (s.isEmpty()) {
            list = list_bk;
            searching = false;
        } else {
            // Any non-empty query marks the screen as searching, which makes onBackPressed ignore
            // the back press.
            searching = true;
        }
        return true;
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {
        /**
         * Holds the item of the most recent bind only. Click handlers read the row again from list
         * through the holder's position rather than from this field.
         */
        private Item item = null;

        // 加载布局文件
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false));
        }

        // 返回列表中元素的数量
        @Override
        public int getItemCount() {
            // Follows whichever list is current, so the count is the number of matches during a
            // search and the full size otherwise.
            return list.size();
        }

        // 返回元素的值
        public Object getItem(int i) {
            return list.get(i);
        }

        // 列表项视图
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout item_layout;
            private ImageView item_img;
            private TextView item_name, item_appName, item_path;
            private CheckBox item_checkBox;

            public RecyclerViewHolder(View view) {
                super(view);
                item_layout = view.findViewById(R.id.layout_item_relativeLayout);
                item_img = view.findViewById(R.id.layout_item_img);
                item_name = view.findViewById(R.id.layout_item_tip1);
                item_appName = view.findViewById(R.id.layout_item_tip2);
                item_path = view.findViewById(R.id.layout_item_tip3);
                item_checkBox = view.findViewById(R.id.layout_item_checkBox);
            }
        }

        // 视图移出窗口时清除动画
        @Override
        public void onViewDetachedFromWindow(RecyclerViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.item_layout.clearAnimation();
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
            item = (Item) getItem(position);
            String name = item.getName();
            String appName = item.getAppName();
            Bitmap bitmap = item.getIcon();
            // Empty names and app names are shown as the "unknown" string. A null icon is replaced
            // by a bundled drawable.
            holder.item_name.setText(name.isEmpty() ? str(context,R.string.activity_ignore_unknown) : name);
            holder.item_appName.setText(appName.isEmpty() ? str(context,R.string.activity_ignore_unknown) : appName);
            holder.item_img.setImageBitmap(bitmap == null ? AppUtils.getBitmapFromDrawable(context, R.drawable.ic_adb_black_24dp) : bitmap);
            holder.item_checkBox.setVisibility(View.GONE);
            // Every occurrence of the root directory path is removed, so paths under it are shown
            // relative to it.
            holder.item_path.setText(item.getPath().replace(FileUtils.getRootDir(),""));
            // 点击事件
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setMessage(str(context,R.string.string_confirm))
                            .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The row's current position, not the one it was bound
                                        // at, which earlier removals may have moved.
                                        int position = holder.getAdapterPosition();
                                        // Ignore mode only removes the database record. Undo mode
                                        // also deletes the file at the entry's path, so the file
                                        // is gone even though the list row was only a record.
                                        if (!undoMode){
                                            db.delIgnoreData(list.get(position).getId());
                                        }else {
                                            db.delUndoData(list.get(position).getId());
                                            FileUtils.delete(list.get(position).getPath());
                                        }
                                        // Any exception in this block, such as a position outside
                                        // list, is logged and the dialog closes without further
                                        // change.
                                        adapter.notifyItemRangeChanged(position, list.size());
                                        adapter.notifyItemRemoved(position);
                                        // While searching, list is the filtered copy, so the entry
                                        // is removed from the full list too.
                                        list_bk.remove(list.remove(position));
                                        empty(); // 判断列表是否为空
                                    } catch (Exception e) {
                                        LogUtils.e(e);
                                    }
                                }
                            }).setNegativeButton(CANCEL, null).show();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // The back press finishes the activity only when no query is active. While searching, it
        // is consumed and nothing happens.
        if (!searching)
            finish();
    }
}
