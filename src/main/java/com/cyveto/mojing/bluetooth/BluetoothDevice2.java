/*
 * Drives a Bluetooth gamepad either through the base input handler (connect mode 0) or, as its
 * constructor selects, through its own RFCOMM socket (mode 2). In socket mode, connect() clears
 * the key channels, and onConnect() builds three KeyEventState channels and starts a ConnectThread
 * that opens the socket, registers the device with the manager and then reads fixed 16-byte
 * packets. Each packet is turned into unsigned ints, decoded into a state array, stored and
 * applied: three touch bits drive the key channels, and two bytes centred on 128 drive the axes. A
 * timer, restarted on each packet, re-applies the last state when input goes quiet, and after long
 * idle with the pad at rest it requests a disconnect. Every teardown path ends in the synchronized
 * disconnect2(), which closes the socket and stops the timers; the socket, the connected flag and
 * the channels are shared between the caller's thread and the connect thread.
 */
package com.cyveto.mojing.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.device.AxisSource;
import com.cyveto.mojing.device.InputDevice2;
import com.cyveto.mojing.device.KeyEventState;
import com.cyveto.mojing.input.InputManager2;
import com.cyveto.mojing.input.InputManagerBase;
import com.cyveto.mojing.input2.InputDeviceHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

//! Bluetooth gamepad read over an RFCOMM socket.
public class BluetoothDevice2 extends InputDeviceHandler {
    /** RFCOMM service record UUID. */
    protected static final UUID SERVICE_UUID = UUID
            .fromString("");
    /**
     * Set by the connect thread and cleared by disconnect2(); the read loop runs only while it is
     * non-null.
     */
    protected BluetoothSocket socket = null;
    protected BluetoothDevice device = null;
    /**
     * Set true only after the socket connects, the empty test write succeeds and the input stream
     * is obtained; disconnect2() uses it to choose between closing the socket and only
     * unregistering.
     */
    public boolean connected = false;
    /**
     * Indexes 0 to 2 hold the menu, back and enter keys (or their configured replacements) and
     * follow bits 0, 1 and 2 of state[8].
     */
    protected KeyEventState[] channels = new KeyEventState[3];
    final int modeStandby = 1;
    final int modeConnecting = 2;
    final int modeConnected = 3;
    final int modeReady = 4;
    final int modeError = 5;
    final int modeClosed = 6;
    final int modeUnused1 = 7;
    final int modeUnused2 = 8;
    final int modeUnused3 = 9;
    final int modeUnused4 = 10;
    final int modeUnused5 = 11;
    final int modeUnused6 = 12;
    final int modeUnused7 = 13;
    final int modeUnused8 = 14;
    final int modeUnused9 = 15;

    final int keyIndex0 = 0;
    final int keyIndex1 = 1;
    final int keyIndex2 = 2;
    final int keyIndex3 = 3;
    final int keyIndex4 = 4;
    final int keyIndex5 = 5;
    final int keyIndex6 = 6;
    final int keyIndex7 = 7;
    protected ConnectThread connectThread;
    /** 0: through Android's input device, 2: own RFCOMM socket; connect state 0 idle, 1 connected, 2 failed. */
    protected int connectMode = 0;
    protected int connectState = 0;
    /**
     * Turned on once a socket connection is registered, and off at the start of every
     * disconnect().
     */
    protected boolean reconnectEnabled = false;
    protected String deviceKey, deviceMode;
    /**
     * One entry per packet bit: {target index, bit offset}.
     */
    final int[][] keyMap = {};

    /**
     * Selects socket mode, so init() keeps the passed adapter object as the BluetoothDevice to
     * open the socket to.
     */
    public BluetoothDevice2() {
        deviceType = 3;
        connectMode = 2;
    }

    /**
     * Called from the connect thread after the socket is up and before any packet is read; it
     * marks the state as connected and hands the device to the manager.
     */
    protected void initConnection() {
        InputDevice2.instanceCount = 2;
        onStart();
        connectState = 1;
        reconnectEnabled = true;
        manager.connectDevice(this);

    }

    /**
     * Used by disconnect2() when no connection is up, so the manager drops the device by name
     * instead of being told of a disconnect.
     */
    protected void releaseCallback() {
        manager.unregisterDevice(deviceName);
    }

    @Override
    public void init(String key, String name, String mode, Object adapter) {
        // In mode 0 the base handler gets the adapter; in mode 2 it gets null and the adapter is
        // cast to BluetoothDevice, so callers in socket mode must pass a BluetoothDevice there.
        if (connectMode == 0) {
            super.init(key, name, mode, adapter);

        } else if (2 == connectMode)
        {
            super.init(key, name, mode, null);

            device = (BluetoothDevice) adapter;
        }
        this.deviceName = name;
        this.deviceKey = key;
        this.deviceMode = mode;
        // The manager is needed later by initConnection(), disconnect2() and onAxisUpdate().
        manager = InputManager2.getManager();
    }

    @Override
    public boolean connect() {
        boolean succeed = false;
        if (connectMode == 0) {
            succeed = super.connect();

        } else if (2 == connectMode)
        {
            // An already connected device reports success; a new attempt returns false because the
            // socket opens asynchronously on the connect thread.
            if (connected) {
                succeed = true;

            } else {
                // Locks on this device, the same monitor disconnect2() holds, so clearing and
                // restarting do not interleave with a teardown.
                synchronized (this) {
                    // 连接时 清理所有状态 防止状态误删除
                    clearState();
                    onConnect();
                    // Stays idle until initConnection() sets 1 on the connect thread.
                    connectState = 0;
                }
            }
        }
        return succeed;
    }

    @Override
    protected boolean onConnect() {
        boolean succeed = false;
        if (connectMode == 0) {
            succeed = super.onConnect();

        } else if (2 == connectMode)
        {
            // Default key codes in channel order; the array has one entry per channel.
            int[] keys = {
                    KeyEvent.KEYCODE_MENU,
                    KeyEvent.KEYCODE_BACK,
                    KeyEvent.KEYCODE_ENTER,
            };
            for (int index = 0; index < channels.length; index++) {
                int keyDef = keys[index];
                // a configured key code replaces the default one
                int keycode = super.keyMap.get(keyDef);
                // A lookup result of 0 means no replacement; e.g. with nothing configured for
                // KEYCODE_BACK, channel 1 sends KEYCODE_BACK.
                if (keycode != 0) {
                    channels[index] = new KeyEventState(keycode, deviceName, profile);
                } else {
                    channels[index] = new KeyEventState(keyDef, deviceName, profile);
                }
            }
            // onConnect() returns true as soon as the thread starts, not when the socket is
            // connected.
            connectThread = new ConnectThread(this, device);
            connectThread.setPriority(Thread.MAX_PRIORITY);
            connectThread.start();
            succeed = true;

        }
        return succeed;
    }

    /** Forgets the pressed keys and the socket state of an earlier connection. */
    protected void clearState() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = null;
        }
        connected = false;
        connectState = 0;
    }

    /**
     * Starts a fresh connect thread without rebuilding the channels, so it relies on the channels
     * set by an earlier onConnect().
     */
    public void reconnect() {
        MojingSDK.d("Enter Mojing3::reconnect>>>>>>>");
        MojingSDK.d("Enter Mojing3::reconnect::name=" + deviceName);
        connectThread = new ConnectThread(this, device);
        connectThread.setPriority(Thread.MAX_PRIORITY);
        connectThread.start();
        MojingSDK.d("Enter Mojing3::reconnect<<<<<<<");
    }

    @Override
    public boolean disconnect() {
        boolean disconnected = false;
        reconnectEnabled = false;
        if (connectMode == 0) {
            disconnected = super.disconnect();

        } else if (2 == connectMode)
        {
            synchronized (this) {
                // In socket mode onDisconnect() returns true, so the state becomes 0; the value 2
                // records a failed disconnect.
                if (onDisconnect()) {
                    connectState = 0;
                    disconnected = true;
                } else {
                    connectState = 2;
                }
            }
        }

        return disconnected;

    }

    @Override
    protected boolean onDisconnect() {
        boolean disconnected = false;
        if (connectMode == 0) {
            disconnected = super.onDisconnect();

        } else if (2 == connectMode)
        {
            // Closes the socket and stops the timers through disconnect2(), whose lock on this
            // device the caller already holds.
            requestDisconnect();
            disconnected = true;

        }
        return disconnected;

    }

    /**
     * Opens the socket, then runs the read loop and the idle monitor, writing socket and connected
     * on its owner.
     */
    protected class ConnectThread extends Thread {
        protected InputStream inputStream;
        protected InputManagerBase handler = null;
        protected BluetoothDevice bluetoothDevice = null;
        /**
         * Each read fills exactly this many bytes, and decodePacket() reads indexes 0 and 2 to 15
         * of them.
         */
        protected final int packetLength = 16;
        protected byte[] buffer = new byte[packetLength];
        protected long lastUpdateTime = 0;
        /**
         * Rest values for checkSync(): axis bytes lastState[2] and [3] at 128 and touch byte
         * lastState[8] at 0.
         */
        protected final int[] expectedState = {
                128, 128, 0
        };
        protected BluetoothDevice2 owner;
        public Timer timer = null;
        public Timer monitorTimer = null;
        public Object lock = new Object();
        protected int lastX = 0;
        protected int lastY = 0;
        /**
         * Starts at rest, so checkSync() holds before the first packet; indexes 2 and 3 are the
         * axis bytes and 8 the touch bits.
         */
        protected int[] lastState = {
                0, 0, 128, 128, 0, 0, 0, 0, 0, 0, 0
        };

        public ConnectThread(BluetoothDevice2 owner, BluetoothDevice device) {
            BluetoothDevice2.this.device = device;
            this.owner = owner;
            handler = InputManager2.getManager();

        }

        protected boolean connectSocket() {
            MojingSDK.d("Enter Mojing3::connect thread.");
            boolean succeed = false;
            // The standard call is tried first; on IOException, createRfcommSocket(int) is looked
            // up by reflection and called with channel 1.
            try {
                owner.socket = BluetoothDevice2.this.device
                        .createRfcommSocketToServiceRecord(SERVICE_UUID);

            } catch (IOException e) {
                MojingSDK.d("createRfcommSocketToServiceRecord failed: "
                        + e.toString());
                try {

                    Method m = BluetoothDevice2.this.device.getClass().getMethod(
                            "createRfcommSocket", new Class[] {
                                int.class
                            });

                    owner.socket = (BluetoothSocket) m.invoke(
                            BluetoothDevice2.this.device, 1);
                } catch (Exception ee) {
                    MojingSDK.a("createRfcommSocket failed: " + ee.toString());
                    MojingSDK.a("Leave Mojing3::connect thread.");
                    return succeed;
                }
            }
            try {
                // Discovery is cancelled before connect() because an ongoing scan slows a
                // Bluetooth connection.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                owner.socket.connect();
            } catch (Exception e2) {
                MojingSDK.a("Socket connect" + deviceName + " failed: "
                        + e2.toString());
                // A failed connect also tells the manager the device is disconnected.
                owner.requestDisconnect();
                handler.disconnectDevice(deviceName);
                return succeed;
            }
            MojingSDK.d("Socket connect with Mojing3 successfully");
            // An empty write checks that the output stream works before the connection counts as
            // made.
            if (!sendData(new byte[0])) {
                requestDisconnect();
                MojingSDK.d("Leave Mojing3::connect thread on writeData error.");
                return succeed;
            }

            try {
                inputStream = owner.socket.getInputStream();
            } catch (Exception e) {
                MojingSDK.a("Socket communicate with Mojing3 failed: "
                        + e.toString());
                requestDisconnect();
                MojingSDK.a("Leave Mojing3::connect thread.");
                return succeed;
            }
            MojingSDK.d("Leave Mojing3::connect thread ok.");
            // Only this path reports success.
            owner.connected = succeed = true;

            return succeed;
        }

        @Override
        public void run() {
            // The monitor starts and initConnection() registers the device before any packet is
            // read.
            if (connectSocket()) {
                startMonitor();
                owner.initConnection();
                MojingSDK.d("readthead::run::while before!");
                // Loops until disconnect2() nulls the socket; a read that fails after the close
                // ends the loop through the catch.
                while (owner.socket != null) {
                    try {
                        MojingSDK.d("readthead::run::while::read begin!");
                        // A packet can arrive in several reads, so its bytes are gathered in full.
                        new DataInputStream(inputStream).readFully(buffer);
                        int readCount = buffer.length;
                        MojingSDK.d("readthead::run::while::read end!");
                        if (readCount==buffer.length) {
                            int[] tdata = new int[buffer.length];
                            for (int i = 0; i < tdata.length; i++) {
                                // Java bytes are signed, so 256 is added to negatives; e.g. byte
                                // -128 becomes 128, the axis centre.
                                int v = buffer[i];
                                if (v < 0)
                                    v += 256;
                                tdata[i] = v;
                            }
                            MojingSDK.d("Update time: " + this.lastUpdateTime);
                            // Decoding and applying run on this thread, and storeAndApply() also
                            // restarts the idle monitor.
                            storeAndApply(decodePacket(tdata));
                            MojingSDK.d("Finish handleData");

                        }
                    } catch (Exception e) {
                        // Any exception ends the loop and requests a disconnect; only one whose
                        // text names java.io.IOException first closes the stream.
                        if (e.toString().contains("java.io.IOException")) {

                            try {
                                inputStream.close();
                            } catch (Exception ie) {

                            }

                        }
                        owner.requestDisconnect();
                        return;
                    }
                }
            }
        }

        /**
         * Compares expectedState[0..1] with lastState[2..3] and expectedState[2] with
         * lastState[8]; e.g. axes 128, 128 and touch 0 give true, meaning the pad is at rest.
         */
        public boolean checkSync() {
            boolean synced = false;
            for (int i = 0; i < this.expectedState.length - 1; i++) {
                if (this.expectedState[i] != this.lastState[i + 2]) {
                    return synced;
                }
            }
            synced = this.expectedState[2] == this.lastState[8];
            return synced;
        }

        public void refreshState() {
            applyState(this.lastState);
        }

        /**
         * Each touch bit sets its channel to 0 or 1; e.g. state[8]=5 (binary 101) sets channels 0
         * and 2 to 1 and channel 1 to 0. Axes are sent only on change, centred by subtracting 128,
         * with the changed value repeated as the third argument; e.g. state[2]=160 gives x=32.
         */
        protected void applyState(int[] state) {

            int lastTouch = state[8];

            owner.channels[0].setState(lastTouch & 0x01);
            owner.channels[1].setState((lastTouch & 0x02) >> 1);
            owner.channels[2].setState((lastTouch & 0x04) >> 2);
            int x = state[2] - 128;
            int y = state[3] - 128;
            if (x != lastX) {
                lastX = x;
                onAxisUpdate(0, lastX, lastY, lastX);
            }
            if (y != lastY) {
                lastY = y;
                onAxisUpdate(1, lastX, lastY, lastY);
            }

        }

        /**
         * Called after connecting and after every packet; it resets lastUpdateTime and replaces
         * the timer, so checks run 3 s after the latest packet and then every 3 s.
         */
        protected void startMonitor() {
            this.lastUpdateTime = System.currentTimeMillis();
            synchronized (lock) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    synchronized (lock) {

                        try {
                            MojingSDK.d("handleData::timer begin>>>>>>>>>");
                            long idleTime = System.currentTimeMillis()
                                    - lastUpdateTime;

                            // Nothing happens until idle exceeds the profile timeout; past that
                            // the last state is re-applied on each tick, unless idle is over 10 s
                            // and the pad is at rest, which stops the timer and disconnects. E.g.
                            // with a 5 s timeout, the tick at 3 s does nothing, those at 6 s and 9
                            // s refresh, and the one at 12 s disconnects if the pad is at rest.
                            if (idleTime > profile.timeoutConfig
                                    .getTimeout()) {
                                if (idleTime > 10 * 1000 && checkSync()) {
                                    MojingSDK
                                            .d("handleData::run out of time!");
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                    BluetoothDevice2.this.requestDisconnect();
                                    MojingSDK
                                            .d("handleData::run out of time end!");
                                } else {
                                    // repair the Event Sync
                                    refreshState();
                                }
                            }
                        } catch (Exception e) {
                            MojingSDK.a("Mojing3 monitor timer error: "
                                    + e.toString());
                        }
                    }
                }
            }, 3000, 3000);
        }

        /**
         * lastState keeps the decoded array for refreshState() and checkSync().
         */
        protected void storeAndApply(int[] data) {
            this.lastState = data;
            applyState(data);
            startMonitor();
        }
    }

    /**
     * Bytes 2 to 13 hold twelve groups of eight bits, read most significant first; each set bit is
     * ORed into decodeState at the target index and bit offset that keyMap gives for it. E.g. if
     * tdata[2]=0x80 and keyMap[0] were {8, 0}, decodeState[8] would get bit 0. Bytes 0, 14 and 15
     * are copied through unchanged.
     */
    public int[] decodePacket(int[] tdata) {
        int binding;

        int[] decodeState = new int[16];
        for (int id = 0; id < 12; id++) {
            for (int step = 0; step < 8; step++) {
                int offset = keyMap[id * 8 + step][1];
                int bindid = keyMap[id * 8 + step][0];
                binding = (tdata[id + 2] & (1 << (7 - step)));
                if (binding != 0) {

                    decodeState[bindid] |= (1 << offset);
                }
            }
        }
        decodeState[0] = tdata[0];
        decodeState[0] = tdata[0];
        decodeState[14] = tdata[14];
        decodeState[15] = tdata[15];
        return decodeState;
    }

    public void requestDisconnect() {
        disconnect2();
    }

    /** Disconnect the bluetooth socket. */
    public synchronized void disconnect2() {
        MojingSDK.d("Mojing3::_DisConnect>>>>>>>>>>>");
        if (connected) {
            MojingSDK.d("Mojing3::_DisConnect begin!");
            connected = false;
            if (socket != null) {
                try {
                    // An empty write goes out before the close.
                    sendHeartbeat();
                    socket.close();
                    MojingSDK.d("Mojing3::_DisConnect success!");
                } catch (Exception e) {
                    MojingSDK.a("Mojing3::_DisConnect failed:" + e.toString());
                }
                socket = null;
            }
            MojingSDK.d("Mojing3::_DisConnect end!");
            manager.disconnectDeviceOptionally(deviceName, false);

        } else {
            releaseCallback();
        }
        // Both timers of the connect thread are cancelled and purged so that no monitor tick runs
        // after the teardown.
        if (connectThread != null) {
            try {
                if (connectThread.monitorTimer != null) {
                    connectThread.monitorTimer.cancel();
                    connectThread.monitorTimer.purge();
                    connectThread.monitorTimer = null;
                }
                if (connectThread.timer != null) {
                    connectThread.timer.cancel();
                    connectThread.timer.purge();
                    connectThread.timer = null;
                    connectThread = null;
                }

                connectThread.join(3000);
            } catch (Exception e) {
            }
        }
        MojingSDK.d("Mojing3::_DisConnect<<<<<<<<<<<");
    }

    /** Sends an empty packet to the device. */
    protected void sendHeartbeat() {
        sendData(new byte[0]);
    }

    /** Writes raw data to the socket. */
    protected boolean sendData(byte[] serialData) {
        boolean succeed = false;
        if (socket != null) {
            try {
                OutputStream os = socket.getOutputStream();
                if (os != null && serialData != null)
                    os.write(serialData);
                succeed = true;
            } catch (Exception e) {
                MojingSDK.a("Send data to Mojing3 failed: " + e.toString());

            }

        }
        return succeed;
    }

    @Override
    public boolean onAxisUpdate(int id, float axisX, float axisY, float axisZ) {
        // Offers the axis to each source in turn and stops at the first whose handleAxes returns
        // true; the result is false whatever the sources return.
        Iterator<AxisSource> iterator = this.axisSources.iterator();

        while (iterator.hasNext() && true != (iterator.next())
                .handleAxes(id, axisX, axisY, axisZ, manager, this.deviceName))
            ;
        return false;
    }

    @Override
    public boolean onMotionEvent(MotionEvent event) {
        return super.onMotionEvent(event);
    }
}
