/*
 * Builds a launcher list where each title is paired by index with the intent it opens. A tap
 * starts that intent, except on the empty-folder row, which first collects the empty folders off
 * the main thread and stores them in empty_list. On a fresh start, firstStart may stack the auto
 * rule sync, the guide and the welcome screen, depending on saved flags.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.app.GeekApp;
import com.telvevo.app.asynctask.SingleAsyncTask;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one row for each screen that nothing else opens. On start it opens the welcome
 * screen until the licence is accepted, the guide until it has run, and, for Plus, the rule sync
 * in auto mode.
 */
public class MainActivity extends BaseActivity {

    /**
     * Paths of the empty folders, filled by the empty-folder row and read by DetailsActivity.
     */
    public static List<String> empty_list = new ArrayList<>();

    private Context context = this;
    private Toolbar toolbar;
    private ListView listView;
    /**
     * titles and intents grow together in addRow, so row n's title and intent share index n.
     * Adding to only one list would make taps open the wrong screen.
     */
    private List<String> titles = new ArrayList<>();
    private List<Intent> intents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered so that leaving the welcome screen closes the app.
        GeekApp.getInstance().addActivity(this);
        // init must run before actions, because actions sets the adapter on the listView that init
        // finds. appcompat likewise needs the toolbar init found.
        init();
        actions();
        appcompat();
        setStatusBar();
        // Once per start, not again when the screen is made anew.
        if (savedInstanceState == null) {
            firstStart();
        }
    }

    private void init() {
        toolbar = findViewById(R.id.activity_main_toolbar);
        listView = findViewById(R.id.activity_main_list);
    }

    private void actions() {
        addRow(R.string.activity_main_clean, new Intent(context, DirtActivity.class));
        addRow(R.string.activity_main_analyse_size, new Intent(context, AnalyseSizeActivity.class));
        addRow(R.string.menu_engine, new Intent(context, EngineActivity.class));
        addRow(R.string.activity_main_ignore, new Intent(context, IgnoreActivity.class));
        // Undo opens the same screen as the ignore row and is told apart only by the undo extra.
        addRow(R.string.activity_main_undo, new Intent(context, IgnoreActivity.class).putExtra("undo", true));
        // The isEmptyDir extra is what routes this row to the background walk in the click
        // handler.
        addRow(R.string.activity_main_empty_dir, new Intent(context, DetailsActivity.class).putExtra(Keys.isEmptyDir, true));
        addRow(R.string.activity_advanced_title_interval, new Intent(context, IntervalActivity.class));
        addRow(R.string.activity_contribution_title, new Intent(context, ContributionActivity.class));
        addRow(R.string.activity_record_title, new Intent(context, RecordActivity.class));
        addRow(R.string.activity_main_eat_memory, new Intent(context, EatMemoryActivity.class));
        addRow(R.string.menu_settings, new Intent(context, SettingsActivity.class));
        addRow(R.string.activity_main_advanced, new Intent(context, AdvancedActivity.class));
        addRow(R.string.activity_main_debug, new Intent(context, DebugActivity.class));
        addRow(R.string.activity_pay_tip1, new Intent(context, PayActivity.class));
        addRow(R.string.buy_pro_title, new Intent(context, PurchaseActivity.class));
        addRow(R.string.menu_about, new Intent(context, AboutActivity.class));
        addRow(R.string.activity_license, new Intent(context, LicenseActivity.class));
        addRow(R.string.activity_main_custom, new Intent(context, CustomActivity.class));
        addRow(R.string.activity_main_function, new Intent(context, FunctionActivity.class));
        // The adapter is built after every row is added and shows the titles list in order.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent intent = intents.get(position);
                // Every row without the isEmptyDir extra opens at once.
                if (!intent.getBooleanExtra(Keys.isEmptyDir, false)) {
                    startActivity(intent);
                    return;
                }
                // The walk over the whole storage runs off the main thread.
                new SingleAsyncTask<Void, List<String>>() {
                    @Override
                    protected List<String> doInBackground() {
                        return FileUtils.getEmptyDir();
                    }

                    @Override
                    protected void onExecuteSucceed(List<String> result) {
                        // empty_list is replaced before DetailsActivity starts, so that screen
                        // reads this walk's result. The screen opens only after the walk succeeds.
                        empty_list = result;
                        startActivity(intent);
                    }
                }.executeSingle();
            }
        });
    }

    /**
     * Keeps both lists in step. The title resource is resolved to text once, when the row is
     * added.
     */
    private void addRow(int title, Intent intent) {
        titles.add(getString(title));
        intents.add(intent);
    }

    private void appcompat() {
        setSupportActionBar(toolbar);
    }

    /**
     * The auto sync opens first and the guide next, so the welcome screen lies on top of both.
     */
    private void firstStart() {
        SPUtils sp = new SPUtils(context);
        // The sync opens with auto=true only when PLUS is set and the saved auto flag is true; the
        // flag defaults to off.
        if (PLUS && sp.getBoolean(Keys.auto, false)) {
            startActivity(new Intent(context, EngineActivity.class).putExtra("auto", true));
        }
        // guideMode and isFirst default to true, so settings without them show both the guide and
        // the welcome screen.
        if (sp.getBoolean(Keys.guideMode, true)) {
            startActivity(new Intent(context, GuideActivity.class));
        }
        if (sp.getBoolean(Keys.isFirst, true)) {
            startActivity(new Intent(context, WelcomeActivity.class));
        }
    }
}
