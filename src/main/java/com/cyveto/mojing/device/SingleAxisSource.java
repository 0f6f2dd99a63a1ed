/*
 * Follows one axis code and reports its scaled value through manager.onAxisMove whenever it moves
 * by more than EPSILON.
 */
package com.cyveto.mojing.device;

import android.view.MotionEvent;

import com.cyveto.mojing.input.InputManagerBase;

public class SingleAxisSource extends AxisSource 
{
	public int axisCode;
    /**
     * Starts at 0, so a first reading of 0 is not reported.
     */
    private float lastRaw;
    
    private float currentValue = -1.0f;

	@Override
	public boolean matchesCode(int axisCode) {
		return this.axisCode == axisCode;
	}
    
	@Override
    public boolean onMotionEvent(MotionEvent event, InputManagerBase manager, String deviceName) {
        boolean changed = false;
        if (axisCode >= 0) {
            currentValue = event.getAxisValue(axisCode);
            if (Math.abs(currentValue - lastRaw) > EPSILON) {
                lastRaw = currentValue;
                manager.onAxisMove(deviceName, code, scale(currentValue));
                changed = true;
            }
        }
        return changed;
    }
   

	@Override
	public void setRange(int axisCode, float inMax, float inMin) {
		// The axisCode argument is not checked; any range passed in replaces the current one.
		this.inMax = inMax;
		this.inMin = inMin;
	}
	
	@Override
	public boolean handleAxes(int axis, float x, float y, float z, InputManagerBase manager, String deviceName) {
		boolean changed = false;
		if(axis == axisCode) {
			// Only z carries the value; x and y are ignored.
			manager.onAxisMove(deviceName, code, scale(z));
			changed = true;
		}
		return changed;
	}
}
