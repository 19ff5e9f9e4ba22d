/*
 * Keeps one BLE link for the whole process to a remembered device address, and scans for devices
 * whose names start with "P-". connect opens a GATT client. When the link comes up, gattCallback
 * waits and then discovers services, and QppGattUtil binds the characteristics. Only then does
 * isConnected turn true and the main-thread handler send the commands that were queued while
 * offline. GATT and scan callbacks pass their results to handler as Message codes, so listeners
 * are called on the main looper. A broadcast receiver follows adapter power and ACL links, turning
 * the adapter back on and reconnecting to the stored address.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.util.SystemUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleManager {
    /**
     * Address last passed to connect; sendCommand and the adapter-on broadcast reuse it to
     * reconnect, and releaseAll clears it.
     */
    private String address;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;

    private BluetoothGatt gatt;
    /**
     * Worker thread that writes queued commands through gatt; sendCommand creates it lazily and
     * replaces it once it is shut down.
     */
    private CommandSender commandSender;

    private BlueDataListener listener;
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BlueDeviceListener scanListener;

    private String logTag = "blue";
    /**
     * Default scan length for startScan, in milliseconds.
     */
    private int scanTimeoutMs = 10000;

    /**
     * Singleton created by getInstance and cleared by releaseAll, so the next getInstance call
     * builds a new manager.
     */
    private static BleManager instance;
    /**
     * Stops startScanFor from starting a second scan while one is running; stopScan and
     * stopScanTask clear it.
     */
    private boolean scanning = false;
    /**
     * True while a connect attempt started by retryConnect is outstanding, so sendCommand does not
     * start another; cleared on connection, on the failure message and by cancelPending.
     */
    private boolean connecting = false;
    private boolean receiverRegistered = false;

    /**
     * Posted to the main handler by startScanFor, so the scan starts on the main looper after its
     * timeout is already scheduled.
     */
    Runnable startScanTask = new Runnable() {
        @Override
        public void run() {
            startSearch();
        }
    };
    /**
     * Scheduled by startScanFor to end the scan when the timeout expires; it passes false because
     * it is itself the task that would be removed.
     */
    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan(false);
            scanning = false;
            if (scanListener != null) {
                scanListener.onScanFinished();
            }
        }
    };
    /**
     * Commands submitted while not connected. They are resent in order once services are ready,
     * and dropped on failure, disconnect, cancelPending and releaseAll.
     */
    private ConcurrentLinkedQueue<BlueData> pendingCommands = new ConcurrentLinkedQueue<>();
    /**
     * Connect calls made in a row by retryConnect; reset to 0 on a successful connection or after
     * the third attempt.
     */
    int retryCount = 0;
    /**
     * Set only when QppGattUtil finds the service after discovery; isConnected needs both this
     * flag and connected.
     */
    private boolean servicesReady = false;
    /**
     * First byte last written to the characteristic whose UUID contains "2a83". It is sent as arg1
     * on progress and read-result messages and reset to 0 after a successful read.
     */
    private int lastStatus = 0;
    /**
     * Link flag set by the GATT callback and by ACL broadcasts for the stored address; cleared on
     * disconnect and when the adapter turns off.
     */
    private boolean connected;

    /**
     * Runs on the main looper, so every listener call happens on the main thread. Codes 0 and 1
     * break out of the switch and reach the queue clear below; all other codes return before it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 连接失败
                    Log.e(logTag, "onBleFailedConnect");
                    connecting = false;
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
                case 1:// 断开连接
                    Log.e(logTag, "onBleDisConnect");
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    break;
                case 2:// 连接成功
                    Log.e(logTag, "onBleConnect");
                    if (listener != null) {
                        listener.onConnected();
                        // send the commands queued while disconnected
                        while (true) {
                            // Each queued command is resubmitted through sendCommand in order; the
                            // queue is left as it is when no listener is set.
                            BlueData cmd = pendingCommands.poll();
                            if (cmd == null) {
                                return;
                            }
                            SystemUtils.logDebug("发送缓存数据: " + cmd.cmd + " - " + cmd.type);
                            sendCommand(cmd);
                        }
                    }
                    return;
                case 3:// 读取数据返回
                    if (listener != null) {
                        // arg1 is lastStatus, or 102 when the read failed; arg2 is the device type
                        // parsed from the characteristic UUID; obj holds the read value and is
                        // null on failure.
                        int status = msg.arg1;
                        int type = msg.arg2;
                        byte[] data = (byte[]) msg.obj;
                        listener.onDataReceived(status, type, data);
                    }
                    return;
                case 4:// 状态上报
                    if (listener != null) {
                        int status = msg.arg1;
                        // arg1 is lastStatus after a successful write or 101 after a failed one;
                        // arg2 is the parsed device type.
                        listener.onProgress(status, msg.arg2);
                    }
                    return;
                case 10:
                    if (scanListener != null) {
                        scanListener.onDeviceFound(((BluetoothDevice) msg.obj));
                    }
                    return;
                default:
                    return;
            }
            // Reached only after a connection failure or a disconnect, so commands queued for the
            // lost link are dropped.
            pendingCommands.clear();
        }
    };
    private Context context;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only devices with a non-empty name starting with "P-" are passed on to the scan
            // listener.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // get the search results
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                Log.d(logTag, "find device: " + device.getName() + " - " + device.getAddress() + " - " + rssi);

                device.getBondState();
                if (scanListener != null) {
                    String name = device.getName();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    if (name.startsWith("P-")) {
                        scanListener.onDeviceFound(device);
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {// 搜索结束
                Log.d(logTag, "cancel search");
                if (scanListener != null) {
                    scanListener.onScanFinished();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 蓝牙状态
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                Log.e(logTag, "ACTION_STATE_CHANGED state= " + state);
                switch (state) {
                    // The adapter is turned back on whenever it switches off; the STATE_ON event
                    // that follows then reconnects.
                    case BluetoothAdapter.STATE_OFF:
                        connected = false;
                        enableAdapter();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(logTag, "蓝牙开启：" + address);
                        if (!TextUtils.isEmpty(address)) {
                            // Reconnects only when connect has stored an address and the link is
                            // not fully up.
                            if (!isConnected()) {
                                retryConnect(address);
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(logTag, "ACTION_ACL_CONNECTED dev= " + dev.getName() + "-" + dev.getAddress());
                // ACL events for other devices are ignored. This flag alone does not make
                // isConnected true, because servicesReady is also needed.
                if (dev.getAddress().equals(address)) {
                    connected = true;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(logTag, "ACTION_ACL_DISCONNECTED dev= " + dev.getName() + "-" + dev.getAddress());
                if (dev.getAddress().equals(address)) {
                    connected = false;
                }
            }
        }
    };
    /**
     * Called by the Bluetooth stack off the main thread; results reach listeners through handler
     * messages, never directly.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(logTag, "onConnectionStateChange= " + status + " -- " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        // Waits 600 ms after the link comes up before discovering services. If the
                        // sleep is interrupted, discovery is skipped and the flags below stay
                        // unchanged.
                        Thread.sleep(600);
                        // 发现服务
                        Log.i(logTag, "discoverServices:" + BleManager.this.gatt.discoverServices());
                        connected = true;
                        retryCount = 0;
                        connecting = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    connected = false;
                    if (BleManager.this.gatt != null) {
                        // The client is closed here, so the next send must go through retryConnect
                        // to open a new one.
                        BleManager.this.gatt.close();
                    }
                    handler.sendEmptyMessage(1);
                }
            } else {
                // Any non-success status, whatever the new state, counts as a failed attempt and
                // goes through the three-attempt retry.
                retryConnect(address);
            }
        }

        // service
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(logTag, "onServicesDiscovered= " + status);
            // 首先需要判断是否发现服务
            boolean initOk = QppGattUtil.initCharacteristics(BleManager.this.gatt);
            if (initOk) {
                servicesReady = true;
                handler.sendEmptyMessage(2);
            } else {
                servicesReady = false;
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {
            Log.d(logTag, "onCharacteristicChanged= " + characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(logTag, "read OK: " + lastStatus);
                String uuid = characteristic.getUuid().toString();
                byte[] data = characteristic.getValue();

                // Reports the read with the status byte from the last status write; lastStatus is
                // then reset so a later read does not repeat it.
                Message.obtain(handler, 3,
                        lastStatus,
                        BlueData.parseDeviceType(uuid),
                        data).sendToTarget();
                lastStatus = 0;
            } else {
                // This obtain overload sets only arg1 and arg2, so obj, the data, is null for a
                // failed read.
                Message.obtain(handler, 3, 102,
                        BlueData.parseDeviceType(null)).sendToTarget();
                Log.d(logTag, "read failed!!!!");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            Message msg;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(logTag, "Send OK");
                String uuid = characteristic.getUuid().toString();
                // Only writes to this characteristic update lastStatus; a write to tx or rx
                // reports the previous value.
                if (uuid.contains("2a83")) {
                    lastStatus = characteristic.getValue()[0];
                }
                msg = Message.obtain(handler, 4,
                        lastStatus,
                        BlueData.parseDeviceType(uuid),
                        uuid);
            } else {
                Log.d(logTag, "Send failed!!!!");
                msg = Message.obtain(handler, 4, 101,
                        BlueData.parseDeviceType(null));
            }
            msg.sendToTarget();
        }
    };


    /**
     * Private so getInstance is the only way to create it. The receiver is registered here and
     * stays registered until releaseAll.
     */
    private BleManager(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        initScanCallbacks();
        registerReceiver();
    }

    /**
     * Listens for discovery, adapter power and ACL link events; receiverRegistered lets releaseAll
     * unregister it only once.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * Closes any existing client, then makes at most three connect calls in a row. Example: with
     * retryCount at 2, a connect call that returns true raises it to 3; the next call resets it to
     * 0 and posts the failure message instead of connecting. A connect call that returns false
     * posts the failure at once.
     */
    private void retryConnect(String address) {
        Log.e(logTag, "retryConnect: " + address);
        closeGatt();
        if (retryCount < 3) {
            connecting = true;
            if (connect(address)) {
                retryCount++;
            } else {
                handler.sendEmptyMessage(0);
            }
        } else {
            retryCount = 0;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        Log.d(logTag, "start search");
        // API 21 and up scan with BluetoothLeScanner, with no filters and in low-latency mode;
        // older releases use startLeScan. The callbacks built in initScanCallbacks filter by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanner = adapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while the adapter is off. No scan starts then,
            // but the scheduled timeout still reports that the scan finished.
            if (leScanner != null) {
                ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                leScanner.startScan(null, settings, scanCallback);
            }
        } else {
            adapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Stops the scan with whichever callback startSearch registered; any exception is logged and
     * swallowed.
     */
    private void stopSearch() {
        Log.d(logTag, "stop search");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                }
            } else {
                adapter.stopLeScan(leScanCallback);
            }
        } catch (Exception ex) {
            Log.d(logTag, "stop search Exception");
        }
    }

    /**
     * Builds only the callback that matches the running API level, so the other callback field
     * stays null.
     */
    private void initScanCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    Log.d(logTag, "onBatchScanResults= " + results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.d(logTag, "onScanFailed= " + errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BluetoothDevice device = result.getDevice();
                        if (device != null) {
                            String name = device.getName();
                            if (TextUtils.isEmpty(name)) {
                                return;
                            }
                            // Found devices reach the scan listener through message 10, so the
                            // listener runs on the main thread.
                            if (name.startsWith("P-")) {
                                Message.obtain(handler, 10, device).sendToTarget();
                            }
                        }
                    }
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
                    String name = device.getName();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    if (name.startsWith("P-")) {
                        Message.obtain(handler, 10, device).sendToTarget();
                    }
                }
            };
        }
    }

    /**
     * Creates the instance lazily under a lock. The context from the first call is kept, and later
     * contexts are ignored until releaseAll.
     */
    public static synchronized BleManager getInstance(Context context) {
        if (null == instance) {
            instance = new BleManager(context);
        }
        return instance;
    }

    public boolean isAdapterEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * type selects the characteristic as in QppGattUtil.readCharacteristic: 1 tx, 2 rx, 3 status.
     * A status read clears lastStatus first. If not connected, or if the read cannot start, a
     * failure result with status 102 is posted, so the listener hears back either way. Otherwise
     * the value arrives later in onCharacteristicRead.
     */
    public boolean readCharacteristic(int type) {
        if (isConnected()) {
            if (type == 3) {
                lastStatus = 0;
            }
            boolean ret = QppGattUtil.readCharacteristic(type, gatt);
            if (!ret) {
                Message.obtain(handler, 3, 102,
                        BlueData.parseDeviceType(null)).sendToTarget();
            }
            return ret;
        } else {
            Message.obtain(handler, 3, 102,
                    BlueData.parseDeviceType(null)).sendToTarget();
            return false;
        }
    }

    /**
     * Calls BluetoothGatt's refresh method through reflection, since it is not public API; returns
     * false if there is no client or the call throws.
     */
    public boolean refreshGatt() {
        if (gatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = gatt;
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean bool = (Boolean) localMethod.invoke(localBluetoothGatt);
                    return bool;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Tears everything down and drops the singleton. With adapter set to null, scan calls on this
     * old instance return early.
     */
    public void releaseAll() {
        Log.d(logTag, "blue releaseAll");
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        pendingCommands.clear();
        stopScan(true);
        closeGatt();
        servicesReady = false;
        connected = false;
        address = null;
        adapter = null;
        instance = null;
    }

    /**
     * Sends a command, or queues it and reconnects when not connected.
     *
     * @param command The command to be sent
     */
    public boolean sendCommand(BlueData command) {
        // While connected, the command goes to the sender thread; a stopped sender is replaced by
        // one bound to the current gatt.
        if (isConnected()) {
            if (commandSender == null || commandSender.isStopped()) {
                commandSender = new CommandSender(gatt);
            }
            commandSender.enqueue(command);
            return true;
        }
        // Otherwise the command waits in pendingCommands, and a reconnect to the stored address
        // starts unless one is already running. false means the command was queued, not sent.
        if (command != null) {
            pendingCommands.add(command);
        }
        if (!connecting) {
            retryConnect(address);
        }
        return false;
    }

    public void setListener(BlueDataListener listener) {
        this.listener = listener;
    }

    public void setScanListener(BlueDeviceListener listener) {
        this.scanListener = listener;
    }

    public void startScan() {
        startScanFor(scanTimeoutMs);
    }

    /**
     * Ignored while a scan is running or after releaseAll. The stop task is posted before the
     * start task, both on the main handler, so every scan started here has a timeout.
     */
    public void startScanFor(int timeout) {
        if (adapter == null) {
            return;
        }
        if (scanning) {
            return;
        }
        handler.postDelayed(stopScanTask, timeout);
        scanning = true;
        handler.post(startScanTask);
    }

    /**
     * removeTask true also cancels the scheduled timeout, so onScanFinished is not called for a
     * scan stopped this way.
     */
    public void stopScan(boolean removeTask) {
        if (adapter == null) {
            return;
        }
        scanning = false;
        if (removeTask) {
            handler.removeCallbacks(stopScanTask);
        }
        stopSearch();
    }

    public void enableAdapter() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * When connected, only the sender thread is stopped, and the next sendCommand creates a new
     * one. When not connected, the pending connection is closed and connecting is cleared, so a
     * later send can start a new attempt. Always returns true.
     */
    public boolean cancelPending() {
        pendingCommands.clear();
        if (isConnected()) {
            if (commandSender != null) {
                commandSender.shutdown();
                commandSender = null;
            }
        } else {
            closeGatt();
            connecting = false;
        }
        return true;
    }

    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                adapter != null;
    }

    /**
     * Clears servicesReady first, so isConnected turns false before the client is closed,
     * disconnected and its cache refresh requested.
     */
    public boolean closeGatt() {
        servicesReady = false;
        if (gatt != null) {
            gatt.close();
        }
        disconnect();
        refreshGatt();
        return true;
    }

    /**
     * 连接指定的蓝牙设备
     */
    public boolean connect(String address) {
        // On a missing adapter or an empty address, the adapter is fetched again, and the listener
        // gets onError only if it is still missing. Returns false either way.
        if (adapter == null || TextUtils.isEmpty(address)) {
            Log.e(logTag, "connectDev error: mBluetoothAdapter= " + adapter + " and  address= " + address);
            adapter = bluetoothManager.getAdapter();
            if (adapter == null) {
                if (listener != null) {
                    listener.onError();
                }
            }
            return false;
        }
        // Stored before connecting, so retries and adapter-on reconnects target this device.
        this.address = address;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Log.d(logTag, "开始连接: " + address);
        if (device == null) {
            Log.e(logTag, "未找到指定设备，无法连接。");
            return false;
        }
        // 我们希望直接连接到设备，所以我们将autoConnect参数设置为false。
        if (gatt != null) {
            closeGatt();
        }
        // API 23 and up request the LE transport explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
        Log.d(logTag, "正在创建一个新的连接" + gatt);
        // true only means the attempt was issued; the outcome arrives in gattCallback.
        return true;
    }

    /**
     * 断开蓝牙连接
     */
    public boolean disconnect() {
        // Stops the sender thread, asks the stack to disconnect and clears connected; returns
        // false in every case.
        if (adapter == null || gatt == null) {
            return false;
        }
        if (commandSender != null) {
            commandSender.shutdown();
        }
        gatt.disconnect();
        connected = false;
        Log.d(logTag, "mBluetoothGatt.disconnect-------------断开连接");
        return false;
    }


    public String getAddress() {
        return address;
    }

    public String getConnectedDeviceName() {
        if (gatt != null) {
            return gatt.getDevice().getName();
        } else {
            return "";
        }
    }

    /**
     * Ready for commands only when the link is up and the service was found after discovery.
     */
    public boolean isConnected() {
        return connected && servicesReady;
    }
}
