/*
 * Reads up to three axes from one MotionEvent and forwards them together through manager.onMove, x
 * scaled by the inherited range and y and z by their own once set. Motion events forward only when
 * some component moved beyond EPSILON; handleAxes forwards given values without that check.
 */
package com.cyveto.mojing.device;

import android.view.MotionEvent;

import com.cyveto.mojing.input.InputManagerBase;

public class MultiAxisSource extends  AxisSource
{
	public int xCode, yCode, zCode;
	public float yMax, yMin, zMax, zMin;
    
    /**
     * Kept in x, y, z order; an axis whose code is negative is never read and stays at its earlier
     * value, initially 0.
     */
    private final float[] lastValues = new float[3];
    private final float[] values = new float[3];
    
    @Override
    public boolean matchesCode(int axisCode) {
    	return axisCode == xCode || axisCode == yCode || axisCode == zCode;
    }

    @Override
    public boolean onMotionEvent(MotionEvent event, InputManagerBase manager, String deviceName) {
        boolean changed = false;

        if (xCode >= 0)
        	values[0] = event.getAxisValue(xCode);
        if (yCode >= 0)
        	values[1] = event.getAxisValue(yCode);
        if (zCode >= 0)
        	values[2] = event.getAxisValue(zCode);
	    
	    if (Math.abs(values[0] - lastValues[0]) > EPSILON ||
        		Math.abs(values[1] - lastValues[1]) > EPSILON ||
        		Math.abs(values[2] - lastValues[2]) > EPSILON) {
	    	lastValues[0] = values[0];
	    	lastValues[1] = values[1];
	    	lastValues[2] = values[2];
            manager.onMove(deviceName, code,
                    scale(values[0]), scale(values[1], yMax, yMin), scale(values[2], zMax, zMin));
            changed = true;
        }
        return changed;
    }

	/** Scales y or z by its own range once one is set; until then by the x range. */
	private float scale(float value, float max, float min) {
		// Example: y range 0..255 and output -1..1 map 128 to 2*128/255 ≈ 1.004; with yMax and
		// yMin both 0 the x range applies.
		return max > min ? (outMax - outMin) * value / (max - min) : scale(value);
	}

	@Override
	public void setRange(int axisCode, float inMax, float inMin) {
		// Checked in order, so a code shared with xCode only sets x.
		if (xCode == axisCode) {
			this.inMax = inMax;
			this.inMin = inMin;
		} else if (yCode == axisCode) {
			yMax = inMax;
			yMin = inMin;
		} else if (zCode == axisCode) {
			zMax = inMax;
			zMin = inMin;
		}
	}
	
	@Override
	public boolean handleAxes(int axis, float x, float y, float z, InputManagerBase manager, String deviceName) {
		boolean changed = false;
		if(axis == xCode || axis == yCode || axis == zCode) {
			manager.onMove(deviceName, code, scale(x), scale(y, yMax, yMin), scale(z, zMax, zMin));
			changed = true;
		}
		return changed;
	}
}
