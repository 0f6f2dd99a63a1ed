/*
 * Clears the shared double-screen flag after the parent activity's normal teardown.
 */
package com.tallario._mj;

import com.mj.sdk.playsdk.config.PlayConfig;

public class VideoPlayDoubleActivity extends VideoPlayActivity {

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayConfig.doubleScreenActive = false;
	}
}
