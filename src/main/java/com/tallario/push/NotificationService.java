/*
 * Service that only logs its lifecycle callbacks and returns null from onBind, so it cannot be
 * bound; MyPushIntentService skips posting notifications while it reports this service running.
 */
package com.tallario.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallario.common.Logger2;

public class NotificationService extends Service {
	private static final String TAG="NotificationService";
	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.logInfo(TAG, "onCreate");
		
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.logInfo(TAG, "onStartCommand");
		
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger2.logInfo(TAG, "onBind");
		
		return null;
	}


}
