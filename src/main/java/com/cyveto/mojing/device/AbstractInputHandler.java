/*
 * Maps joystick unique names to device classes and builds device objects on demand. loadHandlers
 * asks the JoystickConfig singleton for the profiles whose connection equals inputType. It
 * resolves each profile's class inside a package named after inputType and registers that class
 * under every joystick name in the profile. createHandler then looks the name up and instantiates
 * the class. Subclasses set inputType, which both selects the profiles and forms the package path,
 * so it must hold its final value before loadHandlers runs.
 */
package com.cyveto.mojing.device;

import android.app.Activity;

import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractInputHandler {
	
	private InputManagerBase inputManager = null;
	/**
	 * Filled only by loadHandlers; when two profiles list the same joystick name, the profile
	 * loaded later overwrites the earlier class.
	 */
	HashMap<String, Class<?>> classByName = new HashMap<String, Class<?>>();
	
	protected String inputType = "";
	
	public AbstractInputHandler()
	{
		inputManager = InputManager2.getManager();
	}
	
	/**
	 * Reports only whether the shared input manager sees the device as connected; it does not
	 * check that a class is registered for the name.
	 */
	public boolean isSupported(String joyStickUniqueName){

		if(!inputManager.isConnected(joyStickUniqueName)){
			return false;
		}

		return true;
	}
	
	public abstract void onCreate(Activity activity);
	public abstract void release();
	public abstract void onResume(Activity activity);
	public abstract void onPause(Activity activity);
	
	public InputDevice2 createHandler(String joyStickUniqueName) {
		Class<?> sourceClass = classByName.get(joyStickUniqueName);

		if(sourceClass != null){
			try {
				// Needs an accessible no-argument constructor. A failed instantiation, or a class
				// that is not an InputDevice2 (ClassCastException), is caught below, so the method
				// returns null instead of throwing.
				return (InputDevice2)sourceClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void loadHandlers(){
		List<JoystickConfig.Profile> profiles = JoystickConfig.getInstance().getProfilesByConnection(inputType);
		// Cleared before rebuilding so that a reload drops names that belonged to profiles which
		// are no longer returned.
		classByName.clear();
		for(JoystickConfig.Profile profile : profiles){
			try {
				
				// Class name is built as com.cyveto.mojing.input.<inputType>.<ClassName>;
				// profiles whose class is missing are skipped.
				registerClass(Class.forName("com.cyveto.mojing.input." + inputType + "." + profile.className), profile);
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void registerClass(Class<?> sourceClass, JoystickConfig.Profile profile){
		for (String joyStickUniqueName : profile.joyStickNames)
		{
			classByName.put(joyStickUniqueName, sourceClass);
		}
	}
	
}
