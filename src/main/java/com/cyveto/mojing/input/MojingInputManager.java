/*
 * Bridges joystick handlers to MojingSDK: connect loads configuration, has each listener load its
 * handlers and starts them with a poll timer that periodically calls stopListeners to release
 * handlers and scan for disconnected devices. Key down/up and single-axis moves are forwarded to
 * MojingSDK, while long presses and three-axis moves are only acknowledged. disconnectAll cancels
 * the timer, disconnects the devices and clears the activity references.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.util.Log;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.bluetooth.SimpleBluetoothJoyStickManager;
import com.cyveto.mojing.device.AbstractInputHandler;
import com.cyveto.mojing.device.InputDevice2;
import com.cyveto.mojing.device.JoystickConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MojingInputManager extends InputManagerBase{
    @Override
	public synchronized boolean setCallback(Activity activity) {
		return true;
	}

	@Override
    protected boolean startConnection(Activity activity) {
		context = activity;
		startListeners();
		return true;
    }
    
    //Registers the bluetooth joystick listener when the bluetooth protocol is selected
    @Override
    public void selectProtocol(String protocol)
    {
    	// Only this exact string adds the Bluetooth joystick handler; any other value leaves the
    	// listener list unchanged.
    	if("Protocol_Bluetooth".equals(protocol))
    	{
    		this.addListener(SimpleBluetoothJoyStickManager.getInstance());
    	}
    }
    
    @Override
    public void connect(Activity activity, String config)
    {
    	readMetaData(activity);
    	// If the metadata disables the joystick, nothing is marked connected and no configuration
    	// or handler is loaded.
    	if (!useJoystick)
    		return;
    	
    	connected = true;
    	context = activity;

    	// Configuration is loaded before loadHandlers and startConnection, so listeners load
    	// handlers and start only after it.
    	super.loadConfig(config, 2);
    	for (AbstractInputHandler tracker : listeners) {
    		tracker.loadHandlers();
    	}
    	startConnection(activity);
    }
    
    @Override
    protected synchronized void stopListeners() {
    	for (AbstractInputHandler tracker : listeners)
    		tracker.release();
    	
    	// Called from the poll timer as well as direct callers; being synchronized keeps a tick
    	// from overlapping another release and scan.
    	scanDisconnectedDevices();
    }
    
    @Override
    public void startListeners() {
    	for (AbstractInputHandler tracker : listeners)
    		tracker.onCreate(null);
    	
    	synchronized (timerLock) {
	    	if (pollTimer == null) {
		    	pollTimer = new Timer();
		    	// First tick after 1500 ms, then every 3000 ms measured from the previous run.
		    	pollTimer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		            	synchronized (timerLock) {
		            		// Re-checked under the lock so a tick that fires after disconnectAll
		            		// nulled the timer does nothing.
		            		if (pollTimer != null) {
		            			stopListeners();
		            		}
		            	}
		            }
		        }, 1500, 3000);
	    	}
    	}
    }    
    
    @Override
    public boolean onKeyDown(String device, int keyCode){
    	MojingSDK.d("device key " + keyCode + " up, name: " + device);
    	Log.d("MojingIputManager", "device key " + keyCode + " up, name: " + device);
    	// true marks a press; onKeyUp sends the same call with false.
    	MojingSDK.OnKeyEvent(device, keyCode, true);
    	return true;
    }
    
    @Override
    public boolean onKeyUp(String device, int keyCode){
    	MojingSDK.d("device key " + keyCode + " up, name: " + device);
    	Log.d("MojingIputManager", "device key " + keyCode + " up, name: " + device);
    	MojingSDK.OnKeyEvent(device, keyCode, false);
    	return true;
    }
    
    @Override
    public boolean onKeyLongPress(String device, int keyCode){
    	// Reported as handled but not passed to MojingSDK; onMove below does the same.
    	return true;
    }

    @Override
    public boolean onMove(String device, int axis, float x, float y, float z){
    	return true;
    }

    @Override
    public boolean onAxisMove(String device, int axis, float value){
    	MojingSDK.d("device axis " + device + " value: " + value);
    	Log.d("MojingIputManager", "device axis " + device + " value: " + value);
    	MojingSDK.OnAxisEvent(device, axis, value);
    	return true;
    }

    @Override
    public void onBluetoothAdapterStateChanged(int state){
    	
    }

    @Override
    protected void notifyDeviceConnected(String name) {
    	MojingSDK.d("device connected, name: " + name);
    	Log.d("MojingIputManager", "device connected, name: " + name);
    }

    @Override
    protected void notifyDeviceDisconnected(String name) {
    	MojingSDK.d("device disconnected, name: " + name);
    	Log.d("MojingIputManager", "device disconnected, name: " + name);
    }

    @Override
    public void disconnectAll(){
    	MojingSDK.d("MojingInputManagerForUnreal::Disconnect>>>>>>>>>>>");
        synchronized (timerLock) {
            try
            {
		    	// Cancelled, purged and nulled under timerLock so a pending tick sees null; any
		    	// error is logged and disconnection continues.
		    	if (pollTimer != null) {
		    		pollTimer.cancel();
		    		pollTimer.purge();
		    		pollTimer = null;
		    	}
            }
            catch(Exception e)
            {
            	MojingSDK.d("MojingInputManagerForUnreal::Disconnect cancel timer error!");
            }
    	}
    	MojingSDK.d("MojingInputManagerForUnreal::Disconnect after timer!");
    	for (AbstractInputHandler tracker : listeners)
    		tracker.onResume(context);
    	MojingSDK.d("MojingInputManagerForUnreal::Disconnect after stop factory!");
    	
    	try 
    	{
	    	// one device per pass, with a fresh iterator each time
	    	while(!devices.isEmpty())
	    	{
	    		// Taking only the first entry from a new iterator keeps the loop valid if
	    		// disconnectDevice changes the map; it ends once devices is empty or an exception
	    		// escapes.
	    		Iterator<Map.Entry<String, InputDevice2>> it = devices.entrySet().iterator();
	    		if(it.hasNext()) 
	    		{
	    			Map.Entry<String, InputDevice2> entry = it.next();
	    			MojingSDK.d("MojingInputManagerForUnreal:: before disconnect: " + entry.getKey());
	    			disconnectDevice(entry.getKey());
	    			MojingSDK.d("MojingInputManagerForUnreal:: disconnect: " + entry.getKey());
	    		}
	    	}
    	}catch (Exception ex){
    		ex.printStackTrace();
    	}
    	devices.clear();

    	if(activity != null)
    	{
    		MojingSDK.d("MojingInputManagerForUnreal::Disconnect activity: " + activity.getComponentName());
    	}
    	else
    	{
    		MojingSDK.d("MojingInputManagerForUnreal::Disconnect activity: " + "null");
    	}
    	context = null;
    	activity = null;
    	callback = null;
        
    	MojingSDK.d("MojingInputManagerForUnreal::Disconnect<<<<<<<<<<<<");
    }

    @Override
    protected boolean applyProtocolConfig(String which){
    	
    	synchronized(connectLock)
    	{
	    	// While connected is false nothing is loaded, yet true is still returned.
	    	if (connected)
	    	{
	    		JoystickConfig config = JoystickConfig.getInstance();
	    		config.loadFromFile(which, 1);
	    		// The user file loads after the named one, so it is applied second; a null or
	    		// empty name skips it.
	    		if(userConfigFile != null && userConfigFile.isEmpty() == false)
	    		{
	    			config.loadFromFile(userConfigFile, 1);
	    		}
	    	}
    	}
    	return true;
    }
}
