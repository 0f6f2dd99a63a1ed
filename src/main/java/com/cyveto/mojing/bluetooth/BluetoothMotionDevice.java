/*
 * Sets connect mode 1 and forwards joystick move events to the parent handler only when the X or Y
 * axis differs from the last forwarded value by more than 1e-6.
 */
package com.cyveto.mojing.bluetooth;

import android.view.InputDevice;
import android.view.MotionEvent;

public class BluetoothMotionDevice extends BluetoothDevice2 {
	protected float lastAxisX = 0;
	protected float lastAxisY = 0;

	public BluetoothMotionDevice() {
		deviceType = 4;
		connectMode = 1;
	}

	@Override
	public boolean onMotionEvent(MotionEvent event) {
		boolean succeed = false;
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			float axisX = event.getAxisValue(MotionEvent.AXIS_X);
			float axisY = event.getAxisValue(MotionEvent.AXIS_Y);
			// Unchanged events are dropped and reported as unhandled; e.g. X 0.5 twice forwards
			// only the first.
			if (Math.abs(axisX - lastAxisX) > 1e-6f
					|| Math.abs(axisY - lastAxisY) > 1e-6f) {
				succeed = true;
				lastAxisX = axisX;
				lastAxisY = axisY;
				super.onMotionEvent(event);
			}
		}
		return succeed;
	}

}
