/*
 * Input manager for the normal type. selectProtocol registers the Bluetooth joystick handler.
 * connect, guarded by connectLock and the connected flag, reads meta-data, loads the joystick map,
 * has each handler load its handlers, then sets the callback and starts the listeners.
 */
package com.cyveto.mojing.input;

import android.app.Activity;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.bluetooth.BluetoothJoyStickManager2;
import com.cyveto.mojing.device.AbstractInputHandler;
import com.cyveto.mojing.device.JoystickConfig;

public class NormalInputManager extends InputManagerBase {
  @Override
  protected boolean startConnection(Activity activity) {
    if (setCallback(activity)) {
      startListeners();
      return true;
    }
    return false;
  }

  @Override
  public void selectProtocol(String protocol) {
    // Any other name, including the BLE protocol, adds nothing; a repeated call adds the same
    // handler again, since addListener keeps duplicates.
    if (InputManagerBase.PROTOCOL_BLUETOOTH.equals(protocol)) {
      addListener(BluetoothJoyStickManager2.getInstance());
    }
  }

  @Override
  public void connect(Activity activity, String cfgPath) {

    synchronized (connectLock) {

      MojingSDK.logDebug("MojingInputManagerForNormal::Connect>>>>>>>>>>>");

      // A second connect before disconnectAll is ignored, keeping the first activity and config.
      if (connected) {
        MojingSDK.logDebug("MojingInputManagerForNormal::Connect call connect again without calling disconnect<<<<<<<<<");
      } else {

        connected = true;
        context = activity;

        readMetaData(activity);
        // With the joystick disabled in meta-data, connected is still true but nothing is loaded
        // or started, so connect stays a no-op until disconnectAll.
        if (useJoystick) {
          super.loadConfig(cfgPath, InputManagerFactory.TYPE_4_NORMAL);
          for (AbstractInputHandler l : listeners) {
            l.loadHandlers();
          }
          startConnection(activity);

          MojingSDK.logDebug("MojingInputManagerForNormal::Connect activity: " + activity.getComponentName());
          MojingSDK.logDebug("MojingInputManagerForNormal::Connect<<<<<<<<<<");
        }
      } //connect结束
    }
  }

  @Override
  protected boolean applyProtocolConfig(String path) {
    synchronized (connectLock) {
      // Nothing is reloaded while disconnected; the method returns true whether or not anything
      // loaded.
      if (connected) {
        JoystickConfig config = JoystickConfig.getInstance();
        config.loadFromFile(path, InputManagerFactory.TYPE_4_NORMAL);

        //如果有用户扩展配置文件，再起作用
        if (userConfigFile != null && !userConfigFile.isEmpty()) {
          config.loadFromFile(userConfigFile, InputManagerFactory.TYPE_4_NORMAL);
        }
      }
    }
    return true;
  }
}
