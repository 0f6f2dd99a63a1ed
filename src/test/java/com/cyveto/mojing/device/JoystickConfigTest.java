/*
 * Robolectric tests that load a minimal one-profile joystick JSON into JoystickConfig, take the
 * first input mapping of the profile for a device, and push raw axis values through it. Each test
 * then checks what reached an activity registered as the InputManager2 callback. The main looper
 * is idled before each assertion, so events delivered through posted messages have arrived by
 * then. The expected strings fix both the order and the values of the events.
 */
package com.cyveto.mojing.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyveto.mojing.input.InputManager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A joystick profile's axis set, read from its JSON, turns a stick move into the d-pad key the profile names. */
@RunWith(RobolectricTestRunner.class)
public class JoystickConfigTest {

    public static class PadActivity extends Activity implements InputListener {
        /**
         * Records presses and releases as "down N" and "up N"; repeats and single-axis events are
         * not recorded, so expectations leave them out.
         */
        final List<String> keys = new ArrayList<String>();
        public void onDeviceConnected(String name) {}
        public void onDeviceDisconnected(String name) {}
        public void onStateChanged(int state) {}
        public boolean onKeyDown(String deviceName, int code) { keys.add("down " + code); return true; }
        public boolean onKeyUp(String deviceName, int code) { keys.add("up " + code); return true; }
        public boolean onKeyRepeat(String deviceName, int code) { return true; }
        public boolean onAxis(String deviceName, int code, float value) { return true; }
        final List<String> moves = new ArrayList<String>();
        /**
         * Records only x and y, joined by a space; z is dropped.
         */
        public boolean onMotion(String deviceName, int code, float x, float y, float z) { moves.add(x + " " + y); return true; }
    }

    /** The first input mapping of a one-profile config whose only axis set is the one given. */
    static AxisSource firstMapping(String device, String axisSet) {
        // One profile for the given device over HID, with no key map and a long press threshold of
        // 60000 ms, well beyond the test's run time.
        String json = "{\"JoyStickConfig\":[{\"Usage\":{\"EnableAllHidDevice\":true},\"JoyStickTypeListforNormal\":[{"
                + "\"ClassName\":\"Pad\",\"Connection\":\"HID\",\"KeyMap\":[],\"JoyStickList\":[\"" + device + "\"],\"InputUsage\":{\"LongPressMS\":60000},"
                + "\"AxisMap\":{\"TranslationType\":1,\"AxisList\":[],\"AxisSetList\":[" + axisSet + "]}}]}]}";
        JoystickConfig config = JoystickConfig.getInstance();
        // The config is a shared instance, so every call reparses it before the profile lookup.
        assertTrue(config.parseJson(json, JoystickConfig.TYPE_NORMAL));
        // The lookup uses the device name and the "HID" connection written into the JSON above.
        return config.findProfile(device, "HID").toInputMappings().get(0);
    }

    static PadActivity listening() {
        InputManager2.getInstance();
        // setup() runs the activity through create, start and resume before it becomes the
        // callback.
        PadActivity activity = Robolectric.buildActivity(PadActivity.class).setup().get();
        InputManager2.getManager().setCallback(activity);
        return activity;
    }

    @Test
    public void eightWayPadSendsTheProfilesDirectionKeys() {
        DpadSource pad = (DpadSource) firstMapping("Pad-1", "{\"JoystickToGamepad\":2,\"DesCode\":7,\"AxisX\":0,\"AxisY\":1,"
                + "\"AxisValueRangeMax\":1,\"AxisValueRangeMin\":-1,\"DPAD_UP\":19,\"DPAD_DOWN\":20,\"DPAD_LEFT\":21,\"DPAD_RIGHT\":22,"
                + "\"DPAD_RIGHT_UP\":31,\"DPAD_RIGHT_DOWN\":32,\"DPAD_LEFT_UP\":33,\"DPAD_LEFT_DOWN\":34,\"USEDPAD_CENTER\":0}");
        // Gives axis 0 a range of -100 to 100, mapped onto the -1 to 1 range in the JSON.
        pad.setRange(0, 100, -100);

        PadActivity activity = listening();
        // The trace: x 90 presses RIGHT (22); x and y at 90 release 22 and press RIGHT_UP (31); x
        // -5 counts as centred, so 31 is released and UP (19) is pressed.
        pad.handleAxes(0, 90, 0, 0, InputManager2.getManager(), "Pad-1");    // right
        pad.handleAxes(0, 90, 90, 0, InputManager2.getManager(), "Pad-1");   // right and up: a diagonal
        pad.handleAxes(0, -5, 90, 0, InputManager2.getManager(), "Pad-1");   // up
        shadowOf(Looper.getMainLooper()).idle();
        // Each change releases the old key before pressing the new one; UP is still held at the
        // end, so there is no "up 19".
        assertEquals("[down 22, up 22, down 31, up 31, down 19]", activity.keys.toString());
    }

    @Test
    public void aStickScalesEachAxisByItsOwnRange() {
        MultiAxisSource stick = (MultiAxisSource) firstMapping("Stick-1",
                "{\"JoystickToGamepad\":0,\"DesCode\":7,\"AxisX\":0,\"AxisY\":1,\"AxisValueRangeMax\":1,\"AxisValueRangeMin\":-1}");
        // Axis 0 spans -100 to 100 and axis 1 spans -1 to 1, so the raw values 50 and 0.5 both
        // scale to 0.5.
        stick.setRange(0, 100, -100);
        stick.setRange(1, 1, -1);

        PadActivity activity = listening();
        stick.handleAxes(0, 50, 0.5f, 0, InputManager2.getManager(), "Stick-1");   // half way on both axes
        shadowOf(Looper.getMainLooper()).idle();
        // Float.toString prints 0.5 as "0.5", so both axes appear as "0.5 0.5".
        assertEquals("[0.5 0.5]", activity.moves.toString());
    }
}
