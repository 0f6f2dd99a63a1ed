/*
 * Claims every axis code and reports raw, unscaled values through onAxisMove under each axis's own
 * code, watching in onMotionEvent only axes registered with putAxis.
 */
package com.cyveto.mojing.device;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.mojing.input.InputManagerBase;

public class SparseAxisSource extends AxisSource {
	
	SparseArray<Float> axisValues = new SparseArray<Float>();
	
	@Override
	public boolean matchesCode(int axisCode) {
		return true;
	}

	@Override
	public boolean onMotionEvent(MotionEvent event, InputManagerBase manager, String deviceName) {
		// Each registered axis is reported only if it moved beyond EPSILON from its stored value;
		// true is returned even when nothing changed.
		for(int i = 0; i < axisValues.size(); ++i) {
			int axis = axisValues.keyAt(i);
			float oldValue = axisValues.valueAt(i).floatValue();
			float newValue = event.getAxisValue(axis);
			if (Math.abs(oldValue - newValue) > AxisSource.EPSILON) {
				manager.onAxisMove(deviceName, axis, newValue);
				axisValues.setValueAt(i, newValue);
			}
		}
		return true;
	}

	@Override
	public boolean handleAxes(int axis, float x, float y, float z, InputManagerBase manager, String deviceName) {
		manager.onAxisMove(deviceName, axis, z);
		return true;
	}

	@Override
	public void setRange(int axisCode, float inMax, float inMin) {}
	
	public void putAxis(int axis, float oldValue) {
		// The value given becomes the baseline for the first comparison.
		axisValues.put(axis, oldValue);
	}

}
