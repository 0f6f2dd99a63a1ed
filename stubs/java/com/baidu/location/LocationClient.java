// Stand-in for the Baidu location client: there is no fix unless a test sets one (setTestFix); each request answers on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation testFix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public static void setTestFix(double latitude, double longitude, String province, String city, String street) {
        testFix = new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, province, city, street);
    }

    public static void clearTestFix() {
        testFix = null;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setDebug(boolean debug) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        // The answer comes only from the static test fix, shared by all clients, never from
        // sensors or the network as with Baidu's client.
        BDLocation fix = testFix;
        final BDLocation location;
        if (fix == null) {
            location = new BDLocation(BDLocation.NO_FIX, Double.MIN_VALUE, Double.MIN_VALUE, null, null, null);
        } else if (option.needAddress) {
            location = fix;
        } else {
            location = new BDLocation(fix.getLocType(), fix.getLatitude(), fix.getLongitude(), null, null, null);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
