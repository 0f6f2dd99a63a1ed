/*
 * Process-wide facade that creates one InputManagerBase through InputManagerFactory on the first
 * getInstance or getInstanceForType call and forwards each of its instance methods to it. The
 * static manager field is shared state. Whichever accessor runs first fixes the manager type, and
 * later calls asking for another type get the same instance. Instance methods dereference manager
 * directly, so an accessor must run before them; only applyProtocolConfig tolerates a null
 * manager.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.device.InputListener;

public class InputManager2 {

  public final static String PROTOCOL_BLUETOOTH = "Protocol_Bluetooth";
  public final static int TYPE_NORMAL = 1;
  public final static int TYPE_MOBILE_CINEMA = 2;

  public final static int EVENT_KEY_DOWN = 1;
  public final static int EVENT_KEY_UP = 2;
  public final static int EVENT_KEY_LONG_PRESS = 3;

  static InputManagerBase manager = null;
  

  private static InputManager2 instance = null;

  public static void applyProtocolConfig(String path) {
    if (manager != null) {
      manager.applyProtocolConfig(path);
    }
  }

  /**
   * An unrecognised type still creates the instance but leaves manager null, because the factory
   * returns null for it.
   */
  public static InputManager2 getInstanceForType(int type) {
    if (instance == null) {
      instance = new InputManager2();
      manager = InputManagerFactory.createManager(type);
    }
    return instance;
  }

  public static InputManager2 getInstance() {
    if (instance == null) {
      instance = new InputManager2();
      manager = InputManagerFactory.createManager(InputManagerFactory.TYPE_4_NORMAL);
    }
    return instance;
  }

  public static InputManagerBase getManager() {
    return manager;
  }

  public void  setProtocol(String name) {
    manager.selectProtocol(name);
  }

  public synchronized boolean setCallback(Activity cb) {
    return manager.setCallback(cb);
  }

  /**
   * Returns the current input callback. May return null.
   */
  public InputListener getCallback() {
    return manager.getCallback();
  }

  public void connect(Activity activity, String configPath) {
    manager.connect(activity, configPath);
  }

  public void disconnect() {
    manager.disconnectAll();
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    return manager.dispatchKeyEvent(event);
  }

  public boolean dispatchMotionEvent(MotionEvent event) {
    return manager.dispatchMotionEvent(event);
  }

  public boolean onKeyLongPressForManager(String name, final int keyCode) {
    return manager.onKeyLongPress(name, keyCode);
  }
}
