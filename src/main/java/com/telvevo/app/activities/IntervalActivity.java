/*
 * Builds a list of scan options and a row of category tabs, and on demand runs IntervalScanTask,
 * which reports back through a Handler. onCreate reads the starting tab index from the "type"
 * extra and registers an IntervalReceiver. It then fills items with option rows and dividers,
 * taking switch states from preferences, and gives them to IntervalAdapter. Work reports progress
 * by sending Messages to handler: code 100 puts a percentage into the toolbar title, and code 500
 * shows an error dialog. While isProgressing is true, the back button does nothing. Listener
 * classes receive this activity and reach its public fields.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.model.IntervalItem;
import com.telvevo.app.model.IntervalTab;
import com.telvevo.app.receiver.IntervalReceiver;
import com.telvevo.app.utils.BroadcastUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.SettingsHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class IntervalActivity extends BaseActivity {

    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public TabLayout tabLayout;
    public FloatingActionButton fab;
    public RecyclerView recyclerView;
    public IntervalAdapter adapter;

    public LinearLayout progressLayout;
    public ProgressBar progressBar;

    /**
     * Empty until onCreate sets it from FileUtils.getRootDir, which happens before the first row
     * uses it as its second title.
     */
    public String rootPath = "";
    /**
     * Index of the tab selected at start; it stays 0 unless the intent carries a "type" extra.
     */
    public int type = 0;

    public TextView wordView, authorView;

    public IntervalReceiver receiver;

    /**
     * Read by onBackPressed to ignore back presses; set through progressing() and startTask.
     */
    public boolean isProgressing = false;

    /**
     * The adapter's only data source; list order is display order, and dividers are entries of
     * their own.
     */
    public List<IntervalItem> items = new ArrayList<>();

    public SettingsHelper settings;
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        this.setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);
        setContentView(R.layout.activity_interval);

        appBarLayout = findViewById(R.id.activity_interval_appbar_layout);
        toolbar = findViewById(R.id.activity_interval_toolbar);
        tabLayout = findViewById(R.id.activity_interval_tab_layout);
        coordinatorLayout = findViewById(R.id.activity_interval_layout);
        progressLayout = findViewById(R.id.activity_interval_progress_layout);
        progressBar = findViewById(R.id.activity_interval_progress);
        recyclerView = findViewById(R.id.activity_analyse_recyclerView);
        fab = findViewById(R.id.activity_interval_fab);
        wordView = findViewById(R.id.activity_interval_word);
        authorView = findViewById(R.id.activity_interval_author);
        rootPath = FileUtils.getRootDir();

        settings = new SettingsHelper(context);


        // Posted, so the runnable runs from the message queue after onCreate returns, not during
        // it.
        appBarLayout.post(new IntervalWordRunnable(this));

        // Any exception while reading the extra is swallowed, and type keeps its current value, 0.
        try {

            Intent intent = getIntent();

            if (intent.hasExtra("type")) {
                type = intent.getIntExtra("type", 0);
                LogUtils.log("type = "+type);
            }
        } catch (Exception e) {

        }

        fab.setOnClickListener(new IntervalFabListener(this));


        receiver = new IntervalReceiver();
        BroadcastUtils.register(context, receiver);
        receiver.listener = new IntervalReceiverListener(this);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new IntervalNavigationListener(this));
        toolbar.setOnClickListener(new IntervalToolbarClickListener(this));


        List<IntervalTab> tabTitles = new ArrayList<>();
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_custom), IntervalTab.Type.CUSTOM));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_img), IntervalTab.Type.IMG));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_audio), IntervalTab.Type.AUDIO));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_video), IntervalTab.Type.VIDEO));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_cache), IntervalTab.Type.CACHE));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_log), IntervalTab.Type.LOG));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_apk), IntervalTab.Type.APK));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_document), IntervalTab.Type.DOC));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_zip), IntervalTab.Type.ZIP));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_minimum), IntervalTab.Type.MIN));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_maximum), IntervalTab.Type.MAX));
        tabTitles.add(IntervalTab.create(tabLayout, getString(R.string.activity_interval_tab_title_time), IntervalTab.Type.TIME));
        // Only the first tab added is marked selected, because the tab count is 0 only on the
        // first pass; with 12 tabs, index 0 is added selected and the other 11 are not.
        for (int i = 0; i < tabTitles.size(); i++) {
            boolean isClearTabs = false;
            if (tabLayout.getTabCount() == 0) {
                isClearTabs = true;
            }
            tabLayout.addTab(tabTitles.get(i).tab, isClearTabs);
        }

        // type must be from 0 to 11, one of the 12 tabs, because getTabAt returns null outside
        // that range. Selecting before the listener is attached means this starting selection does
        // not reach IntervalTabListener.
        tabLayout.getTabAt(type).select();
        // addOnTabSelectedListener guards against adding the same listener twice.
        tabLayout.addOnTabSelectedListener(new IntervalTabListener(this, tabTitles));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new IntervalAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The layout animation plays when the list's items are first laid out.
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));

        // Rows are added in display order. Only the first row of a group has a title, so rows with
        // an empty title hide it and read as part of the group above. An icon id of 0 hides the
        // icon, and the last argument decides whether the switch shows.
        addItem(IntervalItem.Type.SEARCH, "搜索目录", R.drawable.ic_folder_black_24dp, rootPath, "点击重新选择", false);
        addDivider();
        addItem(IntervalItem.Type.FILTER, "排除目录", R.drawable.ic_block_black_24dp, "不会被扫描的目录", "0个", false);
        addDivider();
        addItem(IntervalItem.Type.SCAN_DIR, "扫描类型", 0, "扫描文件夹", "启用则会扫描文件夹", true);
        addItem(IntervalItem.Type.SCAN_FILE, "", 0, "扫描文件", "启用则会扫描文件", true);
        addDivider();
        addItem(IntervalItem.Type.SUFFIX, "类型搜索", R.drawable.ic_attach_file_black_24dp, "拓展名过滤", "", true);
        addItem(IntervalItem.Type.SUFFIX_SET, "", 0, "设置搜索的拓展名", "", false);
        addDivider();
        addItem(IntervalItem.Type.NAME, "命名搜索", R.drawable.ic_filter_list_black_24dp, "命名过滤", "过滤掉不符合命名的文件", true);
        addItem(IntervalItem.Type.NAME_BLUR, "", 0, "模糊搜索", "", true);
        addItem(IntervalItem.Type.NAME_SET, "", 0, "设置搜索的命名", "", false);

        snackBar(coordinatorLayout, "即将来临");

    }

    /**
     * super is not called: when idle the activity finishes directly, and while a scan is in
     * progress the press is dropped.
     */
    @Override
    public void onBackPressed() {
        if (!isProgressing) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the superclass tears the activity down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Sets the flag first, then shows or hides the progress bar with the matching show() or hide()
     * animation.
     */
    public final void progressing(boolean progressing) {
        isProgressing = progressing;
        progressBar.setVisibility(progressing ? View.VISIBLE : View.GONE);
        progressBar.setAnimation(progressing ? show() : hide());

    }

    /**
     * Static, and takes the activity explicitly; the progress state is set before the task starts,
     * so back presses are already ignored while it runs.
     */
    public static void startTask(IntervalActivity context) {
        context.progressing(true);
        context.isProgressing = true;
        new IntervalScanTask(context).executeSingle();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Example: what 100 with obj 42 sets the title to the interval title string, then
                // a space, then "42%".
                case 100: {

                    String title = str(context, R.string.activity_advanced_title_interval) + " " + msg.obj + "%";
                    toolbar.setTitle(title);
                    break;
                }
                // Calls obj.toString(), so code 500 must be sent through sendMessage with a
                // non-null object. Codes other than 100 and 500 are ignored.
                case 500: {
                    showErrorDialog(context, msg.obj.toString());
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends a message with obj null, so it suits only codes whose handling does not read obj.
     */
    public static void sendWhat(IntervalActivity context, int what) {

        Message message = new Message();
        message.what = what;
        message.obj = null;
        context.handler.sendMessage(message);
    }

    /**
     * Posts to the activity's handler, so the message can be sent from any thread while the
     * handling still runs on the main thread.
     */
    public static void sendMessage(IntervalActivity context, int what, Object object) {

        Message message = new Message();
        message.what = what;
        message.obj = object;
        context.handler.sendMessage(message);
    }

    public void addDivider() {
        // A divider item only needs its type; the adapter shows the divider view for it and reads
        // none of its text.
        items.add(new IntervalItem(IntervalItem.Type.DIVIDER));
    }

    /**
     * Stores the display fields as given. Only the five switchable option types read their checked
     * state from preferences, with defaults of true for every one except NAME, which defaults to
     * false. Every other type keeps IntervalItem's own default.
     */
    public void addItem(IntervalItem.Type type, String title, int iconId, String secondTitle, String summary, boolean canSwitch) {
        IntervalItem item = new IntervalItem(type);
        item.title = title;
        item.iconId = iconId;
        item.secondTitle = secondTitle;
        item.summary = summary;
        item.canSwitch = canSwitch;
        switch (type) {
            case SCAN_DIR:
                item.checked = settings.preferences.getBoolean("filter_scan_dir", true);
                break;
            case SCAN_FILE:
                item.checked = settings.preferences.getBoolean("filter_scan_file", true);
                break;
            case SUFFIX:
                item.checked = settings.preferences.getBoolean("filter_suffix", true);
                break;
            case NAME:
                item.checked = settings.preferences.getBoolean("filter_filter_name", false);
                break;
            case NAME_BLUR:
                item.checked = settings.preferences.getBoolean("filter_name_blur", true);
                break;
            default:
                break;
        }

        items.add(item);
    }

    /**
     * A linear scan of items that stops at the first row of that type.
     */
    public final boolean hasItem(IntervalItem.Type type) {
        for (IntervalItem item : items) {
            if (item.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching position. When nothing matches it also returns 0, which looks the
     * same as a match at the top, so check with hasItem first when the type may be absent.
     */
    public final int indexOfItem(IntervalItem.Type type) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    public class IntervalAdapter extends RecyclerView.Adapter<IntervalAdapter.IntervalViewHolder> {

        @Override
        public IntervalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IntervalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interval, parent, false));
        }

        @Override
        public void onBindViewHolder(IntervalViewHolder holder, int position) {

            IntervalItem item = items.get(position);

            String title = item.title;
            int iconId = item.iconId;
            String secondTitle = item.secondTitle;
            String summary = item.summary;
            boolean canSwitch = item.canSwitch;
            boolean isChecked = item.checked;

            IntervalItem.checkData(item.data);

            switch (item.type) {
                case DIVIDER: {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.mainLayout.setVisibility(View.GONE);
                    break;
                }
                default: {

                    holder.dividerView.setVisibility(View.GONE);
                    // a recycled divider holder has its main layout hidden
                    holder.mainLayout.setVisibility(View.VISIBLE);
                    // The strings are read only in this non-divider branch, so dividers can leave
                    // them unset, but every other row needs a non-null title, second title and
                    // summary.
                    if (title.isEmpty()) {
                        holder.titleView.setVisibility(View.GONE);
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText(title);
                    }

                    if (secondTitle.isEmpty()) {
                        holder.secondTitleView.setVisibility(View.GONE);
                    } else {
                        holder.secondTitleView.setVisibility(View.VISIBLE);
                        holder.secondTitleView.setText(secondTitle);
                    }

                    if (summary.isEmpty()) {
                        holder.summaryView.setVisibility(View.GONE);
                    } else {
                        holder.summaryView.setVisibility(View.VISIBLE);
                        holder.summaryView.setText(summary);
                    }

                    // INVISIBLE rather than GONE, so the icon's space is kept even when there is
                    // no icon.
                    if (iconId == 0) {
                        holder.iconView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageBitmap(AppUtils.getBitmapFromDrawable(context, iconId));
                    }

                    if (canSwitch) {
                        holder.switchView.setVisibility(View.VISIBLE);
                    } else {
                        holder.switchView.setVisibility(View.INVISIBLE);
                    }

                    // Set on every bind, even when the switch is hidden, so a recycled holder
                    // never keeps the previous row's state.
                    holder.switchView.setChecked(isChecked);

                    // A new listener is created on each bind and captures the position at bind
                    // time, along with the holder and the item.
                    holder.itemLayout.setOnClickListener(new IntervalItemClickListener(this, canSwitch, position, holder, item));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds both the divider view and the main row layout; each bind shows one of the two
         * according to the item type.
         */
        public class IntervalViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout mainLayout;

            // DIVIDER
            public View dividerView;

            // MAIN
            public RelativeLayout itemLayout;
            public TextView titleView;
            public AppCompatImageView iconView;
            public TextView secondTitleView;
            public TextView summaryView;
            public SwitchCompat switchView;

            public IntervalViewHolder(View itemView) {
                super(itemView);

                mainLayout = itemView.findViewById(R.id.item_interval_main);

                // DIVIDER
                dividerView = itemView.findViewById(R.id.item_interval_divider);

                // MAIN
                itemLayout = itemView.findViewById(R.id.item_interval_layout);
                titleView = itemView.findViewById(R.id.item_interval_title);
                iconView = itemView.findViewById(R.id.item_interval_icon);
                secondTitleView = itemView.findViewById(R.id.item_interval_second_title);
                summaryView = itemView.findViewById(R.id.item_interval_summary);
                switchView = itemView.findViewById(R.id.item_interval_switch);
            }
        }
    }

}
