package com.cyveto.mojing.device;

/**
 * Callbacks for device connection, state, key and axis changes; the boolean returns report whether
 * the event was handled.
 */
public interface InputListener {
	/** when the device connects.  */
	void onDeviceConnected(String name); 
	/** when the device disconnects.  */
	void onDeviceDisconnected(String name);
	/** Called when the state of an input manager changes */
	void onStateChanged(int state);
	/** when a key goes down.  */
	boolean onKeyDown(String deviceName, int code);
	/** when a key goes up.  */
	boolean onKeyUp(String deviceName, int code);
	/** when a key has been held for a set period */
	boolean onKeyRepeat(String deviceName, int code);
	/** when an axis changes value. */
	boolean onAxis(String deviceName, int code, float value);
	/** when some complex 3-axis changes value.  */
	boolean onMotion(String deviceName, int code, float x, float y, float z);
}
