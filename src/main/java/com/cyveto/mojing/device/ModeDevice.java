/*
 * An InputDeviceHandler carrying one extra public integer, mode.
 */
package com.cyveto.mojing.device;

import com.cyveto.mojing.input2.InputDeviceHandler;

public class ModeDevice extends InputDeviceHandler {
	
    public int mode;
}
