/*
 * Keeps one BLE GATT link and a device scan as a single shared instance. connect opens the link,
 * and the GATT callbacks wait briefly, discover services, and only then mark it connected; failed
 * links go to retryConnect, which makes up to three more attempts. Reads and writes are checked
 * against the current address and services, then handed to a WriteQueueThread that is built on
 * demand for the current gatt. Results from the GATT callbacks are wrapped in messages to a
 * main-looper handler, which calls BlueCallback with numeric codes such as 100 for connected and
 * 106 for disconnected, or calls ScanListener. A broadcast receiver follows adapter on/off and ACL
 * disconnects to keep the connected flag current.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothConnection {
    /**
     * Message what values for the handler below; the three scan values are not sent anywhere in
     * this class, and the handler is passed to BleScanner in startScan.
     */
    private final static int MSG_CONNECTED_OK = 3;
    private final static int MSG_DISCONNECT = 4;
    private final static int MSG_SCAN_START = 2;
    private final static int MSG_SCAN_STOP = 0;
    private final static int MSG_SCAN_DEVICE = 1;
    private final static int MSG_ONLY_WRITE_OK = 5;
    private final static int MSG_ONLY_WRITE_ERR = 6;
    private final static int MSG_ONLY_READ_OK = 7;
    private final static int MSG_ONLY_READ_ERR = 8;
    private final static int MSG_NOTIFY = 9;
    /**
     * Address last passed to connect; it is kept after a failed attempt and used by retries, the
     * receiver, and the address checks in read and write.
     */
    private String address;
    private BluetoothAdapter adapter;
    private Context context;
    /**
     * Set only in onServicesDiscovered, so it stays false while a link is up but its services are
     * not yet known; cleared by disconnect, a disconnected state, adapter off, or an ACL drop for
     * this address.
     */
    private boolean connected;
    /**
     * Created lazily by enqueue around the gatt of that moment, and dropped by disconnect and by a
     * disconnected state.
     */
    private WriteQueueThread writeQueue;
    private BlueCallback callback;
    private BluetoothGatt gatt;
    private boolean registered = false;
    private BleScanner scanner;
    private ScanListener listener;

    /**
     * Private, so instances come only from getInstance; the receiver is registered at once, and
     * the context is held until release.
     */
    private BluetoothConnection(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        registerReceiver();
    }

    private static BluetoothConnection instance;

    /**
     * Runs every listener call on the main thread. Each GATT message carries a BlueData whose
     * characteristic UUID names the target: reads report 0 or 110, writes 0 or 109, connect 100
     * and disconnect 106. Messages that arrive while no callback or listener is set are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_NOTIFY:
                    BlueData entity = (BlueData) msg.obj;
                    if (callback != null) {
                        callback.onNotification(entity.characteristic.getUuid().toString(), entity.value);
                    }
                    break;
                case MSG_ONLY_READ_ERR:
                    entity = (BlueData) msg.obj;
                    if (callback != null) {
                        callback.onValueResult(110, entity.characteristic.getUuid().toString(), entity.value);
                    }
                    break;
                case MSG_ONLY_READ_OK:
                    entity = (BlueData) msg.obj;
                    if (callback != null) {
                        callback.onValueResult(0, entity.characteristic.getUuid().toString(), entity.value);
                    }
                    break;
                case MSG_ONLY_WRITE_OK:
                    entity = (BlueData) msg.obj;
                    if (callback != null) {
                        callback.onUuidStatus(0, entity.characteristic.getUuid().toString());
                    }
                    break;
                case MSG_ONLY_WRITE_ERR:
                    entity = (BlueData) msg.obj;
                    if (callback != null) {
                        callback.onUuidStatus(109, entity.characteristic.getUuid().toString());
                    }
                    break;
                case MSG_CONNECTED_OK:
                    if (callback != null) {
                        callback.onStatus(100);
                    }
                    break;
                case MSG_SCAN_START:
                    if (listener != null) listener.onScanStarted();
                    break;
                case MSG_SCAN_DEVICE:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    if (listener != null) listener.onDeviceFound(device);
                    break;
                case MSG_SCAN_STOP:
                    if (listener != null) listener.onScanStopped();
                    break;
                case MSG_DISCONNECT:
                    if (callback != null) callback.onStatus(106);
                    break;
            }
        }
    };

    /**
     * Synchronized so concurrent first calls build one instance; the context matters only on the
     * call that creates it, until release clears the instance.
     */
    public synchronized static BluetoothConnection getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothConnection(context);
        }
        return instance;
    }

    private void registerReceiver() {
        // The discovery actions are in the filter, but the receiver's switch acts only on adapter
        // state and ACL events.
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        context.registerReceiver(stateReceiver, discoveryFilter);
        registered = true;
    }

    /**
     * Empties the queue before gatt.disconnect so queued operations are not issued on the dropping
     * link; the gatt is not closed here, which is left to closeGatt or the disconnected callback.
     */
    private boolean disconnect() {
        if (adapter == null || gatt == null) {
            return false;
        }
        if (writeQueue != null) {
            writeQueue.clear();
            writeQueue = null;
        }
        gatt.disconnect();
        connected = false;
        SystemUtils.logDebug("断开连接:" + address);
        return false;
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            SystemUtils.logDebug("onConnectionStateChange= " + status + " <> " + newState);
            // Any non-success status, in either state, is treated as a failed link and handed to
            // retryConnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        // short delay before service discovery
                        Thread.sleep(600);
                        BluetoothConnection.this.gatt.discoverServices();
                        // retryCount resets here, when the link itself comes up, not when services
                        // are found.
                        retryCount = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // A disconnect from a gatt that connect has already replaced is just closed,
                    // leaving the current link's state and callback untouched.
                    if (gatt != BluetoothConnection.this.gatt) {
                        gatt.close();
                        return;
                    }
                    connected = false;
                    // the queue is bound to this closed link: the next read or write builds a new one
                    if (writeQueue != null) {
                        writeQueue.clear();
                        writeQueue = null;
                    }
                    if (BluetoothConnection.this.gatt != null) {
                        BluetoothConnection.this.gatt.close();
                    }
                    // The callback learns of the drop only through this message, as code 106.
                    handler.sendEmptyMessage(MSG_DISCONNECT);
                }
            } else {
                retryConnect(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SystemUtils.logDebug("onServicesDiscovered= " + status);
            // A failed discovery leaves connected false and tears the link down with disconnect.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            connected = true;
            BluetoothConnection.this.gatt = gatt;
            handler.sendEmptyMessage(MSG_CONNECTED_OK);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are wrapped as TYPE_READ and reach BlueCallback.onNotification on the
            // main thread.
            byte[] values = characteristic.getValue();
            BlueData entity = new BlueData(BlueData.TYPE_READ, characteristic);
            entity.value = values;
            Message.obtain(handler, MSG_NOTIFY, entity).sendToTarget();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] values = characteristic.getValue();
            BlueData entity = new BlueData(BlueData.TYPE_READ, characteristic);
            entity.value = values;
            // Status picks the message: GATT_SUCCESS gives onValueResult code 0 and anything else
            // gives 110, with whatever value the characteristic holds.
            Message.obtain(handler, status == BluetoothGatt.GATT_SUCCESS ? MSG_ONLY_READ_OK : MSG_ONLY_READ_ERR, entity).sendToTarget();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The characteristic's value at callback time is attached, but the handler reports
            // only the UUID, with 0 or 109.
            BlueData entity = new BlueData(BlueData.TYPE_WRITE, characteristic, characteristic.getValue());
            Message.obtain(handler, status == BluetoothGatt.GATT_SUCCESS ? MSG_ONLY_WRITE_OK : MSG_ONLY_WRITE_ERR, entity).sendToTarget();
        }

    };

    public void setCallback(BlueCallback callback) {
        this.callback = callback;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopSearch();
        }
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // getInt returns 0 when the state extra is absent, which matches neither case
                    // below.
                    final int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            connected = false;
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // When the adapter comes back on with a remembered address and no
                            // link, a reconnect starts through retryConnect, so its attempt count
                            // and 103 rule apply.
                            if (!TextUtils.isEmpty(address) && !connected) {
                                retryConnect(address);
                            }
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:

                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // An ACL drop for this address only clears the flag: the gatt is kept and no
                    // status is sent. Drops for other devices are ignored.
                    if (device.getAddress().equals(address)) {
                        connected = false;
                        return;
                    }
                    break;
            }
        }
    };


    /**
     * Closes before disconnect, so disconnect still sees a non-null gatt and empties the queue;
     * the field keeps the closed object until connect replaces it. Returns true on every path.
     */
    public boolean closeGatt() {
        if (gatt != null) {
            gatt.close();
        }
        disconnect();
        return true;
    }

    /**
     * An empty or null address closes whatever link there is; any other address closes only if it
     * matches the current one.
     */
    public void disconnectAddress(String addr) {
        if (TextUtils.isEmpty(addr) || addr.equals(address)) {
            closeGatt();
        }
    }

    // The queue is read once: a disconnect on another thread may clear the field meanwhile.
    private void enqueue(BlueData data) {
        WriteQueueThread queue = writeQueue;
        if (queue == null) {
            // A new queue takes the gatt that is current at this moment.
            queue = writeQueue = new WriteQueueThread(gatt);
        }
        queue.enqueue(data);
    }

    /**
     * Counts reconnect attempts started by retryConnect since the link last came up; reset when
     * the link connects or when the limit is reached.
     */
    int retryCount = 0;

    /**
     * Trace: with retryCount at 0, 1 or 2, a connect call that returns true raises the count and
     * returns; the fourth call sees 3, resets it to 0 and reports 103. A connect that returns
     * false reports 103 at once, after any 101 or 102 that connect already sent.
     */
    private void retryConnect(String address) {
        SystemUtils.logDebug("retryConnect: " + address);
        closeGatt();
        if (retryCount < 3) {
            if (connect(address)) {
                retryCount++;
                return;
            }
        } else {
            retryCount = 0;
        }
        callback.onStatus(103);

    }

    public boolean connect(String addr) {
        // Already connected to the same address: reports 100 at once without touching the link.
        // Otherwise any old gatt is closed, and address is replaced before the checks, so a failed
        // attempt still becomes the remembered address.
        if (connected && addr.equals(address)) {
            callback.onStatus(100);
            return true;
        }
        if (gatt != null) {
            closeGatt();
        }
        address = addr;
        if (adapter != null && !TextUtils.isEmpty(address)) {
            final BluetoothDevice device = adapter.getRemoteDevice(address);
            SystemUtils.logDebug("开始连接: " + address);
            if (device == null) {
                SystemUtils.logDebug("未找到指定设备: " + address);
                callback.onStatus(102);
                return false;
            }
            // From API 23 the LE transport is requested explicitly; autoConnect is false in both
            // branches, so this is a direct connection attempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, gattCallback);
            }
            SystemUtils.logDebug("正在创建一个新的连接" + gatt);

            // True means only that connectGatt was called; the real outcome arrives as 100 after
            // service discovery, or through retryConnect on failure.
            return true;
        }
        SystemUtils.logDebug("connectDev error: mBluetoothAdapter= " + adapter + " and  address= " + address);
        // The adapter is fetched again after a failure, and 101 is sent only if it is still
        // missing; an empty address with a working adapter returns false with no status.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.onStatus(101);
        }
        return false;
    }

    public String getAddress() {
        return address;
    }


    /**
     * Returns an empty list when there is no gatt, the service is unknown, or discovery has not
     * finished; a malformed UUID string makes UUID.fromString throw.
     */
    public List<String> getCharacteristicUuids(String serviceUuid) {
        List<String> uuids = new ArrayList<>();
        if (gatt != null) {

            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                List<BluetoothGattCharacteristic> cs = service.getCharacteristics();
                if (cs != null) {
                    for (BluetoothGattCharacteristic b : cs) {
                        uuids.add(b.getUuid().toString());
                    }
                }
            }
        }
        return uuids;
    }

    /**
     * Lists what the gatt has discovered so far, so it is empty before onServicesDiscovered.
     */
    public List<String> getServiceUuids() {

        List<String> uuids = new ArrayList<>();
        if (gatt != null) {
            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                for (BluetoothGattService service : services) {
                    uuids.add(service.getUuid().toString());
                }
            }
        }
        return uuids;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns the adapter's answer to the enable or disable request, which is not the new state;
     * returns false when there is no adapter.
     */
    public boolean setBluetoothEnabled(boolean enable) {
        if (adapter != null) {
            return enable ? adapter.enable() : adapter.disable();
        }
        return false;
    }



    /**
     * Checks run in this order: another address gives 102, not connected 106, unknown service 104,
     * unknown characteristic 105. A 0 only means the read was queued, and the value comes back
     * later through onValueResult. Example: a matching address while services are still being
     * discovered gives 106.
     */
    public int readCharacteristic(String serviceUuid, String charUuid, String address) {
        if (!address.equals(this.address)) {
            return 102;
        }
        if (!connected) {
            return 106;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
            if (characteristic != null) {
                BlueData data = new BlueData(BlueData.TYPE_READ, characteristic);
                enqueue(data);
                return 0;
            } else {
                return 105;
            }
        } else {
            return 104;
        }

    }

    /**
     * Calls setCharacteristicNotification for every characteristic in the service and returns 0
     * once the service is found, whatever those calls return; changed values then arrive as
     * onNotification.
     */
    public int enableNotifications(String address, String serviceUuid) {
        if (!address.equals(this.address)) {
            return 102;
        }
        if (!connected) {
            return 106;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service != null) {
            if (service.getCharacteristics() != null) {
                for (BluetoothGattCharacteristic b : service.getCharacteristics()) {
                    gatt.setCharacteristicNotification(b, true);
                }
            }
        } else {
            return 104;
        }
        return 0;
    }

    /**
     * The receiver is unregistered and the gatt closed while context and adapter are still set,
     * because disconnect returns early once adapter is null. Only then are the fields cleared and
     * instance dropped, so the next getInstance builds a fresh object.
     */
    public void release() {
        if (registered) {
            context.unregisterReceiver(stateReceiver);
            registered = false;
        }
        if (scanner != null) {
            scanner.stopSearch();
            scanner = null;
        }
        closeGatt();
        context = null;
        connected = false;
        address = null;
        adapter = null;
        instance = null;
    }

    public void startScan(int mills) {

        // The scanner is built once, with this handler and the adapter of that moment, and reused
        // for later scans.
        if (scanner == null) {
            scanner = new BleScanner(handler, adapter);
        }
        scanner.startScan(mills);
    }

    /**
     * Same checks and codes as readCharacteristic; the bytes travel in the BlueData, and the
     * outcome returns through onUuidStatus as 0 or 109.
     */
    public int writeCharacteristic(String serviceUuid, String charUuid, String address, byte[] values) {
        if (!address.equals(this.address)) {
            return 102;
        }
        if (!connected) {
            return 106;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
            if (characteristic != null) {
                BlueData data = new BlueData(BlueData.TYPE_WRITE, characteristic, values);
                enqueue(data);
                return 0;
            } else {
                return 105;
            }
        } else {
            return 104;
        }

    }

}
