/*
 * A notification listener that logs every status bar notification posted ("open") or removed
 * ("shut") under the "dev" tag, using the notification's toString.
 */
package com.tallario._activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tallario.common.Logger2;

/**
 * 通知的收集类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationCollectorService extends NotificationListenerService {

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {

    Logger2.logInfo("dev", "open-----"+ sbn.toString());
  }

  @Override
  public void onNotificationRemoved(StatusBarNotification sbn) {
    Logger2.logInfo("dev", "shut-----" + sbn.toString());
  }
}
