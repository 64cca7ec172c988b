/*
 * Lists recorded app entries in a RecyclerView, showing either the list or an empty-state view.
 * onCreate styles the bars and inflates the layout, then calls init, appcompat, actions and
 * recyclerView in that order. actions shows the spinner, sends a broadcast with the record key and
 * an empty payload, and reads XposedResult.getList() into the shared list field. A 500 ms delayed
 * task then replays the row animation, picks the list or the empty view, and hides the spinner.
 * RecordAdapter reads the same list field on every call, so the reassignment in actions is what it
 * shows.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.app.BaseActivity;
import shared.core.base.constants.AppConstants;
import lib.clean.app.model.AppEntry;
import com.telvevo.app.utils.BroadcastUtils;
import com.telvevo.app.utils.ApkUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.FileUtils;

import com.telvevo.app.R;
import com.telvevo.app.xposed.XposedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the shrinker to keep this class and its name.
 */
@Keep
public class RecordActivity extends BaseActivity{

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public CoordinatorLayout coordinatorLayout;
    public ProgressBar progressBar;
    public LinearLayout empty;

    /**
     * Shared between actions, which replaces it, and RecordAdapter, which reads it; the adapter
     * sees the new list because it reads the field each time rather than holding a copy.
     */
    public List<AppEntry> list = new ArrayList<>();
    public RecordAdapter adapter;

    public Context context = this;
    
    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使用浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);

        setContentView(R.layout.activity_record);

        // init must come first because the other three steps use the views it finds.
        init();
        appcompat();
        // The delayed task in actions calls recyclerView.getAdapter(); recyclerView() runs
        // synchronously right after, so the adapter exists long before the task runs.
        actions();
        recyclerView();
    }

    private void init() {
        coordinatorLayout = findViewById(R.id.activity_record_layout);
        toolbar = findViewById(R.id.activity_record_toolbar);
        recyclerView = findViewById(R.id.activity_record_recyclerView);
        empty = findViewById(R.id.activity_record_empty);
        progressBar = findViewById(R.id.activity_record_progress);
    }

    private void appcompat() {
        toolbar.setTitle(getString(R.string.activity_record_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpToolbar(RecordActivity.this, toolbar, recyclerView);
    }

    private void actions() {
        progressing(true);
        BroadcastUtils.send(context, AppConstants.recordKey, "");
        //获取记录
        list = XposedResult.getList();
        // The Handler binds to the calling thread's looper, here the main thread, so the task runs
        // on the UI thread after onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("actions -> list size = " + list.size());
                layoutAnimation();
                empty();
                progressing(false);
            }
        }, 500);
    }

    /**
     * Pairs each visibility change with BaseActivity's show or hide animation.
     */
    private void progressing(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setAnimation(visible ? BaseActivity.show() : BaseActivity.hide());
    }

    private void empty() {
        // An empty list hides the RecyclerView and fades in the empty view; any entries do the
        // reverse.
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            empty.setAnimation(BaseActivity.show());
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAnimation(BaseActivity.show());
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the layout animation again and reschedules it, so the rows animate in once rebound
     * from the current list.
     */
    private void layoutAnimation() {
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
                recyclerView.getContext(),
                R.anim.layout_animation_from_bottom
        ));
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void recyclerView() {
        //采用一个通置的布局
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));
    }

    //recyclerView适配器
    public class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemLayout;
            public ImageView itemImage;
            public TextView titleText, subtitleText, packageText;
            public CheckBox checkBox;

            public ItemViewHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.layout_item_relativeLayout);
                itemImage = view.findViewById(R.id.layout_item_img);
                titleText = view.findViewById(R.id.layout_item_tip1);
                subtitleText = view.findViewById(R.id.layout_item_tip2);
                packageText = view.findViewById(R.id.layout_item_tip3);
                checkBox = view.findViewById(R.id.layout_item_checkBox);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder creates only ItemViewHolder.
            ItemViewHolder mHolder = (ItemViewHolder)holder;
            AppEntry entry = list.get(i);
            // The icon and the app name are both looked up by entry.pre, while the text line below
            // shows packageName.
            String PRE = entry.pre;
            //图标
            Bitmap icon = ApkUtils.getIcon(context, PRE);
            mHolder.titleText.setText(ApkUtils.getAppName(context, PRE));
            // A failed icon lookup falls back to a generic drawable, so every row shows an image.
            if (null == icon) {
                icon = AppUtils.getBitmapFromDrawable(context, R.drawable.ic_adb_black_24dp);
            }
            mHolder.itemImage.setImageBitmap(icon);
            // item_layout has a checkbox and a subtitle, but this list uses neither.
            mHolder.checkBox.setVisibility(View.GONE);
            mHolder.subtitleText.setVisibility(View.GONE);
            // Removes every occurrence of FileUtils.getRootDir() from the package name before
            // display.
            mHolder.packageText.setText(entry.packageName.replace(FileUtils.getRootDir(), ""));
        }

        /**
         * Stops any animation on the row when it leaves the window, so a recycled view doesn't
         * carry it into its next position.
         */
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            ((ItemViewHolder) holder).itemLayout.clearAnimation();
        }
    }

}
