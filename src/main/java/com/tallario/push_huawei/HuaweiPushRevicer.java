/*
 * Receives Huawei push callbacks for the token, pass-through messages, notification events and
 * connection state, and forwards each as an Intent to listeners registered in-process. The
 * listener list is static and shared by every receiver instance; registration and dispatch all
 * lock listenersLock. onToken also publishes the token through AppConstants and, when
 * Md5Util.isHuaweiPushAvailable reports false, stores it and unregisters it with HMSAgent.
 */
package com.tallario.push_huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class HuaweiPushRevicer extends PushReceiver {

	// 广播定义
	public static final String ACTION_UPDATE_UI = "action.updateUI";
	/**
	 * Used both as the action and as the extra key holding the token.
	 */
	public static final String ACTION_UPDATE_TOKEN = "action.updateToken";

	// TAG定义
	public static final String TAG = "HuaweiPushRevicer";

	/**
	 * Listeners run synchronously on the callback's thread while the lock is held; a listener must
	 * not add or remove listeners from inside onUpdate, because the lock is reentrant and changing
	 * the list mid-iteration throws ConcurrentModificationException.
	 */
	private static List<UpdateListener> listeners = new ArrayList<>();
	private static final Object listenersLock = new Object();

	public static interface UpdateListener {
		void onUpdate(Intent intent);
	}

	/**
	 * Duplicates are kept, so a listener added twice gets each Intent twice and needs two
	 * removals; null is accepted and skipped at dispatch.
	 */
	public static void addListener(UpdateListener listener) {
		synchronized (listenersLock) {
			listeners.add(listener);
		}
	}

	public static void removeListener(UpdateListener listener) {
		synchronized (listenersLock) {
			listeners.remove(listener);
		}
	}

	/**
	 * 申请PUSH权限回调方法
	 */
	@Override
	public void onToken(Context context, String tokenInternal, Bundle bundle) {
		String beLongId = bundle.getString("belongId");
		String tokenStr;
		// The Huawei token becomes the push token, with HUAWEI as its source.
		AppConstants.pushToken =tokenInternal;
		AppConstants.pushSource = "HUAWEI";
		tokenStr = "belongId is:" + beLongId + " Token is:" + tokenInternal;
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_TOKEN);
		intent.putExtra(ACTION_UPDATE_TOKEN, tokenInternal);

		dispatchToListeners(intent);

		intent = new Intent();
		intent.setAction(ACTION_UPDATE_UI);
		intent.putExtra("log", tokenStr);

		dispatchToListeners(intent);

		// The token is published above even when it is then deleted here; HUAWEI_PUSHID keeps the
		// value that was unregistered, and the delete result is only logged.
		if(!Md5Util.isHuaweiPushAvailable(context))
		{
			PreferenceUtils.putString(context, "HUAWEI_PUSHID", tokenInternal);
			// 调用反注册Token接口，在不需要接收消息push时调用
			HMSAgent.Push.deleteToken(tokenInternal, new DeleteTokenHandler() {
				@Override
				public void onResult(int rspCode) {
					Logger2.logInfo(TAG, "deleteToken:end " + "code=" + rspCode);
				}
			});
		}


		Logger2.logInfo(TAG, "onToken tokenIn:" + tokenInternal);
	}

	/**
	 * 消息透传回调方法
	 */
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {

		try {
			// A null byte array or a decoding failure lands in the catch, which reports the error
			// text to listeners in place of the content.
			String content = new String(msg, "UTF-8");
			Logger2.logInfo(TAG, "onPushMsg tokenIn" + content);
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_UI);
			intent.putExtra("log", "Receive a push pass message with the message:" + content);
			dispatchToListeners(intent);
		} catch (Exception e) {
			String errLog = "Receive push pass message, exception:" + e.getMessage();
			Logger2.logInfo(TAG, errLog);

			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_UI);
			intent.putExtra("log", errLog);
			dispatchToListeners(intent);
		}
		return false;
	}

	/**
	 * 通知状态回调方法（通知栏通知到达，通知被点击等事件）
	 */
	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		int notifyId = 0;
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_UI);
		if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) { // 通知栏消息点击
			// Only opened or button-click events read pushNotifyId and cancel that notification;
			// for other events notifyId stays 0, which the log text then shows.
			notifyId = extras.getInt("pushNotifyId", 0);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
		}
		// 获取消息内容
		String message = extras.getString("pushMsg");
		Object type = extras.get("type");
		Logger2.logInfo(TAG, "onEvent :" + message);
		Logger2.logInfo(TAG, "type :" + type+ ":" + extras.toString());
		intent.putExtra("log", "Received event,notifyId:" + notifyId + " msg:" + message);

		dispatchToListeners(intent);
		// The base class is still called, after listeners have been notified.
		super.onEvent(context, event, extras);
	}

	/**
	 * PUSH连接状态回调
	 *
	 * @param pushState true= 已连接，false=未连接
	 */
	@Override
	public void onPushState(Context context, boolean pushState) {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_UI);
		intent.putExtra("log", "The Push connection status is:" + pushState);
		dispatchToListeners(intent);
	}

	private static void dispatchToListeners(Intent intent) {
		synchronized (listenersLock) {
			for (UpdateListener listener : listeners) {
				if (listener != null) {
					listener.onUpdate(intent);
				}
			}
		}
	}
}
