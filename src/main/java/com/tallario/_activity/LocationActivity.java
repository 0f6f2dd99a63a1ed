/*
 * Starts a location request with LocationHelper when the views are set up, shows the found place's
 * name in a text view, and returns that place to the caller when the text is tapped. The located
 * bean sits in a field that the success callback fills and the click listener reads. Taps before
 * the first success do nothing. The request is stopped in onDestroy.
 */
package com.tallario._activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._bean.LocationBean;
import com.tallario.common.LocationHelper;

/**
 * Locates the user and hands the place found back to the caller.
 */
public class LocationActivity extends BaseActivity {
    private TextView locationText;
    /**
     * Null until the first successful fix. After that it holds a field-by-field copy of the bean
     * the callback was given.
     */
    private LocationBean location;

    @Override
    int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    void initViews() {
        locationText = (TextView) findViewById(R.id.tv_location);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a place is known, so a result is only sent with a real
                // location.
                if (location != null) {
                    Intent data = new Intent();
                    data.putExtra("name", location.getAddName());
                    data.putExtra("city", location.getCity());
                    data.putExtra("province", location.getProvince());
                    data.putExtra("lat", location.getLatitude());
                    data.putExtra("lng", location.getLongitude());
                    // The caller reads the extras name, city, province, lat and lng from this
                    // result; lat and lng are doubles.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        LocationHelper.startLocate(this, 2 * 1000, new LocationHelper.LocateCallback() {
            @Override
            public void onLocateSucceed(LocationBean bean) {
                // Each success replaces the stored place, so a tap always returns the most recent
                // one.
                location = (LocationBean) bean.clone();
                locationText.setText(location.getAddName());
            }

            @Override
            public void onLocateFailed() {
                locationText.setText(R.string.str_locate_failed);
            }

            @Override
            public void onLocating() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the request begun in initViews before the activity goes away.
        LocationHelper.stopLocate();
        super.onDestroy();
    }
}
