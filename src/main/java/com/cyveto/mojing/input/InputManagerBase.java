/*
 * Shared core for input managers: it keeps a map of InputDevice2 objects keyed by name, routes
 * Android key and motion events to the matching device, and relays key, axis, motion and
 * connection events to an InputListener on the activity's UI thread. NormalInputManager, for
 * example, sets context and calls loadConfig, setCallback and startListeners from connect, and
 * disconnectAll clears that state again. devicesLock guards the map, callbackLock guards callback
 * delivery, and connectLock serialises connect with teardown. Devices are dropped when Android no
 * longer lists an input device with the same describeDevice label.
 */
package com.cyveto.mojing.input;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.device.AbstractInputHandler;
import com.cyveto.mojing.device.DeviceUtils;
import com.cyveto.mojing.device.InputDevice2;
import com.cyveto.mojing.device.InputListener;
import com.cyveto.mojing.device.JoystickConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

//使用TimerTask
public abstract class InputManagerBase {

  public static final String PROTOCOL_BLUETOOTH = "Protocol_Bluetooth";
  public static final String PROTOCOL_BLUETOOTH_BLE = "Protocol_Bluetooth_BLE";
  /**
   * Static, so the value last read by readMetaData applies to every manager.
   */
  protected static boolean useJoystick = true;

  protected int retryCount = 10;

  /**
   * Event dispatch and unplug detection both look devices up by their DeviceUtils.describeDevice
   * label. A device only receives events if its deviceName equals that label.
   */
  protected HashMap<String, InputDevice2> devices;
  protected Object devicesLock;
  protected List<AbstractInputHandler> listeners;
  /**
   * Set by setCallback and used to post events to the UI thread; context is the activity given to
   * connect and supplies the assets in loadConfig.
   */
  protected Activity activity;
  protected Activity context;
  /**
   * Non-null only when the activity passed to setCallback implements InputListener.
   */
  protected InputListener callback;
  protected final Object callbackLock;


  protected boolean connected;
  protected Object connectLock; //reentrant lock
  private Object scanLock;
  protected String userConfigFile;

  public abstract void connect(Activity context, String cfgFile);

  protected abstract boolean startConnection(Activity activity);

  public abstract void selectProtocol(String protocol);

  protected abstract boolean applyProtocolConfig(String path);

  /**
   * Cancelled, purged and reset to null by disconnectAll while it holds timerLock.
   */
  Timer pollTimer = null;
  public Object timerLock = new Object();

  /**
   * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the caller
   * owns both.
   */
  public static void copyStream(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[1024];
    for (; ; ) {
      int count = input.read(buffer);
      if (count == -1)
        break;
      output.write(buffer, 0, count);
    }
  }

  /**
   * Returns the cached file path, or null when the asset is absent or the copy fails.
   */
  public static String getDefaultConfigPath(Context context) {
    String path = copyAssetToCache(context, "InputMap_mojing_default.json");
    return path;
  }

  public static String getUnrealConfigPath(Context context) {
    String path = copyAssetToCache(context, "InputMap_mojing_default_for_unreal.json");
    return path;
  }


  /**
   * Finds filename among the assets under MojingSDK and copies it into the cache directory,
   * replacing an earlier copy. It returns the cache path joined by a slash to the name.
   */
  private static String copyAssetToCache(Context context, String filename) {
    String result = null;
    File cacheDir = context.getCacheDir();
    String path = cacheDir.getPath();
    try {
      Resources resources = context.getResources();
      AssetManager assetManager = resources.getAssets();
      String[] files = assetManager.list("MojingSDK");
      // An empty asset folder falls straight through to the null result.
      if (files.length > 0) {
        AssetManager am = resources.getAssets();
        for (String name : files) {
          if (name.compareTo(filename) == 0) {
            // An IOException while copying is swallowed, so a failed copy ends in a null result.
            try {
              InputStream istr = am.open("MojingSDK/" + name);
              File outFile = new File(cacheDir, name);
              OutputStream dstr = new FileOutputStream(outFile);
              InputManagerBase.copyStream(istr, dstr);
              istr.close();
              dstr.flush();
              dstr.close();
              return path + "/" + name;
            } catch (IOException e) { //Swallow
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public InputManagerBase() {
    retryCount = 10;

    devices = new HashMap<String, InputDevice2>();
    devicesLock = new Object();

    listeners = new ArrayList<>();

    activity = null;
    context = null;
    callback = null;
    callbackLock = new Object();

    connected = false;
    connectLock = new Object();

    scanLock = new Object();

    userConfigFile = null;

  }

  /**
   * Stores cb as the event target and, only if it implements InputListener, as the callback. A
   * plain activity leaves callback null, so events are dropped.
   */
  public synchronized boolean setCallback(Activity cb) {
    MojingSDK.logDebug("MojingInputManagerBaseClass::setCallback>>>>>>>>>>>");
    callback = cb instanceof InputListener ? (InputListener) cb : null;
    this.activity = cb;

    if (cb != null) {
      MojingSDK.logDebug("setCallback: callback is " + cb.getComponentName());
    } else {
      MojingSDK.logDebug("setCallback: callback is null");
    }
    MojingSDK.logDebug("setCallback::synchronized before!");
    synchronized (devicesLock) {
      try {
        // Replays onDeviceConnected for each enabled device already in the map, so a listener
        // attached after devices connected still learns of them. An exception while iterating
        // makes the method return false.
        for (Map.Entry<String, InputDevice2> entry : devices.entrySet()) {
          if (entry.getValue().isEnabled()) {
            notifyDeviceConnected(entry.getKey());
          }
        }
      } catch (Exception e) {
        return false;
      }
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::setCallback<<<<<<<<<");
    return true;

  }

  /*
   * Reads the joystick switch from the application's meta-data.
   */
  protected void readMetaData(Activity cb) {
    // Any failure, including a missing meta-data bundle, is caught and logged and leaves
    // useJoystick at its previous value.
    try {
      ApplicationInfo info = cb.getPackageManager()
          .getApplicationInfo(cb.getPackageName(), PackageManager.GET_META_DATA);
      if (info == null) {
        MojingSDK.logError("Can not getActivityInfo : ComponentName = " + cb.getComponentName());
      }

      Bundle meta = info.metaData;
      if (meta == null) {
        MojingSDK.logError("Can not get metaData , ComponentName = " + cb.getComponentName());
      }
      // A missing key counts as true.
      useJoystick = meta.getBoolean("com.cyveto.mojing.joystick.use", true);
    } catch (Exception e) {
      MojingSDK.logError("Get meta-data error: " + e.toString());
    }
  }


  public InputListener getCallback() {
    return callback;
  }

  public Context getContext() {
    return context;
  }

  protected void addListener(AbstractInputHandler listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  /**
   * Gives each registered handler onCreate with the callback activity, then runs stopListeners,
   * which releases those handlers when an activity is set and scans for unplugged devices.
   */
  public void startListeners() {
    for (AbstractInputHandler l : listeners) {
      l.onCreate(activity);
    }
    stopListeners();
  }

  public void onPause() {

  }

  /**
   * Posts to the UI thread and returns before the listener runs; nothing is posted without an
   * activity. The callback is read inside the task, so one cleared before the task runs is
   * skipped.
   */
  protected void notifyDeviceConnected(final String name) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onConnected::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onConnected::synchronized>>>>>");
              if (callback != null) {
                callback.onDeviceConnected(name);
                MojingSDK.logDebug("bluetooth devcie " + name + " connected" + ", callback is:" + activity.getComponentName());
              }
              MojingSDK.logDebug("onConnected::synchronized<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    }
  }

  /**
   * Adds the device under its deviceName whatever connect() returns, and without notifying the
   * listener. A device with the same name replaces the earlier entry.
   */
  public void registerDevice(InputDevice2 device) {
    synchronized (devicesLock) {
      device.connect();
      MojingSDK.logDebug("ReadyToConnect::>>>>>>>>>>>" + device.deviceName);
      devices.put(device.deviceName, device);
      MojingSDK.logDebug("ReadyToConnect::<<<<<<<<<<");
    }
  }

  public boolean isConnectedQuick(String name) {
    return isConnected(name);
  }

  public void unregisterDevice(String name) {
    synchronized (devicesLock) {
      MojingSDK.logDebug("RemoveFromReadyToConnectList::>>>>>>>>>>>" + name);
      devices.remove(name);
      MojingSDK.logDebug("RemoveFromReadyToConnectList::<<<<<<<<<<");
    }
  }

  /**
   * Only a successful connect() puts the device in the map and fires onDeviceConnected; on failure
   * the map is left alone and false is returned.
   */
  public boolean connectDevice(InputDevice2 device) {
    MojingSDK.logDebug("MojingInputManagerBaseClass::onConnect>>>>>>>> begain! name=" + device.deviceName);
    if (device.connect()) {
      MojingSDK.logDebug("MojingInputManagerBaseClass::onConnect:: " + device.deviceName);
      synchronized (devicesLock) {
        devices.put(device.deviceName, device);
      }
      notifyDeviceConnected(device.deviceName);
      MojingSDK.logDebug("MojingInputManagerBaseClass::onConnect<<<<<<< OK!" + " name=" + device.deviceName);
      return true;
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::onConnect<<<<<<<Connect failed! name=" + device.deviceName);
    return false;
  }
  
  public void onInputDeviceAdded(int deviceId) {
    Log.d("InputManager", "onInputDeviceAdded" + deviceId);
  }

  public void onInputDeviceChanged(int deviceId) {
    Log.d("InputManager", "onInputDeviceChanged" + deviceId);
  }

  /**
   * The removed id is only logged; removal is found by rechecking the whole map against the
   * devices Android still lists.
   */
  public void onInputDeviceRemoved(int deviceId) {
    Log.d("InputManager", "onInputDeviceRemoved" + deviceId);
    scanDisconnectedDevices();
  }
  

  public boolean handleSystemKey(int keyCode) {
    return false;
  }

  /**
   * Handlers are released only when an activity is set, but the unplug scan runs either way.
   */
  synchronized protected void stopListeners() {
    synchronized (scanLock) {
      if (activity != null) {
        for (AbstractInputHandler l : listeners) {
          l.release();
        }
      }
      scanDisconnectedDevices();
    }
  }

  /**
   * Runs one scan 2000 ms later on a new Timer thread. That Timer is not stored in pollTimer, so
   * disconnectAll does not cancel it.
   */
  public void scheduleScan() {
    Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        scanDisconnectedDevices();
      }
    }, 2000);
  }

  synchronized public void scanDisconnectedDevices() {
    MojingSDK.logDebug("MojingInputManagerBaseClass::ScanDisconnetDevices>>>>>>>>>>>");

    // Names are collected first and disconnected after devicesLock is released. Removing entries
    // during the entrySet loop would throw ConcurrentModificationException.
    List<String> toRemove = new ArrayList<String>(); //用一个List来保存disconnected devices
    synchronized (devicesLock) {
      for (Map.Entry<String, InputDevice2> entry : devices.entrySet()) {
        // Only devices whose getCode() is 0 are checked; the others stay in the map whether or not
        // they are unplugged.
        if (entry.getValue().getCode() == 0) {
          String key = entry.getKey();
          if (isDeviceUnplugged(key)) {
            toRemove.add(key);
          }
        }
      }
    }

    for (String name : toRemove) { //遍历List逐一去掉
      MojingSDK.logDebug("MojingInputManagerBaseClass::ScanDisconnetDevices::for>>>>>>>>>>");
      disconnectDevice(name);
      MojingSDK.logDebug("MojingInputManagerBaseClass::ScanDisconnetDevices::for<<<<<<<<<<");
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::ScanDisconnetDevices<<<<<<<<<<");
  }

  /**
   * Calls the device's disconnect(), posts onDeviceDisconnected and drops the entry, all under
   * devicesLock. An unknown name does nothing.
   */
  public void disconnectDevice(String name) {
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");

    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect::" + name);

    synchronized (devicesLock) {
      InputDevice2 device = devices.get(name);
      if (device != null) {
        device.disconnect();
        notifyDeviceDisconnected(name);
        // remove immediately
        devices.remove(name);
        MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect disconect device:" + name);
      }
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");


  }

  /**
   * Like disconnectDevice, but the device's own disconnect() runs only when useful is true; the
   * listener is notified and the entry removed either way.
   */
  public void disconnectDeviceOptionally(String name, boolean useful) {
    InputDevice2 device;
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");

    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect::" + name + " " + useful);

    synchronized (devicesLock) {
      device = devices.get(name);
      if (device != null) {
        if (useful) {
          device.disconnect();
        }
        notifyDeviceDisconnected(name);
        // remove immediately
        devices.remove(name);
        MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect disconect device:" + name);
      }
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");
  }

  /**
   * Disconnects the first entry whose Android deviceId matches. It returns at once, because
   * disconnectDevice has just removed an entry and continuing the iteration would throw. The
   * nested devicesLock in disconnectDevice does not block, since Java monitors are reentrant for
   * the same thread.
   */
  public void disconnectByDeviceId(int deviceId) {
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect>>>>>>>>>>>");

    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect::" + deviceId);

    synchronized (devicesLock) {
      for (Map.Entry<String, InputDevice2> entry : devices.entrySet()) {
        if (deviceId == entry.getValue().deviceId) {
          disconnectDevice(entry.getValue().deviceName);
          return;
        } else
          MojingSDK.logDebug("MojingInputManagerBaseClass:: disconnect: " + entry.getKey());
      }
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect<<<<<<<<<<<");
  }

  /**
   * Counterpart of registerDevice: disconnects and removes the device without notifying the
   * listener.
   */
  public void disconnectReadyDevice(String name) {
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnectReadToConnect>>>>>>>>>>>");
    synchronized (devicesLock) {
      InputDevice2 device = devices.get(name);
      if (device != null) {
        device.disconnect();
        devices.remove(name);
        MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnectReadToConnect disconect device:" + name);
      }
    }
    MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnectReadToConnect<<<<<<<<<<<");
  }

  /**
   * Returns 0 for a name that is not in the map, the same value as a device whose state is 0.
   */
  public int getDeviceState(String name) {
    InputDevice2 device;
    synchronized (devicesLock) {
      device = devices.get(name);
    }
    return device != null ? device.state : 0;
  }

  /**
   * A name counts as unplugged unless some currently listed Android input device yields the same
   * describeDevice label. For example, when no devices are listed, every name is unplugged.
   */
  protected boolean isDeviceUnplugged(String name) {
    boolean result = true;
    int[] deviceIds = InputDevice.getDeviceIds();
    for (int i = 0; i < deviceIds.length; ++i) {
      InputDevice device = InputDevice.getDevice(deviceIds[i]);
      String label = DeviceUtils.describeDevice(device);
      if (label.equals(name)) {
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * Removes the device and notifies the listener without calling the device's own disconnect().
   */
  public void disconnectByDevice(String name) {
    MojingSDK.logDebug("onDisconnectByDevice::>>>>>>>>>>>");
    synchronized (devicesLock) {
      InputDevice2 device = devices.get(name);
      if (device != null) {
        devices.remove(name); //断开连接后,从列表中把它抹去
        MojingSDK.logDebug("onDisconnectByDevice::remove name " + name);
        notifyDeviceDisconnected(name);
      }
    }
    MojingSDK.logDebug("onDisconnectByDevice::<<<<<<<<");
  }

  public boolean isDeviceConnected(String name) {
    return isConnected(name);
  }

  public boolean isConnected(String name) {
    boolean result;
    MojingSDK.logDebug("IsConnected::>>>>>>>>>>>");

    synchronized (devicesLock) {
      result = devices.containsKey(name);
    }
    MojingSDK.logDebug("IsConnected::name:" + name + "result = " + result);
    MojingSDK.logDebug("IsConnected::<<<<<<<<");
    return result;

  }


  protected void notifyDeviceDisconnected(final String name) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onDisConnected::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onDisConnected::synchronized>>>>>");
              if (callback != null) {
                callback.onDeviceDisconnected(name);
                MojingSDK.logDebug("bluetooth devcie " + name + " disconnected!");
              }
              MojingSDK.logDebug("onDisConnected::synchronized<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    }
  }

  /**
   * Unlike the other notifications, this calls the listener synchronously on the caller's thread
   * under callbackLock and needs no activity.
   */
  public void onBluetoothAdapterStateChanged(final int state) {
    MojingSDK.logDebug("onBluetoothAdapterStateChanged::synchronized before!");
    synchronized (callbackLock) {
      MojingSDK.logDebug("onBluetoothAdapterStateChanged::synchronized>>>>>");
      if (callback != null) {
        this.callback.onStateChanged(state);
      }
      MojingSDK.logDebug("bluetooth adpter state changed to " + state);
      MojingSDK.logDebug("onBluetoothAdapterStateChanged::synchronized<<<<<");
    }
  }

  protected InputDevice2 getDevice(String name) {
    synchronized (devicesLock) {
      return devices.get(name);
    }
  }

  /**
   * Returns true only when the event's InputDevice maps to a registered device and that device's
   * onKeyEvent reports it handled. Events with no InputDevice or from unknown devices return
   * false.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    InputDevice d = event.getDevice();
    boolean handled = false;
    if (d != null) {
      InputDevice2 id = getDevice(DeviceUtils.describeDevice(d));
      if (id != null) {
        handled = id.onKeyEvent(event);
      }
    }
    return handled;
  }

  public boolean dispatchMotionEvent(MotionEvent event) {
    InputDevice d = event.getDevice();
    boolean handled = false;
    if (d != null) {
      InputDevice2 id = getDevice(DeviceUtils.describeDevice(d));
      if (id != null) {
        handled = id.onMotionEvent(event);
      }
    }
    return handled;
  }

  /**
   * True means the event was queued for the UI thread, not that the listener handled it; false
   * means no activity is set. onKeyUp, onKeyLongPress, onMove and onAxisMove follow the same
   * pattern.
   */
  public boolean onKeyDown(final String name, final int keyCode) {
    MojingSDK.logDebug("Key " + keyCode + " Down");

    boolean result = true;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onKeyDown::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onKeyDown::synchronized>>>>>");
              if (callback != null) {
                MojingSDK.logDebug("Key " + keyCode + " Down" + activity.getComponentName());
                callback.onKeyDown(name, keyCode);
              }
              MojingSDK.logDebug("onKeyDown::synchronized<<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    } else {
      result = false;
    }

    return result;
  }

  public boolean onKeyUp(final String name, final int keyCode) {

    MojingSDK.logDebug("Key " + keyCode + " Up");

    boolean result = true;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onKeyUp::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onKeyUp::synchronized>>>>>");
              if (callback != null) {
                callback.onKeyUp(name, keyCode);
              }
              MojingSDK.logDebug("onKeyUp::synchronized<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    } else {
      result = false;
    }

    return result;
  }

  /**
   * A long press reaches the listener as onKeyRepeat.
   */
  public boolean onKeyLongPress(final String name, final int keyCode) {
    MojingSDK.logDebug("Key " + keyCode + " LongPress");
    boolean result = true;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onKeyLongPress::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onKeyLongPress::synchronized>>>>>");
              if (callback != null) {
                callback.onKeyRepeat(name, keyCode);
              }
              MojingSDK.logDebug("onKeyLongPress::synchronized<<<<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    } else {
      result = false;
    }
    return result;
  }


  public boolean onMove(final String name, final int axisType, final float x, final float y, final float z) {
    boolean result = true;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onMove::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onMove::synchronized>>>>>");
              if (callback != null) {
                callback.onMotion(name, axisType, x, y, z);
              }
              MojingSDK.logDebug("onMove::synchronized<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Single-axis variant delivered to onAxis; its log tags reuse the onMove names.
   */
  public boolean onAxisMove(final String name, final int axis, final float value) {
    boolean result = true;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        public void run() {
          try {
            MojingSDK.logDebug("onMove::synchronized before!");
            synchronized (callbackLock) {
              MojingSDK.logDebug("onMove::synchronized>>>>>");
              if (callback != null) {
                callback.onAxis(name, axis, value);
              }
              MojingSDK.logDebug("onMove::synchronized<<<<<");
            }
          } catch (Exception e) {
            MojingSDK.logError(e.toString());
          }
        }
      });
    } else {
      result = false;
    }
    return result;
  }


  /**
   * Loads the shared JoystickConfig in stages. If MojingSDK names a file, that file is used;
   * otherwise the bundled default asset is read through context. If the SDK file fails to load,
   * the bundled default is loaded. Finally, a non-empty cfgPath is loaded. For example, with no
   * SDK file and cfgPath set, the default asset loads first and cfgPath second. Without context,
   * the asset steps throw and are silently skipped.
   */
  public void loadConfig(String cfgPath, int type) { //加载了摇杆映射表
    JoystickConfig config = JoystickConfig.getInstance();

    boolean result = false;

    String cfgFromSdk = null;

    try {
      cfgFromSdk = MojingSDK.GetJoystickFileName();
      MojingSDK.logDebug("get sdk config file:" + cfgFromSdk);
    } catch (Exception e) {

    }
    // An empty name is treated the same as none.
    if (cfgFromSdk != null && !cfgFromSdk.isEmpty()) {
      result = config.loadFromFile(cfgFromSdk, type);
      MojingSDK.logDebug("load sdk config file:" + cfgFromSdk);
    } else {
      MojingSDK.logDebug("load sdk config failed");
      // Set to true up front, so the fallback block below does not load the default asset a second
      // time.
      result = true;

      InputStream fis = null;
      try {
        Resources res = context.getResources();
        AssetManager assetManager = res.getAssets();
        fis = assetManager.open("MojingSDK/InputMap_mojing_default.json");

        userConfigFile = cfgPath;
        MojingSDK.logDebug("load user config: " + config.loadFromStream(fis, type));
        result = true;
      } catch (Exception e) {
      }
    }

    // Reached only when an SDK file was named but loadFromFile returned false.
    if (!result) {
      InputStream fis = null;
      MojingSDK.logDebug("load sdk config failed");
      try {
        Resources res = context.getResources();
        AssetManager assetManager = res.getAssets();
        fis = assetManager.open("MojingSDK/InputMap_mojing_default.json");

        userConfigFile = cfgPath;
        result = config.loadFromStream(fis, type);
        MojingSDK.logDebug("load user config: " + result);
      } catch (Exception e) {

      }
      MojingSDK.logDebug("load default configfile");
    }

    if (cfgPath != null && !cfgPath.isEmpty()) {
      MojingSDK.logDebug("load user config");
      // Remembered so applyProtocolConfig can load the user file again after a protocol file.
      userConfigFile = cfgPath;
      result = config.loadFromFile(cfgPath, type);
      MojingSDK.logDebug("load user config: " + result);
    }


  }

  /**
   * Under connectLock, this clears connected, cancels the poll timer and calls onResume(context)
   * on each handler. It then removes every device and nulls activity, callback and context, so a
   * later connect starts fresh. Registered handlers stay in listeners.
   */
  public void disconnectAll() {

    synchronized (connectLock) {
      connected = false;

      MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect>>>>>>>>>>>");

      synchronized (timerLock) {
        try {
          if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
          }
        } catch (Exception e) {
          MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect cancel timer error!");
        }
      }
      MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect after timer!");


      for (AbstractInputHandler l : listeners) {
        l.onResume(context);
      }

      MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect after stop factory!");

      /* release devices */
      synchronized (devicesLock) {
        InputDevice2 device = null;
        try { //当前手柄不为空,就一直调
          while (!devices.isEmpty()) {

            // a fresh iterator each round, since the map is modified below
            Set<?> set = devices.entrySet();
            Iterator<?> iterator = set.iterator();
            if (iterator.hasNext()) {

              @SuppressWarnings("unchecked")
              Map.Entry<String, InputDevice2> entry = (java.util.Map.Entry<String, InputDevice2>) iterator
                  .next();

              MojingSDK.logDebug("MojingInputManagerBaseClass:: before disconnect: " + entry.getKey());
              device = devices.get(entry.getKey());

              if (device != null) {

                String name = entry.getKey();
                // Only enabled devices get disconnect() and a listener notification; disabled ones
                // are just removed.
                if (device.isEnabled()) {
                  device.disconnect();
                  notifyDeviceDisconnected(name);
                }
                // remove immediately
                devices.remove(name);
                MojingSDK.logDebug("MojingInputManagerBaseClass::onDisconnect disconect device:" + name);
              }
              MojingSDK.logDebug("MojingInputManagerBaseClass:: disconnect: " + entry.getKey());
            }

          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Clears anything left behind when an exception ended the loop early.
        devices.clear();
      }

      if (activity != null) {
        MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect activity: " + activity.getComponentName());

      } else {
        MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect activity: " + "null");
      }
      activity = null;
      callback = null;
      context = null;


      MojingSDK.logDebug("MojingInputManagerBaseClass::Disconnect<<<<<<<<<<<<");
    }
  }


}
