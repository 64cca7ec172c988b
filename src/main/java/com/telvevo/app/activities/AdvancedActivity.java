/*
 * Shows a settings screen with a white theme and light system bars, hosting a preference fragment
 * whose entries come from the advanced preferences XML resource. onCreate sets window flags, theme
 * and status bar colour, then the layout, then makes the toolbar the action bar, and finally
 * places the fragment into the shared fragment container.
 */
package com.telvevo.app.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.preference.PreferenceFragmentCompat;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;

public class AdvancedActivity extends BaseActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // From API 26 the flags are set again with the light navigation bar flag added, replacing
        // the status-bar-only value set on the line above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // The theme is applied before setContentView so that the inflated layout uses it.
        this.setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);
        setContentView(R.layout.activity_fragment);

        toolbar = findViewById(R.id.activity_fragment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.activity_main_advanced);
        setUpToolbar(this, toolbar);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and its state is kept rather than replaced by a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_fragment_container, new AdvancedSettingsFragment()).commit();
        }
    }

    public static class AdvancedSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences_advanced);
        }

    }


}
