/*
 * Connects joystick and gamepad input devices to a shared connection manager, driven by Bluetooth
 * broadcasts, Android input-device callbacks and timers. For each bonded Bluetooth device, the
 * device name selects a handler through createHandler, and the handler's deviceType selects a
 * path. That path either connects an Android InputDevice found by name (the HID path) or by one of
 * the adapter names in hidDeviceNames (the SPP path), or registers the Bluetooth device itself.
 * mustUseSpp chooses between the HID and SPP paths and is refreshed by hasHidDevice before
 * scheduled and type-based connects. scanLock serializes scans, timer tasks, device-added handling
 * and onPause, while timerLock guards connectTimer. onCreate registers the broadcast receiver and
 * the input-device listener; onResume cancels both timers and unregisters them.
 */
package com.cyveto.mojing.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.InputDevice;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;
import com.cyveto.mojing.device.AbstractInputHandler;
import com.cyveto.mojing.device.DeviceUtils;
import com.cyveto.mojing.device.InputDevice2;
import com.cyveto.mojing.input2.InputDeviceHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches bonded Bluetooth devices and attached input devices and hands
 * joysticks over to the input manager.
 */
public class BluetoothJoyStickManager2 extends AbstractInputHandler implements
		InputManager.InputDeviceListener {
	/**
	 * 单例
	 */
	private static BluetoothJoyStickManager2 instance = null;
	/**
	 * Obtained from InputManager2 in the constructor; every connect, register, disconnect and
	 * isConnected call in this class goes through it, keyed by descriptor strings from
	 * DeviceUtils.
	 */
	private InputManagerBase connectionManager = null;
	private static final String TAG = BluetoothJoyStickManager2.class
			.getSimpleName();
	/**
	 * Set only by onCreate; hasUsbDevices returns false while it is null, and onResume uses it to
	 * reach the input service.
	 */
	private Activity activity;

	/**
	 * Private so instances come from getInstance, which also stores the result in instance.
	 */
	private BluetoothJoyStickManager2() {
		super();
		instance = this;
		inputType = "bluetooth";
		this.connectionManager = InputManager2.getManager();
	}

	/**
	 * Created on the first call and returned unchanged on later calls.
	 */
	public static BluetoothJoyStickManager2 getInstance() {
		if (instance == null) {
			instance = new BluetoothJoyStickManager2();
		}
		return instance;
	}

	/**
	 * Synchronized on this instance; receives the adapter state either from ACTION_STATE_CHANGED
	 * or from release.
	 */
	synchronized void handleAdapterState(int value) {
		this.connectionManager.onBluetoothAdapterStateChanged(value);

	}

	void scheduleConnect(BluetoothDevice bluetoothDevice) {
		// A timer is created only while connectTimer is null, and only onResume sets it back to
		// null, so later bond or ACL events are ignored until then. scanMode 1 waits 5000 ms and
		// scanMode 3 waits 500 ms. Any other mode, such as 2, creates the timer but schedules
		// nothing.
		synchronized (timerLock) {
			MojingSDK.logDebug(TAG + ">>>>>>>>");
			if (connectTimer == null) {

				connectTimer = new Timer();
				mustUseSpp = hasHidDevice();

				switch (scanMode) {
				case 1:
					connectTimer.schedule(new ConnectTask(connectTimer,
							bluetoothDevice, true, mustUseSpp), 5000);
					break;
				case 3:
					connectTimer.schedule(new ConnectTask(connectTimer,
							bluetoothDevice, true, mustUseSpp), 500);
					break;
				}

				MojingSDK.logDebug(TAG + "<<<<<<<<");
			}
		}

	}

	protected void removeDevice(BluetoothDevice device) {
		// Uses the Bluetooth descriptor, not an input-device descriptor, and disconnects only when
		// the manager reports that descriptor as connected; otherwise it just logs.
		MojingSDK.logDebug(TAG + " RemoveDevice:>>>>>" + device.getName()
				+ device.getAddress());
		String deviceID = DeviceUtils.describeBluetoothDevice(device);
		if (connectionManager.isConnected(deviceID)) {
			MojingSDK.logDebug(TAG + " Remove Device from list " + device.getName()
					+ device.getAddress());

			connectionManager.disconnectDevice(deviceID);
		}
		MojingSDK.logDebug(TAG + " RemoveDevice:<<<<<" + device.getName()
				+ device.getAddress());
	}

	/**
	 * Prevents a second registerReceiver call and guards unregisterReceiver.
	 */
	boolean receiverRegistered = false;

	/**
	 * All six actions are handled by adapterReceiver; ACTION_CLASS_CHANGED is accepted there but
	 * does nothing.
	 */
	private void registerReceiver(Activity activity) {
		if (!receiverRegistered) {
			IntentFilter ifilter = new IntentFilter();
			ifilter
					.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			ifilter
					.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
			ifilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			ifilter
					.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			ifilter
					.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			ifilter
					.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

			activity.registerReceiver(adapterReceiver, ifilter);

			receiverRegistered = true;
		}
	}

	// scan mode 3 skips scanning when an input device is added
	boolean checkAndScan(int id) {
		// Holding scanLock keeps this from overlapping ScanTask, ConnectTask and onPause. The
		// method returns true in every case, including when scanMode 3 skips the scan.
		synchronized (scanLock) {
			if (3 != scanMode) {
				mustUseSpp = hasHidDevice();
				scanAndConnect(id);
			}
			return true;
		}

	}

	// connects the joystick input device with the given id
	boolean connectInputDevice(int id) {
		// Walks every input device and keeps one only if it matches a joystick, gamepad or
		// joystick-class source, has the given id, and is not yet connected. It wraps that device
		// in a new InputDeviceHandler and stops at the first successful connect. It returns false
		// when nothing matches or the connect fails.
		boolean blnResult = false;
		// try to scan all devices
		for (InputDevice currentDevice : DeviceUtils.getAllDevices()) {
			if (null == currentDevice) {
				continue;
			}
			
			//if the currentDevice is the joystick
			int source = currentDevice.getSources();
			// A device passes if any one of the three masks is fully present in its sources; for
			// example, a device reporting SOURCE_GAMEPAD alone is kept.
			if (((source & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)
					&& ((source & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD)
					&& ((source & InputDevice.SOURCE_CLASS_JOYSTICK) != InputDevice.SOURCE_CLASS_JOYSTICK)) {
				continue;
			}

			//if the currentDevice is the new added currentDevice
			if (currentDevice.getId() != id) {
				continue;
			}

			// does already connected
			String describ = DeviceUtils.describeDevice(currentDevice);
			if (connectionManager.isConnected(describ)) {
				continue;
			}
			// else connect it
			InputDevice2 d = new InputDeviceHandler();
			d.setCode(0);
			//set the id
			d.deviceId = currentDevice.getId();
			//set the Descriptor
			d.init(currentDevice.getName(), describ,
					"bluetooth",
					currentDevice);
			//connect the device
			if (connectionManager.connectDevice(d)) {
				//set the connected lable true
				blnResult = true;
				MojingSDK.logDebug(TAG + "<<<<<<mManager.onConnect" + describ);
				break;
			}

		}

		return blnResult;
	}

	// when some input device is connected.
	boolean connectDevice(BluetoothDevice device) {
		// The handler comes from the device name, with GenericBluetoothDevice (type 100) as the
		// fallback. Types 3 and 4 go straight to connectByMode whatever scanMode is, unlike
		// connectByDeviceType. Any other type value, such as 1, leaves the result false.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean blnResult = false;
		if (null == device) {
			MojingSDK.logDebug(TAG + "<<<<<<<null == bluetoothDevice");
			return false;
		}

		InputDevice2 myInputDeviceClass = super
				.createHandler(device.getName());
		if (null == myInputDeviceClass) {
			myInputDeviceClass = new GenericBluetoothDevice();

		}
		switch (myInputDeviceClass.deviceType) {

		case 2:// NO.2 joy stick
			MojingSDK.logDebug(TAG + " DEVICE_TYPE_MOJING2");
			blnResult = connectMojing2(myInputDeviceClass, device);
			break;
		case 3:// NO.3 joy stick
		case 4:// NO.4 joy stick
			MojingSDK.logDebug(TAG + " DEVICE_TYPE_MOJING3 or DEVICE_TYPE_MOJING4");
			blnResult = connectByMode(myInputDeviceClass, device);
			break;
		case 99:
			MojingSDK.logDebug(TAG + " DEVICE_TYPE_HID_SPECIAL");
			blnResult = connectHidSpecial(myInputDeviceClass, device);
			break;
		case 100:
			MojingSDK.logDebug(TAG + " DEVICE_TYPE_BLUETOOTH_GENERAL");
			blnResult = connectBluetoothGeneral(myInputDeviceClass, device);
			break;

		}
		return blnResult;
	}

	// registers bonded No.3 and No.4 joy sticks.
	boolean connectBondedDevice(BluetoothDevice device) {
		// Unlike connectDevice, there is no fallback handler: an unmatched name returns false.
		// Only types 3 and 4 are registered; every other type returns false.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean blnResult = false;
		if (null == device) {
			MojingSDK.logDebug(TAG + ">>>>>>>>null == bluetoothDevice");
			return false;
		}

		InputDevice2 myInputDeviceClass = super
				.createHandler(device.getName());

		if (null == myInputDeviceClass) {
			MojingSDK.logDebug(TAG + ">>>>>>>>myDevice == null");
			return false;
		}

		switch (myInputDeviceClass.deviceType) {
		// for no3 and no4 into scanMode not Default,just register them.
		case 3:// NO.3 joy stick
		case 4:// NO.4 joy stick
			blnResult = registerDevice(myInputDeviceClass, device);
			break;

		}
		MojingSDK.logDebug(TAG + "<<<<<<");
		return blnResult;
	}

	// use this function for all new InputDevice ,use the spp mode to connect
	boolean connectViaSpp(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		// The Bluetooth device argument is not read. Each adapter name is tried in array order,
		// and a name is used only when exactly one input device carries it; zero or several
		// matches skip to the next name. The method returns true if that device is already
		// connected or the connect succeeds, and false otherwise.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		for (String sHidDeviceName : this.hidDeviceNames) {
			List<InputDevice> inputs = DeviceUtils
					.findDevicesByName(sHidDeviceName);

			if (inputs.size() == 1) {
				// OK we got the Bluetooth connection
				String describ = DeviceUtils
						.describeDevice(inputs.get(0));

				if (connectionManager.isConnected(describ)) {
					MojingSDK.logDebug(TAG + "<<<<<<mManager.IsConnected true");
					return true;
				}
				myInputDeviceClass
						.setCode(0);
				//set the id
				myInputDeviceClass.deviceId = inputs.get(0).getId();
				//set the Descriptor
				myInputDeviceClass.init(inputs.get(0).getName(),
						describ,
						"bluetooth",
						inputs.get(0));
				//connect the device
				if (connectionManager.connectDevice(myInputDeviceClass)) {
					MojingSDK.logDebug(TAG + "<<<<<<mManager.onConnect" + describ);
					return true;
				}
			}
		}

		MojingSDK.logDebug(TAG + "<<<<<<<<<");
		return false;
	}

	// connects the first input device named like the bluetooth device
	boolean connectViaHid(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		// Only the first non-null input device named like the Bluetooth device is examined,
		// because the loop returns after it. If isSupported accepts its descriptor, that counts as
		// success without connecting. An empty list returns false.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean blnResult = false;
		List<InputDevice> inputs = DeviceUtils.findDevicesByName(device
				.getName());
		for (InputDevice input : inputs) {
			if (null == input) {
				continue;
			}
			String deviceID = DeviceUtils.describeDevice(input);
			MojingSDK.logDebug(TAG + " begin to connect device:" + deviceID);

			if (isSupported(deviceID)) {
				blnResult = true;
			} else {
				MojingSDK.logDebug(TAG + " device:" + deviceID + "not in the list");
				myInputDeviceClass
						.setCode(0);
				//set the id
				myInputDeviceClass.deviceId = input.getId();
				//set the Descriptor
				myInputDeviceClass.init(input.getName(),
						deviceID,
						"bluetooth",
						input);
				//connect the device
				if (connectionManager.connectDevice(myInputDeviceClass)) {
					blnResult = true;
				}
			}
			return blnResult;

		}

		MojingSDK.logDebug(TAG + "<<<<<<");
		return blnResult;
	}

	/**
	 * Reads mustUseSpp as it stands; it does not recompute it, so the value comes from the last
	 * hasHidDevice call made by a caller such as connectByDeviceType, scheduleConnect or
	 * checkAndScan.
	 */
	boolean connectByMode(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		// select methods.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean blnResult = false;
		if (mustUseSpp) {
			MojingSDK.logDebug(TAG + " MustUseSpp " + mustUseSpp);
			blnResult = connectViaSpp(myInputDeviceClass, device);
		} else {
			MojingSDK.logDebug(TAG + " MustUseSpp " + mustUseSpp);
			blnResult = connectViaHid(myInputDeviceClass, device);
		}
		MojingSDK.logDebug(TAG + "<<<<<<<<<");
		return blnResult;
	}

	/**
	 * Works on the Bluetooth device itself with code 2 and registers it rather than connecting it.
	 * The call is skipped when the descriptor is already supported. The method returns true in
	 * both cases.
	 */
	boolean registerDevice(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		//get the unique name
		String deviceID = DeviceUtils.describeBluetoothDevice(device);
		MojingSDK.logDebug(TAG + " unique name is " + deviceID);
		if (!isSupported(deviceID)) {
			myInputDeviceClass
					.setCode(2);
			//set the Descriptor
			myInputDeviceClass.init(device.getName(),
					deviceID,
					"bluetooth",
					device);
			//register the device
			connectionManager.registerDevice(myInputDeviceClass);
		}
		MojingSDK.logDebug(TAG + "<<<<<<<<<");
		return true;
	}

	/**
	 * Mode 1 tries connectByMode, then registers on failure; mode 2 only connects; mode 3 only
	 * registers; any other mode returns false. Since registerDevice returns true, modes 1 and 3
	 * report true.
	 */
	boolean connectByScanMode(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		// select methods
		boolean blnResult = false;
		switch (scanMode) {
		case 1:
			blnResult = connectByMode(myInputDeviceClass, device);
			if (!blnResult)
				blnResult = registerDevice(myInputDeviceClass, device);
			break;
		case 2:
			blnResult = connectByMode(myInputDeviceClass, device);
			break;
		case 3:
			blnResult = registerDevice(myInputDeviceClass, device);
			break;
		}
		return blnResult;
	}

	/**
	 * Types 3 and 4 share connectByScanMode, so scanMode alone decides between connecting and
	 * registering.
	 */
	boolean connectMojing3(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		return connectByScanMode(myInputDeviceClass, device);
	}

	boolean connectMojing4(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {

		return connectByScanMode(myInputDeviceClass, device);
	}

	/**
	 * Same choice as connectByMode without logging; types 2, 99 and 100 reach it through the three
	 * wrappers below.
	 */
	boolean connectGeneral(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		if (this.mustUseSpp)
			return connectViaSpp(myInputDeviceClass, device);
		else
			return connectViaHid(myInputDeviceClass, device);
	}

	// joy stick
	boolean connectMojing2(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		// Type 2 path from both connectDevice and connectByDeviceType.
		return connectGeneral(myInputDeviceClass, device);
	}

	// just for hid device.
	boolean connectHidSpecial(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		return connectGeneral(myInputDeviceClass, device);
	}

	// for general usage.

	boolean connectBluetoothGeneral(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		return connectGeneral(myInputDeviceClass, device);
	}

	// will connect with others
	boolean connectUnknown(InputDevice2 myInputDeviceClass,
			BluetoothDevice device) {
		// Connects the Bluetooth device object itself with code 2, unless isSupported already
		// accepts its descriptor. The method returns true whether or not a connect happened or
		// succeeded.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		String deviceID = DeviceUtils
				.describeBluetoothDevice(device);
		MojingSDK.logDebug(TAG + " begin to connect device:" + deviceID);
		if (isSupported(deviceID)) {

		} else {
			MojingSDK.logDebug(TAG + " device:" + deviceID + "not in the list");
			myInputDeviceClass
					.setCode(2);
			myInputDeviceClass.init(device.getName(),
					deviceID,
					"bluetooth",
					device);
			//connect the device
			connectionManager.connectDevice(myInputDeviceClass);
		}
		MojingSDK.logDebug(TAG + "<<<<<<<<");
		return true;

	}

	// test function if detect any special hid devices connect via spp
	@SuppressWarnings("deprecation")
	boolean hasHidDevice() {
		// Compares each adapter name against every attached input device's name with exact
		// equality. It returns true at the first match; hasSpecialHid is never changed, so a full
		// miss returns false.
		int[] allDeviceIds = InputDevice.getDeviceIds();
		InputDevice testDevice;
		String devName;
		boolean hasSpecialHid = false;

		for (String sHidName : this.hidDeviceNames) {
			for (int i = 0; i < allDeviceIds.length; i++) {
				// get the device.
				testDevice = InputDevice.getDevice(allDeviceIds[i]);
				if (testDevice != null) {
					// compare with the name string.
					devName = testDevice.getName();
					if (devName.equals(sHidName)) {
						return true;
					}
				}
			}
		}
		return hasSpecialHid;
	}

	// default connect method.

	boolean connectByDeviceType(BluetoothDevice device,
			String bluetoothDeviceName) {
		// Recomputes mustUseSpp before choosing a path, so HID/SPP selection reflects the devices
		// attached at this moment. The name is passed separately; both callers pass
		// device.getName().
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean result = false;
		mustUseSpp = hasHidDevice();
		//get the handler
		InputDevice2 myInputDeviceClass = super
				.createHandler(bluetoothDeviceName);

		if (null == myInputDeviceClass) {
			myInputDeviceClass = new GenericBluetoothDevice();
		}
		//connect the handler by the type
		switch (myInputDeviceClass.deviceType) {

		case 2:
			// NO.2 joy stick
			MojingSDK.logDebug(TAG + " device type:DEVICE_TYPE_MOJING2");
			// As in connectDevice, an unmatched name falls back to GenericBluetoothDevice and
			// reaches the type 100 branch.
			result = connectMojing2(myInputDeviceClass, device);
			break;
		case 3:
			//NO.3 joy stick
			MojingSDK.logDebug(TAG + " device type:DEVICE_TYPE_MOJING3");
			result = connectMojing3(myInputDeviceClass, device);

			break;
		case 4:
			//NO.4 joy stick
			MojingSDK.logDebug(TAG + " device type:DEVICE_TYPE_MOJING4");
			result = connectMojing4(myInputDeviceClass, device);
			break;
		case 99:
			MojingSDK.logDebug(TAG + " device type:DEVICE_TYPE_HID_SPECIAL");
			result = connectHidSpecial(myInputDeviceClass, device);
			break;
		case 100:
			MojingSDK.logDebug(TAG + " device type:DEVICE_TYPE_BLUETOOTH_GENERAL");
			result = connectBluetoothGeneral(myInputDeviceClass, device);
			break;

		}
		MojingSDK.logDebug(TAG + "<<<<<<<");
		return result;
	}

	/**
	 * Used by ScanTask on every period. Only handlers whose deviceType is 1 are connected; a
	 * missing handler or any other type returns false.
	 */
	boolean connectIfUnknownType(BluetoothDevice device) {
		boolean result = false;
		//get the handler
		InputDevice2 myInputDeviceClass = super
				.createHandler(device.getName());
		if (null == myInputDeviceClass) {
		} else {
			//connect the handler if it's unknown
			if (myInputDeviceClass.deviceType == 1) {
				result = connectUnknown(myInputDeviceClass, device);
			}
		}
		return result;
	}

	/**
	 * When the adapter is null it is fetched here, but bonded devices are scanned only on the next
	 * call.
	 */
	void rescanBondedDevices() {
		BluetoothDevice bluetoothDevice;
		if (null != bluetoothAdapter) {
			if (bluetoothAdapter.isEnabled()) {
				//get the bonded devices
				Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter
						.getBondedDevices();
				for (BluetoothDevice x : bluetoothDevices) {
					//connect each of the device if it's not null
					if (null != bluetoothDevices) {
						bluetoothDevice = x;
						connectIfUnknownType(bluetoothDevice);
					}
				}
			}
		} else {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

	}

	/**
	 * Returns false when activity is null, when the USB device list is empty, or when any
	 * exception is thrown while querying it.
	 */
	private boolean hasUsbDevices() {
		boolean bRet = false;
		try {
			if (null != activity) {
				//get the activity's service
				UsbManager manager = (UsbManager) activity
						.getSystemService(Context.USB_SERVICE);
				//get the usb devices
				HashMap<String, UsbDevice> deviceList = manager
						.getDeviceList();
				//if there are usb devices
				if (0 != deviceList.size()) {
					bRet = true;
				} else {
					bRet = false;
				}
			}
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * scan for devices and connect
	 */
	public void scanDevices() {
		// bDevice is overwritten for each bonded device, so only the last result counts. For
		// example, with two bonded devices where the first connects and the second does not,
		// bDevice ends false and the USB fallback may still run. Each call adds a new ScanTask to
		// scanTimer: the first run comes after 500 ms, then one every 5000 ms.
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean bDevice = false;
		BluetoothDevice device;
		if (null != bluetoothAdapter) {
			//if it's enabled
			if (bluetoothAdapter.isEnabled()) {
				//get the bonded devices
				Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter
						.getBondedDevices();
				for (BluetoothDevice x : bluetoothDevices) {
					//connect the bluetooth device
					if (null != bluetoothDevices) {
						device = x;
						String deviceName = device.getName();
						MojingSDK.logDebug(TAG + " _Scan Device:" + deviceName);
						bDevice = connectByDeviceType(device, deviceName);
					}
				}
			}
		} else {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (!bDevice && hasUsbDevices()) {
			connectInputDevices();
		}
		if (null == scanTimer) {
			scanTimer = new Timer();
		}
		scanTimer.schedule(new ScanTask(), 500, 5000);
		MojingSDK.logDebug(TAG + "<<<<<<<");

	}

	/**
	 * Connects every joystick or gamepad input device not yet connected, without an id filter and
	 * without stopping after a success. Unlike connectInputDevice, it does not check
	 * SOURCE_CLASS_JOYSTICK.
	 */
	void connectInputDevices() {
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		for (InputDevice currentDevice : DeviceUtils.getAllDevices()) {
			if (null == currentDevice) {
				continue;
			}
			int sources = currentDevice.getSources();
			if (((sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)
					&& ((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD)) {
				continue;
			}
			String deviceID = DeviceUtils.describeDevice(currentDevice);
			if (connectionManager.isConnected(deviceID)) {
				continue;
			}
			InputDevice2 myInputDeviceClass = new InputDeviceHandler();
			myInputDeviceClass
					.setCode(0);
			//set the id of the handler
			myInputDeviceClass.deviceId = currentDevice.getId();
			myInputDeviceClass.init(currentDevice.getName(), deviceID,
					"bluetooth",
					currentDevice);
			if (connectionManager.connectDevice(myInputDeviceClass)) {
				MojingSDK.logDebug(TAG + "<<<<<<mManager.onConnect" + deviceID);
			}
		}
		MojingSDK.logDebug(TAG + "<<<<<<<");

	}

	/**
	 * Tries connectDevice on every bonded device, keeping only the last result. If that result is
	 * false or the adapter is unavailable, it falls back to connecting the input device with the
	 * given id.
	 */
	public void scanAndConnect(int id) {
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		boolean bDevice = false;
		BluetoothDevice device;
		if (null != bluetoothAdapter) {
			if (bluetoothAdapter.isEnabled()) {
				Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter
						.getBondedDevices();
				for (BluetoothDevice x : bluetoothDevices) {
					if (null != bluetoothDevices) {
						device = x;
						MojingSDK.logDebug(TAG + " BluetoothDevice:"
								+ device.getName());
						bDevice = connectDevice(device);
					}
				}
			}
		} else {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			MojingSDK.logDebug(TAG + " mAdapter = null");
		}

		if (!bDevice) {
			connectInputDevice(id);
		}

		MojingSDK.logDebug(TAG + "<<<<<<<");

	}

	/**
	 * Forwards the adapter's current state, then runs scanDevices under scanLock, which also
	 * starts the periodic ScanTask.
	 */
	@Override
	public void release() {
		adapterState = BluetoothAdapter.getDefaultAdapter().getState();
		handleAdapterState(adapterState);
		synchronized (scanLock) {
			scanDevices();

		}
	}

	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Shared by checkAndScan, release, onPause, ScanTask and ConnectTask so that scans and
	 * connects never run concurrently.
	 */
	private Object scanLock = new Object();
	private final String transportType = "bluetooth";
	/**
	 * Selects the scheduling delay in scheduleConnect, whether checkAndScan scans, and
	 * connect-versus-register in connectByScanMode.
	 */
	private int scanMode = 1;
	/**
	 * Guarded by timerLock. ConnectTask cancels this timer after its run, but only onResume resets
	 * the field to null.
	 */
	Timer connectTimer = null;
	Object timerLock = new Object();
	int adapterState = BluetoothAdapter.STATE_ON;

	/**
	 * all broad cast messges will trans to here.
	 */
	private BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
		// Device-carrying actions read EXTRA_DEVICE and its bond state, then either schedule a
		// delayed connect or start a one-shot removal.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
				BluetoothDevice aDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int state = aDevice.getBondState();
				MojingSDK
						.logDebug("MojingJoyStickManager - BOND_STATE_CHANGED: "
								+ aDevice.getName()
								+ aDevice.getAddress()
								+ " : "
								+ state);
				// BOND_BONDING and BOND_NONE fall through with no effect; only a completed bond
				// schedules a connect.
				switch (state) {
				case BluetoothDevice.BOND_NONE:
					// not supporting unpair event
					break;
				case BluetoothDevice.BOND_BONDED:
					MojingSDK
							.logDebug("MojingJoyStickManager - BOND_STATE_CHANGED: "
									+ aDevice.getName()
									+ aDevice.getAddress()
									+ " : "
									+ state);
					scheduleConnect(aDevice);
					break;
				}

				break;
			case BluetoothDevice.ACTION_CLASS_CHANGED: {
				break;
			}
			case BluetoothDevice.ACTION_ACL_CONNECTED: {
				aDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				state = aDevice.getBondState();
				MojingSDK
						.logDebug("MojingJoyStickManager - ACTION_ACL_CONNECTED: "
								+ aDevice.getName()
								+ aDevice.getAddress()
								+ " : "
								+ state);
				// Subject to the same connectTimer gate as bonding, so at most one scheduled
				// connect is created until onResume.
				if (state == BluetoothDevice.BOND_BONDED) {
					scheduleConnect(aDevice);
				}
				break;
			}

			case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
			case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				aDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				state = aDevice.getBondState();
				MojingSDK
						.logDebug("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: "
								+ aDevice.getName()
								+ aDevice.getAddress()
								+ " : "
								+ state);
				// BOND_BONDING is excluded. A new private timer is used instead of connectTimer,
				// so removals are not blocked by the gate. Although the schedule has a 1000 ms
				// period, ConnectTask cancels its own timer after the first run, so removal
				// happens once, immediately.
				if (((state == BluetoothDevice.BOND_NONE))
						|| ((state == BluetoothDevice.BOND_BONDED))) {
					MojingSDK.logDebug(TAG + " RemoveDevice: " + aDevice.getName()
							+ aDevice.getAddress());
					Timer timerConnect = new Timer();
					ConnectTask findJoyStickTask = new ConnectTask(
							timerConnect, aDevice, false, mustUseSpp);
					timerConnect.schedule(findJoyStickTask, 0, 1000);
				}
				break;

			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// Defaults to STATE_OFF when the extra is absent.
				int desiredState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				MojingSDK
						.logDebug("MojingJoyStickManager - BluetoothAdapter: "
								+ action
								+ " - new state"
								+ desiredState);
				handleAdapterState(desiredState);
				break;

			}

		}
	};
	boolean resumed = false;

	/**
	 * Exact input-device names checked by hasHidDevice and tried in this order by connectViaSpp.
	 */
	final String[] hidDeviceNames = { "MTK BT HID", "Broadcom Bluetooth HID" };

	/**
	 * Written by scheduleConnect under timerLock, by checkAndScan and connectByDeviceType under
	 * scanLock, and read by connectByMode and connectGeneral.
	 */
	boolean mustUseSpp = false;

	/**
	 * Exceptions are caught and logged inside the task because an uncaught exception would
	 * terminate the java.util.Timer thread and stop all later periodic runs.
	 */
	public class ScanTask extends TimerTask {

		@Override
		public void run() {
			synchronized (scanLock) {
				try {
					rescanBondedDevices();
				} catch (Exception e) {
					MojingSDK.logError(e.toString());
				}

			}

		}

	}

	Timer scanTimer = null;

	/**
	 * With isScan true it connects the device through connectByDeviceType; with isScan false it
	 * removes it. Either way, it then cancels the timer it was given.
	 */
	public class ConnectTask extends TimerTask {

		private BluetoothDevice device = null;
		private Timer timer = null;
		private boolean isScan = true;

		public ConnectTask(Timer timer, final BluetoothDevice device,
				boolean isScan, boolean mustUseSpp) {
			this.timer = timer;
			this.device = device;
			this.isScan = isScan;
		}

		@Override
		public void run() {
			MojingSDK.logDebug(TAG);

			synchronized (scanLock) {
				MojingSDK.logDebug(TAG + "in objSyncScan");

				try {
					if (isScan) {
						MojingSDK.logDebug(TAG + " FindJoyStickTask: "
								+ device.getName() + device.getAddress());
						connectByDeviceType(device, device.getName());
					} else {
						MojingSDK.logDebug(TAG + "in objSyncScan");
						removeDevice(device);
					}

				} catch (Exception e) {
					MojingSDK.logError(e.toString());
				}
				// Cancelling after the first run makes every ConnectTask one-shot, even when it
				// was scheduled with a period.
				timer.cancel();
				timer.purge();
				timer = null;
				device = null;

			}

			MojingSDK.logDebug(TAG);
		}
	}

	/**
	 * A null Handler means input-device callbacks arrive on the calling thread's looper. Any
	 * exception from registration is logged rather than thrown, so a partly completed registration
	 * is possible.
	 */
	@Override
	public void onCreate(Activity activity) {
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		resumed = true;
		this.activity = activity;
		try {
			registerReceiver(this.activity);
			InputManager ims = (InputManager) this.activity
					.getSystemService(Context.INPUT_SERVICE);
			if (null != ims) {
				ims.registerInputDeviceListener(this, null);
			}
		} catch (Exception e) {
			MojingSDK.logError(TAG + " " + e.toString());

		}
		MojingSDK.logDebug(TAG + "<<<<<<<<<");
	}

	/**
	 * Cancels the pending connect timer and the scan timer, then unregisters the receiver and the
	 * input listener. Both use the activity stored by onCreate, not the argument.
	 */
	@Override
	public void onResume(Activity mActivity) {
		synchronized (timerLock) {
			if (connectTimer != null) {
				connectTimer.cancel();
				connectTimer.purge();
				connectTimer = null;
			}
		}
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		if (null != scanTimer) {
			scanTimer.cancel();
			scanTimer.purge();
			scanTimer = null;

		}

		this.resumed = false;
		if (receiverRegistered) {

			unregisterReceiver(this.activity);
			receiverRegistered = false;
		}
		InputManager ims = (InputManager) activity
				.getSystemService(Context.INPUT_SERVICE);
		if (null != ims) {
			ims.unregisterInputDeviceListener(this);
		}
		MojingSDK.logDebug(TAG + "<<<<<<<<<");
	}

	/**
	 * The flag is cleared only when unregistering succeeds; an exception leaves it set.
	 */
	private void unregisterReceiver(Activity activity) {
		if (receiverRegistered) {
			try {
				activity.unregisterReceiver(adapterReceiver);
				receiverRegistered = false;
			} catch (Exception unregisterException) {
				// ignore - must not have been registered.
			}
		}
	}

	/**
	 * Disconnects by the Android input-device id given to the listener callback.
	 */
	void removeInputDevice(int id) {
		connectionManager.disconnectByDeviceId(id);
	}

	/**
	 * Runs checkAndScan synchronously on the listener's thread, so bonded-device connects happen
	 * inside this callback.
	 */
	@Override
	public void onInputDeviceAdded(int id) {
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		Log.d("MojingBluetoothFactoryNew", "onInputDeviceAdded" + id);
		MojingSDK.logDebug("onInputDeviceAdded id:" + id);
		checkAndScan(id);
		MojingSDK.logDebug(TAG + "<<<<<<<<<");
	}

	/**
	 * Changes are only logged; connection state is not updated.
	 */
	@Override
	public void onInputDeviceChanged(int id) {
		Log.d("MojingBluetoothFactoryNew", "onInputDeviceChanged" + id);

	}

	/**
	 * Removal relies entirely on the connection manager's lookup by device id.
	 */
	@Override
	public void onInputDeviceRemoved(int id) {
		MojingSDK.logDebug(TAG + ">>>>>>>>");
		Log.d("MojingBluetoothFactoryNew", "onInputDeviceRemoved" + id);
		MojingSDK.logDebug("onInputDeviceRemoved id:" + id);
		removeInputDevice(id);
		MojingSDK.logDebug(TAG + "<<<<<<<<<");

	}

	/**
	 * Under scanLock, every bonded device goes through connectBondedDevice, so only types 3 and 4
	 * are registered and nothing is connected here.
	 */
	@Override
	public void onPause(Activity mActivity) {

		MojingSDK.logDebug(TAG + ">>>>>>>>");
		synchronized (scanLock) {
			if (null != bluetoothAdapter) {
				if (bluetoothAdapter.isEnabled()) {
					Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter
							.getBondedDevices();
					for (BluetoothDevice x : bluetoothDevices) {
						if (null != bluetoothDevices) {
							BluetoothDevice bluetoothDevice = x;

							connectBondedDevice(bluetoothDevice);
						}
					}
				}
			} else {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			}
		}
		MojingSDK.logDebug(TAG + "<<<<<<<<<");
	}

}
