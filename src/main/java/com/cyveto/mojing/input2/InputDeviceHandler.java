/*
 * Turns Android input events from one device into calls on the shared manager. Joystick move
 * events are offered to each axis source in list order until one takes them. Key events are
 * remapped through keyMap and sent to the manager as down, long-press or up calls. onConnect runs
 * onStart, which copies the motion ranges Android reports into the axis sources, and then sets
 * started; onDisconnect clears it. init must run first so that inputDevice holds the Android
 * device.
 */
package com.cyveto.mojing.input2;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.device.AxisSource;
import com.cyveto.mojing.device.DeviceUtils;
import com.cyveto.mojing.device.InputDevice2;
import com.cyveto.mojing.device.SparseAxisSource;

public class InputDeviceHandler extends InputDevice2 {

    // reference to the InputDevice passed to init; may be null
    protected InputDevice inputDevice = null;
    protected boolean started = false;

    @Override
    public void init(String vendorId, String productId, String deviceName, Object sourceDevice) {
        super.init(vendorId, productId, deviceName, sourceDevice);
        // The cast expects an android InputDevice and throws ClassCastException for any other
        // non-null object; a null source stays null, and onStart then skips the range setup.
        inputDevice = (InputDevice) sourceDevice;
    }

    // --- Motion Event Processing ---
    @Override
    public boolean onMotionEvent(MotionEvent motionEvent) {

        if ((motionEvent.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {

            // Joystick events with any action other than ACTION_MOVE are logged and reported as
            // unhandled.
            if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                MojingSDK.logDebug("MotionEvent with action " + motionEvent.getAction());
                return false;
            }

            if (axisSources == null)
                return false;

            // The first source that returns true consumes the event and later sources never see
            // it, so list order sets priority.
            for (AxisSource as : axisSources) {
                if (true == as.onMotionEvent(motionEvent, manager, deviceName))
                    return true;
            }

        } else {
            MojingSDK.logDebug("MotionEvent with source " + motionEvent.getSource());
        }
        return false;
    }

    // --- Key Event Processing ---
    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {

        boolean result = true;
        // This local shadows the inherited deviceName used for motion events, so key callbacks get
        // a description of the event's own device instead.
        String deviceName = DeviceUtils.describeDevice(keyEvent.getDevice());

        final int action = keyEvent.getAction();

        final int keyCode = keyEvent.getKeyCode();

        // convert key code using the keyCodeMap
        int keyMasked = this.keyMap.get(keyCode);
        // A mapped value of 0 falls back to the raw key code, so no key can be remapped to code 0.
        if (keyMasked == 0)
            keyMasked = keyEvent.getKeyCode();

        switch (action) {
        case KeyEvent.ACTION_DOWN:
            int repeat = keyEvent.getRepeatCount();
            // The first press always goes to onKeyDown. Auto-repeats are split by how long the key
            // has been held: with a 500 ms threshold, a repeat at 600 ms goes to onKeyLongPress
            // and one at 400 ms is another onKeyDown. The test is strict, so a repeat at exactly
            // 500 ms is an ordinary down.
            if (repeat == 0)
                result = manager.onKeyDown(deviceName, keyMasked);
            else {
                long elapsed = keyEvent.getEventTime() - keyEvent.getDownTime();
                if (elapsed > profile.inputUsage.getLongPressMs())
                    result = manager.onKeyLongPress(deviceName, keyMasked);
                else
                    result = manager.onKeyDown(deviceName, keyMasked);
            }
            break;
        case KeyEvent.ACTION_UP:
            result = manager.onKeyUp(deviceName, keyMasked);
            break;
        default:
            // Other actions are reported as handled without reaching the manager.
            result = true;
            break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        if (this.inputDevice != null && this.axisSources != null) {
        	// override sparse axis source with information obtained from Android
        	SparseAxisSource sas = null;
        	// Only the last axis source is checked for being sparse; an axis that a source's code
        	// does not match is added to it with Android's flat value.
        	AxisSource as = axisSources.get(axisSources.size() - 1);
        	if (as instanceof SparseAxisSource) sas = (SparseAxisSource)as; 
            for (InputDevice.MotionRange mr : inputDevice.getMotionRanges()) {
            	if ((mr.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                  	for (AxisSource axisSource : axisSources) {
                		// Every joystick range's max and min are pushed to every axis source, with
                		// max given before min.
                		axisSource.setRange(mr.getAxis(), mr.getMax(), mr.getMin());
                    	if (!axisSource.matchesCode(mr.getAxis())) sas.putAxis(mr.getAxis(), mr.getFlat());
                	}
                }
            }
        }
    }

    @Override
    protected boolean onConnect() {
        // Ranges are applied before started becomes true.
        onStart();
        this.started = true;
        return true;
    }

    @Override
    protected boolean onDisconnect() {
        this.started = false;
        return true;
    }

}
