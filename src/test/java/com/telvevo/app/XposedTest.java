/*
 * Loads the Xposed module into this process the way the host would, by calling handleLoadPackage
 * with a hand-built LoadPackageParam. It checks the hooks recorded in XposedBridge.hooks and the
 * lines in XposedBridge.lines, and it also checks the records screen. setUp points the module at
 * the app's own data directory through the xposed.prefs.dir property, so preferences committed in
 * a test are the ones the module reads. Both lists are static and are cleared before each test.
 */
package com.telvevo.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevo.app.activities.RecordActivity;
import com.telvevo.app.common.Keys;
import com.telvevo.app.utils.FileUtils;
import com.telvevo.app.xposed.XposedModule;
import com.telvevo.app.xposed.XposedTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import lib.clean.app.model.AppEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Xposed module through the API stand-in, reading the preferences the app writes, and the
 * records screen.
 */
@RunWith(RobolectricTestRunner.class)
public class XposedTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.telvevo.app_preferences", Context.MODE_PRIVATE);
        // the module finds the app's files under <dir>/com.telvevo.app, as under /data/data
        File dir = Files.createTempDirectory("xposed").toFile();
        // A symlink rather than a copy, so preferences committed later in the same test are seen
        // without rewriting any file.
        Files.createSymbolicLink(new File(dir, "com.telvevo.app").toPath(), app.getDataDir().toPath());
        System.setProperty("xposed.prefs.dir", dir.getPath());
        XposedBridge.hooks.clear();
        XposedBridge.lines.clear();
    }

    /**
     * Uses the app's own ApplicationInfo but relabels the package, so one test can pose as the app
     * or as another package. The module is passed in and returned, so one instance can be loaded
     * twice and keep its state.
     */
    private XposedModule load(XposedModule module, String packageName) throws Throwable {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.appInfo = app.getPackageManager().getApplicationInfo("com.telvevo.app", 0);
        param.appInfo.packageName = packageName;
        param.classLoader = getClass().getClassLoader();
        module.handleLoadPackage(param);
        return module;
    }

    @Test
    public void moduleOffHooksNothing() throws Throwable {
        // Only debug is on. With the xposed key unset, the module installs no hook.
        prefs.edit().putBoolean(Keys.debug, true).commit();
        load(new XposedModule(), "com.telvevo.app");
        assertTrue(XposedBridge.hooks.isEmpty());
    }

    @Test
    public void moduleOnHooksAndReadsPreventList() throws Throwable {
        // The prevent list is stored as a JSON array that includes a number. getList returns every
        // element as a string, so 7 comes back as "7".
        prefs.edit().putBoolean(Keys.xposed, true).putBoolean(Keys.debug, true)
                .putString(Keys.xposed_prevent_list, "[\"tencent/cache\", 7]").commit();
        XposedModule module = load(new XposedModule(), "com.telvevo.app");
        assertEquals("[com.telvevo.app.utils.XposedUtils#isModuleActivated, android.content.ContextWrapper#getApplicationContext]",
                XposedBridge.hooks.toString());
        // Run as a hook, isModuleActivated answers true, so inside the host the app sees its
        // module as active.
        assertEquals(true, XposedBridge.hooks.get(0).call(false));
        assertEquals(Arrays.asList("tencent/cache", "7"), module.getList(Keys.xposed_prevent_list));

        // the context hook registers the receiver the app's refresh broadcast reaches
        assertEquals(app, XposedBridge.hooks.get(1).call(app));
        assertTrue(XposedBridge.lines.contains("[Geek] 注册广播成功"));
        prefs.edit().putString(Keys.xposed_prevent_list, "[\"a\"]").commit();
        // The refresh sends the app's broadcast, and idling delivers it to the receiver. The
        // receiver rereads the list from preferences, so getList then gives [a].
        XposedTools.refreshPreventList(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a"), module.getList(Keys.xposed_prevent_list));

        // another app gets only the context hook
        XposedBridge.hooks.clear();
        // The same instance, loaded for another package, adds only the context hook. The hooks
        // were cleared just before, so only this load's hooks are listed.
        load(module, "com.example.other");
        assertEquals("[android.content.ContextWrapper#getApplicationContext]", XposedBridge.hooks.toString());
    }

    @Test
    public void recordsShowEmptyViewWithoutHostAndEntriesWithLabel() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertTrue(TestUtils.lightStatusBar(record));
        // Half a second of looper time lets the screen finish loading. No host has written
        // records, so the empty view shows and the list is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, record.findViewById(R.id.activity_record_empty).getVisibility());
        assertEquals(View.GONE, record.recyclerView.getVisibility());

        // The entry is added directly and bound straight through the adapter to check how one row
        // renders. pre names the package that produced the record and is shown as its label,
        // app_name for this app. packageName is a full path and is shown relative to
        // FileUtils.getRootDir().
        AppEntry entry = new AppEntry();
        entry.packageName = FileUtils.getRootDir() + "tencent/cache";
        entry.pre = "com.telvevo.app";
        record.list.add(entry);
        RecyclerView.ViewHolder holder = record.adapter.onCreateViewHolder(record.recyclerView, 0);
        record.adapter.onBindViewHolder(holder, 0);
        assertEquals(app.getString(R.string.app_name), ((TextView) holder.itemView.findViewById(R.id.layout_item_tip1)).getText().toString());
        assertEquals("tencent/cache", ((TextView) holder.itemView.findViewById(R.id.layout_item_tip3)).getText().toString());
    }
}
