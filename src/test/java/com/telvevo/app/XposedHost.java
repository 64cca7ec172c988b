package com.telvevo.app;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Does the Xposed host's part with the API stand-in: makes the app's preferences file for the run,
 * loads the module named in assets/xposed_init, loads com.telvevo.app and another package, and
 * prints the hooks the module installed and its log lines. It runs in Robolectric, which serves the
 * Android classes the module uses. Not a test: README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class XposedHost {

    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(Request.method(XposedHost.class, "host")).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void host() throws Throwable {
        File dir = Files.createTempDirectory("xposed").toFile();
        File prefs = new File(dir, "com.telvevo.app/shared_prefs/com.telvevo.app_preferences.xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<map>\n<boolean name=\"xposed\" value=\"true\" />\n<boolean name=\"debug\" value=\"true\" />\n"
                + "<string name=\"xposed_prevent_list\">[&quot;tencent/cache&quot;]</string>\n</map>\n").getBytes());
        System.setProperty("xposed.prefs.dir", dir.getPath());

        String name = new String(Files.readAllBytes(Paths.get("src/main/assets/xposed_init"))).trim();
        IXposedHookLoadPackage module = (IXposedHookLoadPackage) Class.forName(name).getDeclaredConstructor().newInstance();
        for (String pkg : new String[]{"com.telvevo.app", "com.example.other"}) {
            XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
            param.packageName = pkg;
            param.appInfo = new ApplicationInfo();
            param.appInfo.packageName = pkg;
            param.classLoader = XposedHost.class.getClassLoader();
            module.handleLoadPackage(param);
            System.out.println("== " + pkg + " hooks: " + XposedBridge.hooks);
            XposedBridge.hooks.clear();
        }
        System.out.println("== log");
        XposedBridge.lines.forEach(System.out::println);
    }
}
