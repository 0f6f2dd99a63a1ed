/*
 * Base for turning Android axis readings into input-manager callbacks; subclasses pick the axis
 * codes they own and convert values through scale.
 */
package com.cyveto.mojing.device;

import android.view.MotionEvent;

import com.cyveto.mojing.input.InputManagerBase;

public abstract class AxisSource {
	public static final int AXIS_NONE = -1;
    public static final int AXIS_POSITIVE = 1;
	public static final int AXIS_NEGATIVE = 2;
	public static final float EPSILON = 1e-06f;
	
    public String name;
    protected int code;
    public float outMax, outMin;
	public float inMin = -100.0f, inMax = 100.0f;
	
	public abstract boolean matchesCode(int axisCode);
    public abstract boolean onMotionEvent(MotionEvent event, InputManagerBase manager, String deviceName);
	public abstract void setRange(int axisCode, float inMax, float inMin);
	
	/**
	 * Uses the span ratio without shifting by inMin: out -1..1 over the default -100..100 maps 50
	 * to 2*50/200 = 0.5.
	 */
	public float scale(float value) {
		return (outMax - outMin) * value / (inMax - inMin);
	}
	
	public boolean handleAxes(int axis, float x, float y, float z, InputManagerBase manager, String deviceName) {
		return false;
	}
}
