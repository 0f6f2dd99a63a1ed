/*
 * Fallback handler for Bluetooth devices without a name-matched handler; sets type 100.
 */
package com.cyveto.mojing.bluetooth;

import com.cyveto.mojing.input2.InputDeviceHandler;

public class GenericBluetoothDevice extends InputDeviceHandler {
	public GenericBluetoothDevice(){
		super();
		// general bluetooth device type
		deviceType = 100;
	}
}
