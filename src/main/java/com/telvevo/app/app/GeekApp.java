/*
 * Sets up process-wide state when the application starts: it records itself as the shared
 * instance, applies global LogUtils settings, installs CrashHandler as the default
 * uncaught-exception handler and sets a StrictMode VM policy. It also keeps a list of activities
 * that finishActivities can close together, and loads a native library when the class is loaded.
 */
package com.telvevo.app.app;

import android.app.Activity;
import android.app.Application;
import android.os.StrictMode;

import com.telvevo.app.crash.CrashHandler;
import com.telvevo.app.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GeekApp extends Application {

  public static GeekApp instance = null;
  /**
   * Filled by addActivity; finishActivities calls finish on each entry in the order added.
   */
  public List<Activity> activities = new ArrayList<>();

  public static GeekApp getInstance() {
    if( instance == null ) {
      instance = new GeekApp();
    }
    return instance;
  }

  public void addActivity(Activity activity) {
    activities.add(activity);
  }

  public void finishActivities() {
    for( int i = 0; i < activities.size(); i++ ) {
      activities.get(i).finish();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set here so getInstance returns the running application object rather than building a new
    // one.
    instance = this;

    // 使用LogUtils
    new LogUtils.Config(getApplicationContext());
    LogUtils.debug = false;
    if ( !LogUtils.checkTag("Geek") ) {
      LogUtils.tag = "Geek";
      LogUtils.useTag = false;
    } else {
      LogUtils.tag = "";
      LogUtils.useTag = true;
    }
    LogUtils.consoleEnabled = true;
    LogUtils.fileEnabled = false;
    LogUtils.level = 1;

    // 初始化崩溃处理器
    CrashHandler crash = CrashHandler.instance;
    crash.application = this;
    // The handler that was installed before is kept first, so CrashHandler holds the one it
    // replaces.
    crash.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(crash);

    CrashHandler.Config crashConfig = crash.new Config();
    crash.config = crashConfig;
    crashConfig.saveToFile = true;
    crashConfig.restart = true;

    crashConfig.listener = new CrashHandler.Listener() {
    };

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();
  }

  static {
    // Runs once when the class is loaded, before onCreate, so native methods are available from
    // then on.
    System.loadLibrary("native-lib");
  }
}
