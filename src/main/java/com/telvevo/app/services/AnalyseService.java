/*
 * Runs one data-gathering pass in a started service and reports when it ends. On creation, unless
 * the static progressing flag shows a pass already running, it sets that flag, prepares a progress
 * notification when Notifier is enabled, broadcasts GETTING and starts a GetDataTask that is given
 * this service. A message with what 200 on handler ends the pass: it broadcasts DONE, clears the
 * notification, may show a toast and stops the service. The static fields hold shared results that
 * outlive any one service instance, and onDestroy cancels the task this instance started.
 */
package com.telvevo.app.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.telvevo.app.async.AnalysisTask;
import com.telvevo.app.app.BaseActivity;

import app.cleaner.core.model.AppInfo;
import app.cleaner.core.model.FileItem;
import com.telvevo.app.data.DataLoader;
import com.telvevo.app.tasks.GetDataTask;
import com.telvevo.app.utils.BroadcastUtils;
import com.telvevo.app.utils.Analyser;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.Notifier;
import com.telvevo.app.utils.FileUtils;

import com.telvevo.app.R;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyseService extends Service {

  /**
   * Static, so it survives the service being recreated; onCreate only sets it true, and
   * setProgressing is public so other code can change it.
   */
  public static boolean progressing = false;

  /**
   * Holds several FileItems per integer key; isIdle counts all values, so an empty cache reports
   * idle.
   */
  public static MultiValuedMap<Integer, FileItem> resultCache = new ArrayListValuedHashMap<>();
  public static HashMap<String, AppInfo> itemMap = new HashMap<>();
  public static BigInteger total = BigInteger.ZERO;
  /**
   * Read when the class loads and read again in each onCreate.
   */
  public static String rootPath = FileUtils.getRootDir();

  public String tag;
  public List<String> names = new ArrayList<>();
  public DataLoader loader;
  public Analyser analyser;
  public AnalysisTask analysisTask;
  public long startTime = 0;
  /**
   * The field initializer captures the service itself for use as a Context.
   */
  public Context context = this;
  public Notifier notifier;

  public static boolean isIdle() {
    return resultCache.size() == 0;
  }

  public void setProgressing(boolean change) {
    progressing = change;
    LogUtils.log("progressing = " + progressing + ", size = " + resultCache.size());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    rootPath = FileUtils.getRootDir();
    loader = new DataLoader(context);
    notifier = new Notifier(context);

    if ( !progressing ) {
      setProgressing(true);
      String getting = getString(R.string.activity_analyse_getting);
      // 创建进度通知
      if (Notifier.enabled) {
        notifier.manager = (NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // The channel id and its visible name are both the localized getting string.
          NotificationChannel channel = new NotificationChannel(getting, getting, NotificationManager.IMPORTANCE_DEFAULT);
          channel.enableLights(true);
          channel.setSound(null, null);
          notifier.manager.createNotificationChannel(channel);
          // Notification channels exist only from API 26; older builders set priority and silence
          // on the builder instead.
          notifier.builder = new Notification.Builder(notifier.context, getting);
        } else {
          notifier.builder = new Notification.Builder(notifier.context).setPriority(Notification.PRIORITY_DEFAULT).setSound(null, null);
        }
        notifier.builder.setCategory(Notification.CATEGORY_RECOMMENDATION)
            .setContentTitle(notifier.context.getString(R.string.activity_analyse_getting))
            .setContentText("0%")
            .setSmallIcon(android.R.drawable.ic_notification_overlay);
      }
      // The GETTING broadcast goes out before the task starts.
      BroadcastUtils.send(context, "com.telvevo.app.GETTING", "");
      // The task receives the service itself, giving it access to these fields and the handler.
      analysisTask = new GetDataTask(this);
      analysisTask.start();
    }

    // The analyser is created on every onCreate, even when a pass was already running.
    analyser = new Analyser(context);
    LogUtils.log("AnalyseService -> running");
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    if( analysisTask != null ) {
      // Only a task started by this instance is cancelled; an instance that skipped starting one
      // has nothing to cancel.
      analysisTask.cancel(true);
      LogUtils.log("AnalyseService -> onDestroy");
    }
    stopSelf();
    super.onDestroy();
  }

  @SuppressLint("HandlerLeak")
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Only code 200 finishes the pass; any other code goes straight to the base handler.
      if (msg.what == 200) {
        BroadcastUtils.send(context, "com.telvevo.app.DONE", "");
        // 取消进度通知，界面不在前台时提示完成
        if (Notifier.enabled) {
          NotificationManager manager = notifier.manager;
          if (manager != null) {
            // The manager is set only in onCreate when Notifier was enabled, hence the null check.
            manager.cancel(0);
          }
          // The toast needs the toast option on and BaseActivity reporting paused.
          if (Notifier.toastEnabled && BaseActivity.paused) {
            Context notifierContext = notifier.context;
            Toast.makeText(notifierContext, notifierContext.getString(R.string.activity_analyse_toast_done), Toast.LENGTH_SHORT).show();
          }
        }
        stopSelf();
      }
      super.handleMessage(msg);
    }
  };

}
