/*
 * Asks Baidu's LocationClient for a fix every intervalMillis until a network-based location
 * arrives, then stops and reports it. Only one session exists at a time: the static client and
 * request hold it, and startLocate first stops any earlier one. Each listener and runnable checks
 * its own client against the static one, so callbacks from a stopped session are ignored.
 */
package com.tallario.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tallario._bean.LocationBean;

/**
 * Locates the device through Baidu location and reports the place to a callback.
 */
public class LocationHelper {

	public interface LocateCallback {
		void onLocateSucceed(LocationBean location);

		void onLocateFailed();

		void onLocating();
	}

	/**
	 * The main looper means onLocating and each location request run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static LocationClient client;
	private static Runnable request;

	public static void startLocate(Context context, final long intervalMillis, final LocateCallback callback) {
		stopLocate();
		final LocationClient locationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A reply from a client that has since been replaced or stopped is dropped.
				if (client != locationClient) return;
				// Only a network-type fix counts; any other type or a null location is reported as
				// a failure, and polling goes on.
				if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {
					LocationBean bean = new LocationBean();
					bean.latitude = location.getLatitude();
					bean.longitude = location.getLongitude();
					bean.province = location.getProvince();
					bean.city = location.getCity();
					bean.addName = location.getAddrStr();
					// Stopping before the callback keeps a new startLocate made inside the
					// callback from being stopped right after it starts.
					stopLocate();
					callback.onLocateSucceed(bean);
				} else {
					callback.onLocateFailed();
				}
			}
		});
		client = locationClient;
		request = new Runnable() {
			@Override
			public void run() {
				if (client != locationClient) return;
				callback.onLocating();
				locationClient.requestLocation();
				// The request schedules itself again, so polling ends only when stopLocate removes
				// it.
				handler.postDelayed(this, intervalMillis);
			}
		};
		locationClient.start();
		// The first request runs at once; later ones follow every intervalMillis.
		handler.post(request);
	}

	public static void stopLocate() {
		if (request != null) {
			handler.removeCallbacks(request);
			request = null;
		}
		if (client != null) {
			client.stop();
			client = null;
		}
	}
}
