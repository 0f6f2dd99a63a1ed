/*
 * A reduced Bluetooth joystick manager: one lazily created instance feeds bonded controllers into
 * the registry from InputManager2. While scanning is on, release() calls createDevice directly for
 * each bonded device. The broadcast receiver schedules SimpleFindJoyStickTask timers that retry
 * createDevice up to three times, or call removeDevice once after a disconnect. createDevice
 * connects handlers only through the Bluetooth device itself, and in one fallback case it calls a
 * native setter instead. Adapter state changes reach the registry only when they differ from the
 * last one reported.
 */
package com.cyveto.mojing.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;
import com.cyveto.mojing.device.AbstractInputHandler;
import com.cyveto.mojing.device.DeviceUtils;
import com.cyveto.mojing.device.InputDevice2;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleBluetoothJoyStickManager extends AbstractInputHandler {
    private static SimpleBluetoothJoyStickManager instance = null;

    public static SimpleBluetoothJoyStickManager getInstance() {
        if (instance == null) {
            instance = new SimpleBluetoothJoyStickManager();
        }
        return instance;
    }

    private final String inputTypeName = "bluetooth";
    private InputManagerBase deviceRegistry = null;
    /**
     * Results of createDevice; a task retries only on CREATE_PLEASE_RETRY.
     */
    protected static final int CREATE_OK = 0;
    protected static final int CREATE_FAILED = 1;
    protected static final int CREATE_PLEASE_RETRY = 2;

    /**
     * Last state forwarded to the registry; it starts off, so a first STATE_ON is reported.
     */
    int bluetoothState = BluetoothAdapter.STATE_OFF;
    boolean receiverRegistered = false;
    boolean scanning = false;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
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
                            // With three retries the task runs at 500, 1500 and 2500 ms, and then
                            // the timer is cancelled.
                            Timer timer = new Timer();
                            SimpleFindJoyStickTask task = new SimpleFindJoyStickTask(timer, device, true);
                            timer.schedule(task, 500, 1000);
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bondState = device.getBondState();
                    MojingSDK.logDebug("MojingJoyStickManager - ACTION_ACL_CONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    if (BluetoothDevice.BOND_BONDED == bondState) {
                        Timer timer = new Timer();
                        SimpleFindJoyStickTask task = new SimpleFindJoyStickTask(timer, device, true);
                        timer.schedule(task, 500, 1000);
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bondState = device.getBondState();
                    MojingSDK.logDebug("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: " + device.getName() + device.getAddress() + " : " + bondState);
                    // Only bonded devices schedule a removal here.
                    if (BluetoothDevice.BOND_BONDED == bondState) {
                        MojingSDK.logDebug("MojingJoyStickManager - RemoveDevice: " + device.getName() + device.getAddress());
                        Timer timer = new Timer();
                        SimpleFindJoyStickTask task = new SimpleFindJoyStickTask(timer, device, false);
                        timer.schedule(task, 0, 1000);
                    }
                    break;
                case BluetoothDevice.ACTION_CLASS_CHANGED:
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    MojingSDK.logDebug("MojingJoyStickManager - BluetoothAdapter: " + action + " - new state" + state);
                    setBluetoothState(state);
                }
                break;
            }
        }
    };
    /**
     * Serializes createDevice between the timer threads and callers of release().
     */
    Object lock = new Object();

    public class SimpleFindJoyStickTask extends TimerTask {
        private BluetoothDevice device = null;
        private Timer timer = null;
        private boolean connecting = true;
        /**
         * Three runs are allowed while createDevice keeps asking to retry.
         */
        private int retriesLeft = 3;

        public SimpleFindJoyStickTask(Timer timer, BluetoothDevice device, boolean connecting) {
            this.timer = timer;
            this.device = device;
            this.connecting = connecting;
        }

        @Override
        public void run() {
            try {
                if (scanning) {
                    if (connecting) {
                        // CREATE_OK or CREATE_FAILED ends the task; CREATE_FAILED can only come
                        // from connectBluetoothDevice.
                        if (createDevice(device) == CREATE_PLEASE_RETRY) {
                            retriesLeft--;
                        } else {
                            retriesLeft = 0;
                        }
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

            // Cancelling its own timer ends that timer's thread, and the fields are cleared so the
            // task holds nothing.
            if (retriesLeft == 0) {
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
                this.device = null;
            }
        }
    }

    private SimpleBluetoothJoyStickManager() {
        instance = this;
        inputType = inputTypeName;
        deviceRegistry = InputManager2.getManager();
    }

    /**
     * Synchronized because both the receiver and release() call it; repeated states are not
     * forwarded.
     */
    synchronized void setBluetoothState(int state) {
        if (state != bluetoothState) {
            bluetoothState = state;
            deviceRegistry.onBluetoothAdapterStateChanged(bluetoothState);
        }
    }

    @Override
    public void onCreate(Activity ac) {
        // release() and every task check this flag, so it must be set before either does anything.
        scanning = true;
    }

    /**
     * While scanning, tries to create a device for every bonded Bluetooth device;
     * with the adapter disabled the state is reported as off.
     */
    @Override
    public void release() {
        // Attempts run at once on the caller's thread, once per bonded device, with no retry, and
        // their results are ignored.
        if (scanning) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    setBluetoothState(BluetoothAdapter.STATE_ON);
                    Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                    for (BluetoothDevice bluetoothDevice : devices) {
                        if (devices != null) {
                            bluetoothDevice.getName();
                            createDevice(bluetoothDevice);
                        }
                    }
                } else {
                    setBluetoothState(BluetoothAdapter.STATE_OFF);
                }
            } else {
                // A null adapter is looked up again, and devices are tried on a later call.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
    }

    @Override
    public void onResume(Activity ac) {
        // Once this is cleared, running tasks stop at their next run.
        scanning = false;
        if (receiverRegistered) {
            unregisterReceiver(ac);
            receiverRegistered = false;
        }
    }

    @Override
    public void onPause(Activity ac) {
    }

    private void unregisterReceiver(Activity ac) {
        if (receiverRegistered) {
            ac.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * Binds the handler to the Bluetooth device with code 2 whenever isSupported does not report
     * the key; it does not check whether the device is already connected. A protocolType of 3 or 4
     * is only registered and returns CREATE_OK; any other type returns CREATE_FAILED when
     * connectDevice fails.
     */
    protected int connectBluetoothDevice(BluetoothDevice device, InputDevice2 inputDeviceHandler) {
        int re = CREATE_OK;
        String bluetoothDeviceKey = DeviceUtils.describeBluetoothDevice(device);
        if (!this.isSupported(bluetoothDeviceKey)) {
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
     * re starts at CREATE_OK, so a device that isConnectedQuick reports returns OK at once; that
     * check uses the device name itself rather than a describeBluetoothDevice key. Handlers with
     * code 2 or 1 connect through connectBluetoothDevice. Every other case, including a missing
     * handler or an unbonded device, returns CREATE_PLEASE_RETRY.
     */
    protected int createDevice(BluetoothDevice device) {
        int re = CREATE_OK;
        synchronized (lock) {
            String readyName = device.getName();

            if (true != deviceRegistry.isConnectedQuick(readyName)) {
                InputDevice2 inputDeviceHandler = super.createHandler(readyName);
                if (inputDeviceHandler != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (inputDeviceHandler.getCode() == 2) {
                        return connectBluetoothDevice(device, inputDeviceHandler);
                    }
                    // This list is used only in the size check below; this method connects no
                    // input device.
                    List<InputDevice> inputDeviceList = DeviceUtils.findDevicesByName(readyName);

                    if (inputDeviceHandler.getCode() == 1) {
                        return connectBluetoothDevice(device, inputDeviceHandler);
                    }
                    // For protocolType 2 with no input device of the same name, each fixed HID
                    // name that matches exactly one input device calls the native setter with 1,
                    // so the setter may run twice; the call still asks for a retry.
                    if (inputDeviceHandler.getCode() == 0 && inputDeviceList.size() == 0 && inputDeviceHandler.protocolType == 2) {
                        String[] inputDeviceNameList = {
                                "MTK BT HID",
                                "Broadcom Bluetooth HID"
                        };

                        for (String inputName : inputDeviceNameList) {
                            if (DeviceUtils.findDevicesByName(inputName).size() == 1) {
                                MojingSDK.NativeSetMojing2Number(1);
                            }
                        }
                    }
                }
                re = CREATE_PLEASE_RETRY;
            }
        }

        return re;
    }

    /**
     * Disconnects only when the registry reports the Bluetooth-derived key as connected; no
     * ready-list entry is cleared here.
     */
    protected void removeDevice(BluetoothDevice device) {
        String deviceKey = DeviceUtils.describeBluetoothDevice(device);
        if (this.deviceRegistry.isConnected(deviceKey)) {
            this.deviceRegistry.disconnectDevice(deviceKey);
        }
    }
}
