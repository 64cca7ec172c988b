/*
 * Shows a white-themed debug settings screen whose entries come from the debug preferences XML
 * resource, using the same layout, window flags and fragment container setup as the other
 * preference screens.
 */
package com.telvevo.app.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.preference.PreferenceFragmentCompat;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;

public class DebugActivity extends BaseActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From API 26 the flags are set again with the light navigation bar flag added,
            // replacing the value set just above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        this.setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);
        setContentView(R.layout.activity_fragment);

        toolbar = findViewById(R.id.activity_fragment_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is a fixed literal rather than a string resource, so it is the same in every
        // locale.
        toolbar.setTitle("DEBUG");
        setUpToolbar(this, toolbar);

        // The fragment is added only on a fresh start, so after recreation the restored fragment
        // and its state are kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_fragment_container, new DebugSettingsFragment()).commit();
        }
    }

    public static class DebugSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences_debug);
        }

    }


}
