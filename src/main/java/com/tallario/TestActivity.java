/*
 * Hosts HomePageFragment in the center frame and prints the last location known from the network
 * provider to standard output, if there is one.
 */
package com.tallario;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.fragment.HomePageFragment;

public class TestActivity  extends BaseActivity{

	@Override
	int getLayoutId() {
		return R.layout.center_frame;
	}

	@Override
	void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// The fragment is added under the tag "content", which can later be used to find it.
		fragmentTransaction.add(R.id.center_frame, new HomePageFragment(),"content");
		fragmentTransaction.commit();
		// This may return null when no network fix is cached, hence the check below.
		Location mLocation = getLocation(this.getApplicationContext());
		if (mLocation != null) {
			System.out.println("mLocation.getLongitude() = "+mLocation.getLongitude()+" , mLocation.getLatitude() = "+mLocation.getLatitude());
		}
	}
	
	  /**
     * 获取地理位置
     */
    public Location getLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);
        // This needs location permission at runtime, otherwise it throws SecurityException; it
        // returns a cached fix and does not request a fresh one.
        return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
