/*
 * Static helpers over Android's input device registry and Bluetooth devices. Each lookup walks the
 * ids returned by InputDevice.getDeviceIds. The describe methods build labels of the form name_id
 * or name_address.
 */
package com.cyveto.mojing.device;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {
	static public List<InputDevice> findDevicesByName(String name){ 
		List<InputDevice> foundJoyStick = new ArrayList<InputDevice>();
		int[] deviceIds = InputDevice.getDeviceIds();
		for(int i = 0; i < deviceIds.length; ++i){
			InputDevice device = InputDevice.getDevice(deviceIds[i]);
			// An id can outlive its device between getDeviceIds and getDevice, so a null here is
			// skipped.
			if(device == null)
				continue;
			// Exact, case-sensitive match, so several controllers of the same model can all be
			// returned.
			if(device.getName().equals(name))
				foundJoyStick.add(device);
		}
		return foundJoyStick;
	}
	
	static public List<InputDevice> getAllDevices(){ 
		List<InputDevice> foundDevices = new ArrayList<InputDevice>();
		int[] deviceIds = InputDevice.getDeviceIds();
		for(int i = 0; i < deviceIds.length; ++i){
			InputDevice device = InputDevice.getDevice(deviceIds[i]);
			foundDevices.add(device);
		}
		return foundDevices;
	}
	
	static public String describeDevice(InputDevice device){
		return device.getName() + "_" + device.getId();
	}
	
	static public String describeBluetoothDevice(BluetoothDevice device){
		return device.getName() + "_" + device.getAddress();
	}
}
