/*
 * Shows the app's about screen: a collapsing toolbar with the about title, the app version, and a
 * list of five cards built from string arrays. onCreate binds the views, fills in the version,
 * sets up the action bar, attaches the adapter and only then fills the shared list. The adapter
 * reads that list by index on every bind and count. Each card's position decides what it does: the
 * first card has an update-log button, the second opens an email chooser and the fifth opens a
 * dialog of third-party library licenses. The options menu adds a plain-text share action.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.utils.ApiUtils;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.views.CircleImageView.CircleImageView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.marcoscg.licenser.Library;
import com.marcoscg.licenser.License;
import com.marcoscg.licenser.LicenserDialog;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {

    /**
     * The view fields are filled by init, which must run right after setContentView, because every
     * later step in onCreate uses them.
     */
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CoordinatorLayout container;
    private RecyclerView recyclerView;
    private TextView version;

    /**
     * Shared with the adapter. Each entry is {title, drawable resource id as a decimal string or
     * null, first description or null, second description}. The adapter treats the list index as
     * the card position, so reordering entries changes which card reacts to taps.
     */
    private List<String[]> list = new ArrayList<>();
    /**
     * Captured when the activity is constructed, so the anonymous listeners and the adapter can
     * pass the activity wherever a Context is needed.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
        actions();
        appcompat();
        recyclerView();
        setStatusBar();
        // The adapter keeps no copy of the list and reads it through getItemCount and
        // onBindViewHolder, so the entries added here are the ones it shows even though they are
        // added after it is attached.
        addData();
    }

    private void init() {
        toolbar = findViewById(R.id.activity_about_toolbar);
        collapsingToolbarLayout = findViewById(R.id.activity_about_collapsing_toolbar);
        container = findViewById(R.id.activity_about_coordinatorLayout);
        recyclerView = findViewById(R.id.activity_about_recyclerView);
        version = findViewById(R.id.activity_about_version);
    }

    private void actions() {
        // AppUtils.version supplies the text placed in the header's version view.
        version.setText(AppUtils.version(this));
    }

    private void appcompat() {
        setSupportActionBar(toolbar);
        // setSupportActionBar has to run first; otherwise getSupportActionBar returns null here
        // and this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpToolbar(this, toolbar);
        // The title goes on the collapsing toolbar layout rather than the toolbar, so it takes
        // part in the expand and collapse behaviour.
        collapsingToolbarLayout.setTitle(str(context, R.string.menu_about));
    }

    private void recyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewAdapter());
        recyclerView.setNestedScrollingEnabled(false);
        // A vertical divider is drawn between cards. With nested scrolling disabled above, the
        // list no longer sends its scroll events to the surrounding coordinator layout.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Add item to RecyclerView.
     */
    private void addData() {
        // The app card has no image and no first description, so onBindViewHolder hides both and
        // shows only the title and the second description.
        String[] app = {
                getString(R.string.activity_about_title_app),
                null,
                null,
                getResources().getString(R.string.activity_about_app)};
        // The drawable id is stored as text because the entry is a String array. onBindViewHolder
        // converts it back with Integer.valueOf, so an id of 42 becomes "42" here and 42 again
        // there.
        String[] developer = {
                getString(R.string.activity_about_title_developer),
                String.valueOf(R.drawable.ic_developer),
                "sampledev",
                getString(R.string.activity_about_des_developer)};
        String[] designer = {
                getString(R.string.activity_about_title_designer),
                String.valueOf(R.drawable.ic_designer),
                "Sample Designer",
                getString(R.string.activity_about_des_designer)};
        // The engine and license cards have no image but do have both descriptions, so both text
        // views are shown.
        String[] engine = {
                getString(R.string.activity_about_title_engine),
                null,
                getString(R.string.activity_about_des_engine_tip1),
                getString(R.string.activity_about_des_engine_tip2)};
        String[] license = {
                getString(R.string.activity_about_license),
                null,
                getString(R.string.activity_about_license_des),
                getString(R.string.activity_about_license_des2)};
        // The insertion order fixes positions 0 to 4. The click switch in onBindViewHolder relies
        // on the developer card being at 1 and the license card at 4, and the update button relies
        // on the app card being at 0.
        list.add(app);
        list.add(developer);
        list.add(designer);
        list.add(engine);
        list.add(license);
    }

    private void snackBar(String msg) {
        snackBar(container, msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the share item is handled here. It sends a plain-text subject and body through a
        // chooser titled with the app name.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, str(context, R.string.activity_about_share_dirt));
            intent.putExtra(Intent.EXTRA_TEXT, str(context, R.string.share_message));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, str(context, R.string.app_name)));
        }
        // Every item, share included, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * RecyclerViewAdapter and RecyclerViewHolder.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the item the parent's
            // layout params while leaving it to RecyclerView to add the view itself.
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            // The position indexes the shared list directly, so it must be below list.size(),
            // which getItemCount guarantees.
            String[] info = list.get(position);
            final String title = info[0];
            final String img = info[1];
            final String des = info[2];
            final String des2 = info[3];

            holder.title.setText(title);
            // Visibility is set in both branches because holders are reused. A holder that showed
            // an image would otherwise keep it when it is bound to an imageless card.
            if (img != null) {
                holder.img.setImageResource(Integer.valueOf(img));
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }
            // The same reuse rule applies to the first description: a null hides the view and any
            // text hides nothing.
            if (des != null) {
                holder.des.setText(des);
                holder.des.setVisibility(View.VISIBLE);
            } else {
                holder.des.setVisibility(View.GONE);
            }
            if (des2 != null) {
                holder.des2.setText(des2);
            }
            // The listener captures the position at bind time. Only positions 1 (developer) and 4
            // (license) react, and taps on other cards fall through the switch and do nothing.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 1: {
                            // ACTION_SENDTO with a mailto URI limits the chooser to apps that
                            // handle email. Any exception from starting it is caught and reported
                            // in a snackbar instead of crashing the screen.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:sampledev@mail.example"));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Dirt");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            try {
                                startActivity(Intent.createChooser(intent, getString(R.string.activity_about_email_app)));
                            } catch (Exception ex) {
                                snackBar(getString(R.string.activity_about_email_error));
                            }
                            break;
                        }
                        case 4: {
                            // A new license dialog is built on each tap, with one Library per
                            // dependency naming its license type, and a positive button that has
                            // no listener.
                            new LicenserDialog(context)
                                    .setTitle(str(context, R.string.activity_about_license))
                                    .setCustomNoticeTitle("Notices for")
                                    .setLibrary(new Library("Android Support Libraries",
                                            "https://developer.android.com/topic/libraries/support-library/index.html",
                                            License.APACHE))
                                    .setLibrary(new Library("SystemBarTint",
                                            "https://github.com/jgilfelt/SystemBarTint",
                                            License.APACHE))
                                    .setLibrary(new Library("XXPermissions",
                                            "https://github.com/getActivity/XXPermissions",
                                            License.APACHE))
                                    .setLibrary(new Library("AsyncTaskScheduler",
                                            "https://github.com/SilenceDut/AsyncTaskScheduler",
                                            License.APACHE))
                                    .setLibrary(new Library("SpiderMan",
                                            "https://github.com/simplepeng/SpiderMan",
                                            License.MIT))
                                    .setLibrary(new Library("OkHttp",
                                            "https://github.com/square/okhttp",
                                            License.APACHE))
                                    .setLibrary(new Library("SharedPreferencesHelper",
                                            "https://code.example/sampledev/SharedPreferencesHelper",
                                            License.APACHE))
                                    .setLibrary(new Library("Licenser",
                                            "https://github.com/marcoscgdev/Licenser",
                                            License.MIT))
                                    .setLibrary(new Library("ExpandableTextView",
                                            "https://github.com/Manabu-GT/ExpandableTextView",
                                            License.APACHE))
                                    .setLibrary(new Library("BottomSheetBuilder",
                                            "https://github.com/rubensousa/BottomSheetBuilder",
                                            License.APACHE))
                                    .setLibrary(new Library("TapTargetView",
                                            "https://github.com/KeepSafe/TapTargetView",
                                            License.APACHE))
                                    .setPositiveButton(OK, null)
                                    .show();
                        }
                    }
                }
            });
            // Only the first card gets the update-log button row. The else branch hides the row
            // again, because a holder reused from position 0 would otherwise keep it visible on
            // other cards.
            if (position == 0) {
                holder.updateReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection the tap does nothing: no page opens and no message
                        // is shown.
                        if (AppUtils.isConnectingToInternet(context)) {
                            webIntent(context, ApiUtils.API_UPDATE_LOG);
                        }
                    }
                });
                holder.buttons.setVisibility(View.VISIBLE);
            } else {
                holder.buttons.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the list's current size, so it is zero until addData has run.
            return list.size();
        }

        /**
         * Holds the views looked up once per inflated item, so binding does not repeat
         * findViewById calls.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            private TextView title, des, des2;
            private CircleImageView img;
            private Button updateReport;
            private LinearLayout layout, buttons;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.about_item_title);
                img = itemView.findViewById(R.id.about_item_img);
                des = itemView.findViewById(R.id.about_item_des);
                des2 = itemView.findViewById(R.id.about_item_des2);
                updateReport = itemView.findViewById(R.id.about_item_update_report);
                layout = itemView.findViewById(R.id.about_item_layout);
                buttons = itemView.findViewById(R.id.about_item_bns);
            }
        }
    }
}
