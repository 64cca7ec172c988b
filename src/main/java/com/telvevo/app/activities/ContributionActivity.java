/*
 * Shows a list of Contribution entries under a collapsing app bar, with pull-to-refresh. onCreate
 * builds the views and attaches a ContributionAdapter that reads the activity's contributions
 * list. It then shows the refresh spinner, may show a one-time dialog and starts a
 * ContributionLoadTask. The refresh, app bar offset, dialog and row click handlers are separate
 * classes that are handed this activity or this adapter. Through that reference they can reach its
 * public fields, such as contributions, loadCount, pageSize and hasMore.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.model.Contribution;
import com.telvevo.app.utils.SettingsHelper;
import com.telvevo.app.views.ProgressBar.SquareProgressBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

public class ContributionActivity extends BaseActivity {

    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public int refreshStep = 0;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;

    public int[] refreshColors = new int[]{
            R.color.colorYellowPrimary,
            R.color.colorRedAccent,
            R.color.colorAccent,
            R.color.colorGreenPrimary,
    };

    public NestedScrollView nestedScrollView;

    /**
     * Paging state starts with nothing loaded and more assumed to be available; onCreate itself
     * never changes these three fields.
     */
    public int loadCount = 0;
    public int pageSize = 0;
    public boolean hasMore = true;
    public List<Contribution> contributions = new ArrayList<>();
    public SettingsHelper settings;
    /**
     * Field initializers run while the activity is constructed, so this holds the activity itself
     * and is usable wherever a Context is needed.
     */
    public Context context = this;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the light navigation bar flag is added; this call replaces the
            // status-bar-only flags set just above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        this.setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);
        setContentView(R.layout.activity_contribution);

        collapsingToolbar = findViewById(R.id.activity_contribution_collapsing_toolbar);
        appBarLayout = findViewById(R.id.activity_contribution_appBarLayout);
        toolbar = findViewById(R.id.activity_contribution_toolbar);
        swipeRefreshLayout = findViewById(R.id.activity_contribution_swipeRefreshLayout);
        recyclerView = findViewById(R.id.activity_contribution_recyclerView);
        nestedScrollView = findViewById(R.id.activity_contribution_nestedScrollView);

        toolbar.setTitle(getString(R.string.activity_record_title));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpToolbar(this, toolbar);

        // The collapsing toolbar gets its own title string, separate from the toolbar title set
        // earlier.
        collapsingToolbar.setTitle(context.getString(R.string.activity_contribution_title));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorGreenPrimary,
                R.color.colorYellowPrimary,
                R.color.colorRedAccent);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(new ContributionAdapter());
        // With nested scrolling off, the list does not scroll on its own and moves with the
        // surrounding scroll container instead.
        recyclerView.setNestedScrollingEnabled(false);

        // Must exist before the first-run preference is read a few lines below.
        settings = new SettingsHelper(context);

        // The spinner is shown at once, without a user pull, because the first load is started at
        // the end of onCreate.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new ContributionRefreshListener(this));


        appBarLayout.addOnOffsetChangedListener(new ContributionOffsetListener(this));


        // A missing key counts as a first visit, so a fresh install shows the dialog.
        boolean isFirstContribution = settings.preferences.getBoolean("isFirstContribution", true);

        if (isFirstContribution) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.activity_contribution_dialog_msg);
            builder.setPositiveButton(OK, new ContributionDialogListener(this));

            // Because the dialog cannot be cancelled, back presses and outside taps do not close
            // it, and it closes only through the OK button and its listener.
            builder.setCancelable(false).show();
        }

        nestedScrollView.setNestedScrollingEnabled(false);
        // Started last, after the views, adapter and settings exist, because the task receives
        // this activity and can use all of them.
        new ContributionLoadTask(this).executeSingle();


    }

    /**
     * Binds rows straight from the activity's contributions list, so the row count is whatever
     * size that list has when RecyclerView asks.
     */
    public class ContributionAdapter extends RecyclerView.Adapter<ContributionAdapter.ContributionViewHolder> {

        @Override
        public ContributionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContributionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contribution, parent, false));
        }

        @Override
        public void onBindViewHolder(ContributionViewHolder holder, int position) {

            final Contribution contribution = contributions.get(position);
            // The progress runnable is posted to the row view's queue, so it runs after this bind
            // returns rather than inside it.
            holder.itemLayout.post(new ContributionProgressRunnable(this, contribution, holder));
            holder.nameView.setText(contribution.name);
            holder.countView.setText(String.valueOf(contribution.count));
            // A new click listener is created on every bind, including binds of recycled holders.
            holder.itemLayout.setOnClickListener(new ContributionItemClickListener(this));

        }

        @Override
        public int getItemCount() {
            return contributions.size();
        }

        /**
         * Looks up its child views once when the row is inflated, so binds only set values.
         */
        public class ContributionViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout itemLayout;
            public TextView nameView, countView;
            public SquareProgressBar progressBar;

            public ContributionViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.item_contribution_layout);
                nameView = itemView.findViewById(R.id.layout_contribution_name);
                countView = itemView.findViewById(R.id.layout_contribution_count);
                progressBar = itemView.findViewById(R.id.item_contribution_progress);
            }
        }
    }
}
