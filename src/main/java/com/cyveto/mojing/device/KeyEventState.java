/*
 * Tracks the up/down state of one key and reports changes to the shared input manager. setState
 * sends key-up or key-down only when the state changes, and it records the press time on key-down.
 * Once the key has been held longer than the profile's long-press time, each further DOWN call
 * sends a long press. Long presses therefore depend on setState being called repeatedly.
 */
package com.cyveto.mojing.device;

import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;

public class KeyEventState{
		public static final int STATE_UP = 0;
		public static final int STATE_DOWN = 1;
		public int keyCode = 0;
		public int state = STATE_UP;
		public long lastPressTime = 0;
		public boolean pressed = false;
		String keyName = null;
		protected JoystickConfig.Profile profile = null;
		protected InputManagerBase inputManager = null;
		public KeyEventState(int keyCode, String keyName, JoystickConfig.Profile profile){
			this.inputManager = InputManager2.getManager();
			this.profile = profile;
			this.keyCode = keyCode;
			this.keyName = keyName;
		}
		public void setState(int newState) {
			// A repeated state sends nothing, except the long-press check below.
			if(newState != state) {
				if(newState == STATE_UP) {
					inputManager.onKeyUp(keyName, keyCode);
				}
				else {
					inputManager.onKeyDown(keyName, keyCode);
					// Recorded on each down transition; the long-press timing below measures from
					// this time.
					lastPressTime = System.currentTimeMillis();
				}
				state = newState;
			} else if (state == STATE_DOWN && System.currentTimeMillis() - lastPressTime > profile.inputUsage.getLongPressMs()) {
				// 按住超过长按时间后持续上报长按
				inputManager.onKeyLongPress(keyName, keyCode);
			}
		}
	}
