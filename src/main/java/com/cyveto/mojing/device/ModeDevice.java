package com.cyveto.mojing.device;

/**
 * Device with a public integer mode field.
 */
public class ModeDevice extends DeviceBase {
	
    public int mode;
}
