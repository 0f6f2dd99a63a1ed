/*
 * Finds bonded Bluetooth controllers and hands them to the shared input registry obtained from
 * InputManager2, through one lazily created instance. A broadcast receiver, registered by
 * onCreate, reacts to bond, link and adapter events. For each device event it starts a timer whose
 * FindJoyStickTask calls createDevice, or removeDevice after a disconnect, until the call
 * succeeds, fails or runs out of retries; release() starts the same tasks for every device that is
 * already bonded. createDevice picks a handler from the device name and connects it either as a
 * Bluetooth device or through matching Android input devices. release() and every task check the
 * scanning flag, which onCreate sets and onResume clears.
 */
package com.cyveto.mojing.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.InputDevice;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;
import com.cyveto.mojing.device.AbstractInputHandler;
import com.cyveto.mojing.device.DeviceUtils;
import com.cyveto.mojing.device.InputDevice2;
import com.cyveto.mojing.device.JoystickConfig;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothJoyStickManager extends AbstractInputHandler {
    /**
     * Set by getInstance and again by the constructor; every later getInstance call returns this
     * same object.
     */
    private static BluetoothJoyStickManager instance = null;

    public static BluetoothJoyStickManager getInstance() {
        if (instance == null) {
            instance = new BluetoothJoyStickManager();
        }
        return instance;
    }

    /**
     * Stored as the handler's inputType and passed to every handler's init, which marks the
     * devices created here.
     */
    private final String inputTypeName = "bluetooth";
    private Activity activity;
    private InputManagerBase deviceRegistry = null;

    /**
     * Results of createDevice and the connect helpers; FindJoyStickTask retries only on
     * CREATE_PLEASE_RETRY and stops on the other two.
     */
    protected static final int CREATE_OK = 0;
    protected static final int CREATE_FAILED = 1;
    protected static final int CREATE_PLEASE_RETRY = 2;


    /**
     * Last adapter state reported to the registry; it starts off, so a first STATE_ON report is
     * forwarded.
     */
    int bluetoothState = BluetoothAdapter.STATE_OFF;
    boolean receiverRegistered = false;
    /**
     * Gate checked by release() and by every search task before they touch devices.
     */
    boolean scanning = false;
    /**
     * If this is null, release() looks the adapter up again instead of searching.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Only schedules timers, so createDevice and removeDevice later run on each timer's own thread
     * rather than the broadcast thread.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = null;
            switch (action) {
                //蓝牙遥控器在这步状态就是搜索到了， 可以试行后续操作
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = device.getBondState();
                    MojingSDK.logDebug("MojingJoyStickManager - BOND_STATE_CHANGED: " + device.getName() + device.getAddress() + " : " + bondState);
                    switch (bondState) {
                        case BluetoothDevice.BOND_BONDED:
                            // Bonding has just finished, so the first attempt is at 500 ms and
                            // later ones follow every 1000 ms; with 7 retries the last try is at
                            // 6500 ms.
                            Timer timer = new Timer();
                            FindJoyStickTask task = new FindJoyStickTask(timer, device, true);
                            timer.schedule(task, 500, 1000);
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bondState = device.getBondState();
                    MojingSDK.logDebug("MojingJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    if (BluetoothDevice.BOND_BONDED == bondState) {
                        // A new link to an already bonded device gets a slower search: first try
                        // at 1000 ms, then every 3000 ms, so seven tries end at 19000 ms.
                        Timer timer = new Timer();
                        FindJoyStickTask task = new FindJoyStickTask(timer, device, true);
                        timer.schedule(task, 1000, 3000);
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bondState = device.getBondState();
                    MojingSDK.logDebug("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    // Removal runs for unbonded as well as bonded devices, and the task stops
                    // after its first run, so this is a single attempt that starts at once.
                    if (BluetoothDevice.BOND_NONE == bondState || BluetoothDevice.BOND_BONDED == bondState) {
                        MojingSDK.logDebug("MojingJoyStickManager - RemoveDevice: " + device.getName() + device.getAddress());
                        Timer timer = new Timer();
                        FindJoyStickTask task = new FindJoyStickTask(timer, device, false);
                        timer.schedule(task, 0, 1000);
                    }
                    break;
                case BluetoothDevice.ACTION_CLASS_CHANGED:
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // A missing extra counts as STATE_OFF.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    MojingSDK.logDebug("MojingJoyStickManager - BluetoothAdapter: " + action + " - new state" + state);
                    setBluetoothState(state);
                }
                break;
            }
        }
    };
    /**
     * Serializes createDevice across the timer threads of concurrent tasks, which all share the
     * registry.
     */
    Object lock = new Object();

    /**
     * Non-static, so it reads the manager's scanning flag and calls its createDevice and
     * removeDevice; each instance owns its Timer and cancels it once retriesLeft reaches 0.
     */
    public class FindJoyStickTask extends TimerTask {
        private BluetoothDevice device = null;
        private Timer timer = null;
        private boolean connecting = true;
        /**
         * Number of runs allowed while createDevice keeps asking to retry; it is also passed to
         * createDevice, which uses it to pick a late fallback.
         */
        private int retriesLeft = 7;

        public FindJoyStickTask(Timer timer, BluetoothDevice device, boolean connecting) {
            this.timer = timer;
            this.device = device;
            this.connecting = connecting;
        }

        @Override
        public void run() {
            try {
                // If scanning was cleared after the task was scheduled, the next run stops it
                // without touching the device.
                if (scanning) {
                    if (connecting) {
                        MojingSDK.logDebug("FindJoyStickTask::run>>>>>>>>>>>" + retriesLeft);

                        if (createDevice(device, retriesLeft) == CREATE_PLEASE_RETRY) {
                            MojingSDK.logDebug("FindJoyStickTask::run CREATE_PLEASE_RETRY");
                            retriesLeft--;
                        } else {
                            // Both CREATE_OK and CREATE_FAILED end the search.
                            retriesLeft = 0;
                        }

                        MojingSDK.logDebug("FindJoyStickTask::run>>>>>>>>>>>");
                    } else {
                        removeDevice(device);
                        retriesLeft = 0;
                    }
                } else {
                    retriesLeft = 0;
                }
            } catch (Exception ex) {
                MojingSDK.logError(ex.toString());
                retriesLeft = 0;
            }

            if (retriesLeft == 0) {
                // Timer allows cancel from inside run; it ends this timer's thread after the
                // current run, and the fields are cleared so the task keeps no device.
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
                this.device = null;
            }
        }
    }

    private BluetoothJoyStickManager() {
        instance = this;
        inputType = inputTypeName;
        deviceRegistry = InputManager2.getManager();
    }

    /**
     * Synchronized because both the receiver and release() call it; a repeated state is not
     * forwarded, so the registry sees only changes.
     */
    synchronized void setBluetoothState(int state) {
        if (state != bluetoothState) {
            bluetoothState = state;
            deviceRegistry.onBluetoothAdapterStateChanged(bluetoothState);
        }
    }

    @Override
    public void onCreate(Activity ac) {
        activity = ac;
        registerReceiver(activity);
        scanning = true;
    }

    /**
     * While scanning, schedules a device search for every bonded Bluetooth device;
     * with the adapter disabled the state is reported as off.
     */
    @Override
    public void release() {
        // Nothing happens while scanning is off, so onCreate must run first.
        if (scanning) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    setBluetoothState(BluetoothAdapter.STATE_ON);
                    Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                    int index = 0;
                    for (BluetoothDevice bluetoothDevice : devices) {
                        if (devices != null) {
                            bluetoothDevice.getName();
                            Timer timer = new Timer();
                            FindJoyStickTask task = new FindJoyStickTask(timer, bluetoothDevice, true);
                            // Staggers the first attempt by 500 ms per bonded device: the third
                            // device starts at 1000 ms, and each device then retries every 1000
                            // ms.
                            int timeOut = index * 500;
                            index++;
                            timer.schedule(task, timeOut, 1000);
                        }
                    }
                } else {
                    setBluetoothState(BluetoothAdapter.STATE_OFF);
                }
            } else {
                // A null adapter is only looked up again here; devices are searched on a later
                // call.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
    }

    @Override
    public void onResume(Activity ac) {
        // Ends scanning and unregisters the receiver using the activity stored by onCreate, not
        // the argument; running tasks stop at their next run.
        MojingSDK.logDebug("MojingBluetoothFactory::StopScan>>>>>>>>>>>");
        scanning = false;
        if (receiverRegistered) {
            unregisterReceiver(activity);
            // Cleared even if unregistering threw, so a later onCreate registers the receiver
            // again.
            receiverRegistered = false;
        }
        MojingSDK.logDebug("MojingBluetoothFactory::StopScan<<<<<<<<<<<<");
    }

    @Override
    public void onPause(Activity ac) {
    }

    private void registerReceiver(Activity ac) {
        // The guard makes repeated onCreate calls register the receiver only once.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            ac.registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }


    private void unregisterReceiver(Activity ac) {
        MojingSDK.logDebug("MojingBluetoothFactory::UnregisterJoyStickReceiver>>>>>>>>>>>");
        if (receiverRegistered) {
            try {
                // An exception here is only logged, and receiverRegistered stays set.
                ac.unregisterReceiver(stateReceiver);
                receiverRegistered = false;
            } catch (Exception ex) {
                MojingSDK.logDebug("MojingBluetoothFactory::UnregisterJoyStickReceiver:" + ex.getMessage());
            }

        }
        MojingSDK.logDebug("MojingBluetoothFactory::UnregisterJoyStickReceiver<<<<<<<<<<<");
    }


    /**
     * Binds the handler to the Bluetooth device itself with code 2. If isSupported reports the key
     * or the registry already lists it as connected, nothing is done and CREATE_OK is returned. A
     * protocolType of 3 or 4 is only registered and always succeeds; any other type gives
     * CREATE_FAILED when connectDevice returns false.
     */
    protected int connectBluetoothDevice(BluetoothDevice device, InputDevice2 inputDeviceHandler) {
        int re = CREATE_OK;
        String bluetoothDeviceKey = DeviceUtils.describeBluetoothDevice(device);
        if (!this.isSupported(bluetoothDeviceKey) && !deviceRegistry.isDeviceConnected(bluetoothDeviceKey)) {
            inputDeviceHandler.setCode(2);
            inputDeviceHandler.init(device.getName(), bluetoothDeviceKey, inputTypeName, device);

            if (3 == inputDeviceHandler.protocolType ||
                    4 == inputDeviceHandler.protocolType) {
                deviceRegistry.registerDevice(inputDeviceHandler);
            } else if (!deviceRegistry.connectDevice(inputDeviceHandler)) {
                re = CREATE_FAILED;
            }
        }
        return re;
    }


    /**
     * Binds the handler to an Android input device, keyed by DeviceUtils.describeDevice, with code
     * 0; it makes no connected check, so callers check first.
     */
    protected int connectInputDevice(InputDevice inputDevice, InputDevice2 inputDeviceHandler) {
        int re = CREATE_OK;
        String deviceKey = DeviceUtils.describeDevice(inputDevice);
        if (!this.isSupported(deviceKey)) {
            inputDeviceHandler.setCode(0);
            inputDeviceHandler.init(inputDevice.getName(), deviceKey, inputTypeName, inputDevice);
            if (!deviceRegistry.connectDevice(inputDeviceHandler)) {
                re = CREATE_FAILED;
            }
        }
        return re;
    }

    /**
     * Picks a handler from the Bluetooth name through createHandler and tries, in order: a direct
     * Bluetooth connection for code 2, the input devices that share the device's name, a direct
     * connection for code 1 late in the retries, and two fixed HID input-device names. With no
     * handler and all HID devices enabled in JoystickConfig, it binds the input devices to a
     * GenericBluetoothDevice instead. A null name returns CREATE_FAILED.
     */
    protected int createDevice(BluetoothDevice device, int retriesLeft) {
        int re = CREATE_FAILED;
        synchronized (lock) {
            String readyName = device.getName();
            if (readyName != null) {
                // An already connected device counts as created, unless it is named Mojing
                if (readyName.compareToIgnoreCase("Mojing") != 0 &&
                        true == deviceRegistry.isConnectedQuick(DeviceUtils.describeBluetoothDevice(device))) {
                    re = CREATE_OK;
                } else {
                    InputDevice2 inputDeviceHandler = super.createHandler(readyName);
                    MojingSDK.logDebug("CreateDevice::BluetoothDevice>>>>>>>>>>>" + readyName);
                    // An unbonded device skips every connection path and is retried.
                    if (inputDeviceHandler != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (inputDeviceHandler.getCode() == 2) {
                            return connectBluetoothDevice(device, inputDeviceHandler);
                        }
                        List<InputDevice> inputDeviceList = DeviceUtils.findDevicesByName(readyName);
                        if (inputDeviceList.size() > 0) {
                            // Once the fallback below has set MOJING_PROTOCOL_NOW to 2, handlers
                            // with protocolType 3 or 4 connect as Bluetooth devices instead of
                            // through the matching input devices.
                            if ((inputDeviceHandler.protocolType == 3 ||
                                    inputDeviceHandler.protocolType == 4) &&
                                    InputDevice2.MOJING_PROTOCOL_NOW == 2) {
                                MojingSDK.logDebug("CreateDevice::MojingInputBase.MOJING_PROTOCOL_NOW == MojingInputBase.TYPE_PRIVATE>>>>>>>>>>>" + readyName);
                                return connectBluetoothDevice(device, inputDeviceHandler);
                            }
                            // The result stays PLEASE_RETRY only if no matching input device
                            // connects and none was already connected; the same handler is
                            // initialised for each of them in turn.
                            re = CREATE_PLEASE_RETRY;
                            for (InputDevice inputDevice : inputDeviceList) {
                                String deviceKey = DeviceUtils.describeDevice(inputDevice);
                                MojingSDK.logDebug("CreateDevice::>>>>>>>>>>> for (InputDevice inputDevice : inputDeviceList)" + deviceKey);

                                if (!this.deviceRegistry.isConnected(deviceKey)) {
                                    if (connectInputDevice(inputDevice, inputDeviceHandler) == CREATE_OK) {
                                        re = CREATE_OK;
                                        MojingSDK.logDebug("CreateDevice::" + deviceKey + "Create OK!");
                                    }
                                } else {
                                    re = CREATE_OK;
                                }
                            }
                            return re;
                        }
                        // retriesLeft counts down from 7, so this fires only on the sixth and
                        // seventh runs (values 2 and 1), after the input-device path has had five
                        // chances.
                        if (inputDeviceHandler.getCode() == 1 && retriesLeft < 3) {
                            return connectBluetoothDevice(device, inputDeviceHandler);
                        }
                        if (inputDeviceHandler.getCode() == 0 && inputDeviceList.size() == 0 &&
                                (inputDeviceHandler.protocolType == 2 || inputDeviceHandler.protocolType == 99)) {
                            // The field is static and shared by all handlers, so this also changes
                            // the path taken in later calls.
                            InputDevice2.MOJING_PROTOCOL_NOW = 2;
                            String[] inputDeviceNameList = {
                                    "MTK BT HID",
                                    "Broadcom Bluetooth HID"
                            };
                            for (String inputName : inputDeviceNameList) {
                                inputDeviceList = DeviceUtils.findDevicesByName(inputName);
                                // A name that matches no input device, or several, moves on to the
                                // next name.
                                if (inputDeviceList.size() == 1) {
                                    String inputDeviceKey = DeviceUtils.describeDevice(inputDeviceList.get(0));
                                    if (false == this.deviceRegistry.isConnected(inputDeviceKey)) {
                                        return connectInputDevice(inputDeviceList.get(0), inputDeviceHandler);
                                    } else if (2 != this.deviceRegistry.getDeviceState(inputDeviceKey)) {
                                        this.deviceRegistry.disconnectDevice(inputDeviceKey);
                                        return connectInputDevice(inputDeviceList.get(0), inputDeviceHandler);
                                    }
                                    break;
                                }

                            }
                        }
                    } else if (inputDeviceHandler == null && device.getBondState() == BluetoothDevice.BOND_BONDED && JoystickConfig.getInstance().enableAllHidDevice) {
                        List<InputDevice> inputDeviceList = DeviceUtils.getAllDevices();
                        // One generic handler is shared by every input device connected in this
                        // pass.
                        GenericBluetoothDevice bluetoothDevice = new GenericBluetoothDevice();
                        if (inputDeviceList.size() > 0) {
                            re = CREATE_PLEASE_RETRY;
                            for (InputDevice inputDevice : inputDeviceList) {
                                String deviceKey = DeviceUtils.describeDevice(inputDevice);
                                // Input devices whose key contains Mojing are left out
                                if (!deviceKey.contains("Mojing")) {
                                    if (!this.deviceRegistry.isConnected(deviceKey)) {
                                        if (connectInputDevice(inputDevice, bluetoothDevice) == CREATE_OK) {
                                            re = CREATE_OK;
                                        }
                                    } else {
                                        re = CREATE_OK;
                                    }
                                }
                            }
                            return re;
                        }
                    }
                    // Reached when no path returned, including unbonded devices and empty device
                    // lists.
                    re = CREATE_PLEASE_RETRY;
                }
            }
        }

        return re;
    }

    /**
     * First clears the device from the registry's ready list, then disconnects it if it is still
     * connected; the key comes from the Bluetooth device, as in connectBluetoothDevice.
     */
    protected void removeDevice(BluetoothDevice device) {
        String deviceKey = DeviceUtils.describeBluetoothDevice(device);
        this.deviceRegistry.disconnectReadyDevice(deviceKey);
        if (this.deviceRegistry.isConnected(deviceKey)) {
            this.deviceRegistry.disconnectDevice(deviceKey);
        }
    }
}
