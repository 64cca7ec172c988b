/*
 * Fetches a poem line in a short-lived started service. When online, onCreate starts a GetPoemTask
 * given this service; sendWhat posts a code to the service's handler, and code 200 stops the
 * service.
 */
package com.telvevo.app.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telvevo.app.tasks.GetPoemTask;
import com.telvevo.app.utils.AppUtils;

/**
 * 获取诗句
 */
public class GetPoemService extends Service {

  public Context context = this;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    // With no connection no task starts, so the service stops itself at once.
    if( AppUtils.isConnectingToInternet(context)) {
      new GetPoemTask(this).start();
    } else {
      stopSelf();
    }
    super.onCreate();
  }

  @SuppressLint("HandlerLeak")
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if( msg.what == 200 ) {
        stopSelf();
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Wraps the code in a new Message and queues it on that service's handler, so handling happens
   * on the handler's thread, not the caller's.
   */
  public static void sendWhat( GetPoemService service, int what ) {
    Message message = new Message();
    message.what = what;
    service.handler.sendMessage(message);
  }
}
