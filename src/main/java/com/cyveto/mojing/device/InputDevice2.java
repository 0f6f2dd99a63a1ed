package com.cyveto.mojing.device;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;

import java.util.ArrayList;

public abstract class InputDevice2 {
	public static final int KEY_TYPE_NONE = 0;
	public static final int KEY_TYPE_PRESS = 1;
	public static final int KEY_TYPE_AXIS = 2;
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	
	/**
	 * Names this device is registered under
	 */
	protected String[] names;
	/**
	 * Name of class used for this device.
	 */
	public String className = null;
	/**
	 * Device name
	 * At runtime will be supplied to the init method
	 */
	public String deviceName = null;
	/**
	 * Connection identifier, used when looking up the profile
	 */
	public String connection = null;
	/**
	 * Platform type, selects which profile family gets loaded
	 */
	public int platform = 0;
	/**
	 * -1 means no code has been seen yet.
	 */
	public int lastCode = -1;
	protected int code = 0;
	/**
	 * Connection state, one of the STATE_ constants
	 */
	public int state = STATE_IDLE;
	/**
	 * true if the device can be expected to deliver inputs
	 */
	protected boolean enabled = false;
	protected InputManagerBase manager = null;
	public static int instanceCount = 0;
	/** Mojing protocol seen last (2 for the Mojing 2 pad). */
	public static int MOJING_PROTOCOL_NOW = 0;
	/** Android input device id, device family and protocol, set by the managers. */
	public int deviceId = -1;
	public int deviceType = 0;
	public int protocolType = 0;
	
	protected JoystickConfig.Profile profile = null;
	protected SparseIntArray keyMap = null;
	protected ArrayList<AxisSource> axisSources = null;
	
	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	
	/**
	 * Stores the identifying names and picks up the current input manager.
	 */
	public void init(String name, String info, String connection, Object bundle){
		this.className = info;
		this.deviceName = name;
		this.connection = connection;
		
		// The manager is taken at init time; a manager replaced later is not picked up.
		manager = InputManager2.getManager();
	}
	
	/**
	 * Loads the profile, calls onConnect and sets the state to connecting on success
	 * @return true if onConnect is true, otherwise false
	 */
	public boolean connect() {
		// Synchronized on the device so the profile load and state change are not interleaved with
		// disconnect.
		synchronized (this) {
			loadProfile();
			boolean result;
			if(onConnect()) {
				// A successful connect only reaches CONNECTING; CONNECTED has to be set elsewhere.
				state = STATE_CONNECTING;
				result = true;
			}
			else {
				state = STATE_IDLE;
				result = false;
			}
			return result;
		}
	}
	
	/**
	 * Calls onDisconnect and sets the state to idle on success
	 * @return true if onDisconnect is true, otherwise false
	 */
	public boolean disconnect() {
		synchronized (this){
			boolean result;
			if(onDisconnect()) {
				state = STATE_IDLE;
				result = true;
			}
			else {
				// A failed disconnect leaves the device marked connected, whatever state it had
				// before.
				state = STATE_CONNECTED;
				result = false;
			}
			return result;
		}
	}
	
	/**
	 * @return true if you can expect to receive inputs
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * @return true if the event has been handled
	 */
	public abstract boolean onKeyEvent(KeyEvent event);
	
	/**
	 * @return true if the event has been handled
	 */
	public abstract boolean onMotionEvent(MotionEvent event);
	
	protected abstract void onStart();
	
	/**
	 * @return true if the connection was established
	 */
	protected abstract boolean onConnect();
	
	/**
	 * @return true if the device was disconnected
	 */
	protected abstract boolean onDisconnect();
	
	/**
	 * @return true if name is one of the names this device is registered under
	 */
	public boolean hasName(String name) {
		boolean ok = false;
		// Throws if names was never set.
		for (String v : names)
			if (v.equals(name)) {
				ok = true;
				break;
			}
		return ok;
	}
	
	protected void loadProfile() {
		JoystickConfig config = JoystickConfig.getInstance();
		
		// Platforms 2, 3, 4 and 99 use fixed profile families; any other value looks up by device
		// name.
		switch (platform) {
		case 2:
			profile = config.findProfile("Mojing", this.connection);
			keyMap = config.getKeyMap("Mojing");
			break;
		case 3:
			profile = config.findProfile("Mojing3", this.connection);
			keyMap = config.getKeyMap("Mojing3");
			break;
		case 4:
			profile = config.findProfile("Mojing4-A", this.connection);
			keyMap = config.getKeyMap("Mojing4-A");
			break;
		case 99:
			profile = config.findProfile("VR-BOX", this.connection);
			keyMap = config.getKeyMap("VR-BOX");
			break;
		default:
			profile = config.findProfile(this.deviceName, this.connection);
			keyMap = config.getKeyMap(this.deviceName);
			break;
		}
		// fall back to the wildcard profile
		if (profile == null && code == 0)
			profile = config.findProfile("*", this.connection);
		// Without a profile, axisSources keeps its old value, which may be null.
		if (profile != null)
			axisSources = profile.toInputMappings();
	}

	/**
	 * Update a generic axis for this device; not handled by default
	 */
	public boolean onAxisUpdate(int code, float x, float y, float z) {
		return false;
	}
	
	
}
