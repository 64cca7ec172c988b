/*
 * Hosts a preference screen that shows the device ID, a stored size figure and Xposed-related
 * options, and reacts to a few preference taps. The activity fills static fields (context, the
 * container layout and sp) that the static helpers and the nested SettingsFragment read, so the
 * fragment relies on the activity having set them first. Options gated by the PLUS flag are
 * enabled only when it is set, and the two Xposed entries also require
 * XposedUtils.isModuleActivated().
 */
package com.telvevo.app.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.telvevo.app.R;
import com.telvevo.app.app.BaseActivity;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.SPUtils;
import com.telvevo.app.utils.SizeUtils;
import com.telvevo.app.utils.XposedUtils;
import com.google.android.material.snackbar.Snackbar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class SettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * These are static so that the static nested fragment and the static helpers can reach them;
     * each new activity instance overwrites them.
     */
    private static FrameLayout layout;
    private static Context context;
    private static SPUtils sp;
    private static Preference preference_size, preference_id, preference_xposed, preference_xposed_clear;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // After recreation the framework restores the existing fragment, so a new one is added
        // only on first creation to avoid stacking a duplicate.
        if( savedInstanceState == null )
            replaceFragment(R.id.activity_settings_container, new SettingsFragment());
        init();
        actions();
        appcompat();
        setStatusBar();
    }

    private void init() {
        toolbar = findViewById(R.id.activity_settings_toolbar);
        layout = findViewById(R.id.activity_settings_container);
    }

    private void actions() {
        sp = new SPUtils(context);
    }
    
    private void appcompat() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(str(context, R.string.menu_settings));
        setUpToolbar(this, toolbar);
    }

    private static void setId() {
        preference_id.setSummary(ANDROID_ID);
    }

    private static void setSize() {
        // The byte count from a fresh SPUtils is turned into a display string by
        // SizeUtils.getFormatSize.
        preference_size.setSummary(SizeUtils.getFormatSize(new SPUtils(context).getSize()));
    }

    private static void setXposed() {
        // Both Xposed entries are enabled together and only when the module check and PLUS are
        // both true; otherwise both are disabled.
        boolean enabled = XposedUtils.isModuleActivated() && PLUS;
        preference_xposed.setEnabled(enabled);
        preference_xposed_clear.setEnabled(enabled);
    }

    private static void snackBar(String string) {
        Snackbar.make(layout, string, Snackbar.LENGTH_LONG).show();
    }

    public void replaceFragment(int viewId, Fragment fragment){
        getFragmentManager().beginTransaction().replace(viewId, fragment).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Without PLUS these four options keep whatever enabled state the XML declares.
            if (PLUS) {
                findPreference(Keys.auto).setEnabled(true);
                findPreference(Keys.uninstall).setEnabled(true);
                findPreference(Keys.sort).setEnabled(true);
                findPreference(Keys.empty).setEnabled(true);
            }
            // The activity sets the static context before super.onCreate, which may restore this
            // fragment, so it is already set when these helpers use it.
            preference_size = findPreference(Keys.size);
            // These statics must be assigned before setId(), setSize() and setXposed() run, since
            // those helpers read them directly.
            preference_id = findPreference(Keys.id);
            preference_xposed = findPreference(Keys.xposed);
            preference_xposed_clear = findPreference(Keys.xposed_clear);
            setId();
            setSize();
            setXposed();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
            super.onPreferenceTreeClick(preferenceScreen, preference);
            // The id and reset entries are matched by literal keys, while the other checks use
            // Keys constants.
            if( preference == findPreference("id") ) {
                clipboard(context, ANDROID_ID);
                snackBar( getResources().getString(R.string.activity_settings_copied) );
            } else if( preference == findPreference("reset") ) {
                new AlertDialog.Builder(context).setMessage( str(context, R.string.string_confirm) ).setPositiveButton(OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reset happens only after confirmation. The size summary is not
                        // refreshed here, so it still shows the old figure until setSize() runs
                        // again.
                        sp.resetSize();
                        snackBar( getResources().getString(R.string.activity_settings_reset_success) );
                    }
                }).setNegativeButton(CANCEL, null).show();
            }
            // These hints react only when a switch has just been turned on; turning one off does
            // nothing here.
            if ( ( preference instanceof SwitchPreference ) && ( (SwitchPreference) preference ).isChecked() ) {
                if( preference == findPreference(Keys.uninstall) ) {
                    Snackbar.make(layout, R.string.activity_settings_permission_tip, Snackbar.LENGTH_LONG).setAction(R.string.activity_settings_grant, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Requests the overlay permission through XXPermissions. Both
                            // callbacks are empty, so the result is not acted on here.
                            XXPermissions.with(getActivity()).permission("android.permission.SYSTEM_ALERT_WINDOW").request(new OnPermission() {
                                @Override public void hasPermission(List<String> granted, boolean isAll) {}
                                @Override public void noPermission(List<String> permissions, boolean quick) {}
                            });
                        }
                    }).show();
                } else if( preference == findPreference("empty") )
                    snackBar( getResources().getString(R.string.activity_settings_tip) );
            }
            // Always returns false, so the click is not reported as consumed.
            return false;
        }

    }

}
