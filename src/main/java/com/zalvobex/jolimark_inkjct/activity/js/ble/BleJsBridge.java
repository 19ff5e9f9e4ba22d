/*
 * Exposes Bluetooth operations to page script on top of BluetoothConnection. Each script-facing
 * method takes a callback and a JSON request, and reports bad input or an immediate failure
 * through a BleResponses JSON string. Scans, connection changes, reads, writes and notifications
 * complete later, so for these the callback and request id are stored in fields, and the listener
 * methods below use them to send events. Each slot keeps only the latest caller. onPause releases
 * the manager and clears four of the five slots.
 */
package com.zalvobex.jolimark_inkjct.activity.js.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zalvobex.jolimark_inkjct.activity.js.H5WebView;
import com.zalvobex.jolimark_inkjct.activity.js.bean.CallSendDataParameter;
import com.zalvobex.jolimark_inkjct.activity.js.bean.DeviceBleCall;
import com.zalvobex.jolimark_inkjct.activity.js.bean.SearchBleCall;
import com.zalvobex.jolimark_inkjct.activity.js.bean.WriteBleCall;
import com.zalvobex.jolimark_inkjct.activity.js.bluetooth.BlueCallback;
import com.zalvobex.jolimark_inkjct.activity.js.bluetooth.BluetoothConnection;
import com.zalvobex.jolimark_inkjct.activity.js.bluetooth.ScanListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BleJsBridge extends JsBridge implements ScanListener, BlueCallback {
    /**
     * Obtained with the application context. The constructor registers this bridge as both its
     * listener and its callback, so the manager's scan and device events arrive in the override
     * methods below.
     */
    private BluetoothConnection bleManager;
    /**
     * Request ids echoed back in later replies. Each one is overwritten by the next call of its
     * kind, so an earlier pending request's events carry the newest id.
     */
    private int searchId = 0;
    private int connectionId = 0;
    private int writeId = 0;
    private int readId = 0;
    private int receiveId = 0;
    /**
     * Callbacks for later events. A null slot means events of that kind are silently dropped.
     */
    private BleCallback<String> searchCallback;
    private BleCallback<String> connectionCallback;
    private BleCallback<String> writeCallback;
    private BleCallback<String> readCallback;
    private BleCallback<String> receiveCallback;

    public BleJsBridge(H5WebView webView) {
        super(webView);
        bleManager = BluetoothConnection.getInstance(webView.getContext().getApplicationContext());
        bleManager.setListener(this);
        bleManager.setCallback(this);
    }

    /**
     * 关闭当前连接
     */
    @JavascriptInterface
    public void closeConnected(BleCallback<String> call, String result) {
        String reason;
        try {
            // org.json throws JSONException when id or deviceId is missing, so either missing
            // field or malformed JSON ends in code 1 with id 0. Success, code 0, is reported as
            // soon as disconnectAddress returns.
            JSONObject jsonObject = new JSONObject(result);
            int id = jsonObject.getInt("id");
            String deviceId = jsonObject.getString("deviceId");
            bleManager.disconnectAddress(deviceId);
            reason = BleResponses.toResultJson(id, 0);
            call.onSuccess(reason);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            reason = BleResponses.toResultJson(0, 1);
        }
        call.onError(reason);
    }

    /**
     * 连接设备
     */
    @JavascriptInterface
    public void connectDevice(BleCallback<String> call, String result) {
        String reason;
        try {
            // Success here only means the connection was requested. The actual outcome arrives
            // through onStatus, and goes to the callback stored by setBleConnectionStateChange. An
            // empty deviceId gives code 2 with the request id; bad JSON gives code 1 with id 0.
            JSONObject jsonObject = new JSONObject(result);
            int id = jsonObject.getInt("id");
            String deviceId = jsonObject.getString("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                bleManager.connect(deviceId);
                reason = BleResponses.toResultJson(id, 0);
                call.onSuccess(reason);
                return;
            }
            reason = BleResponses.toResultJson(id, 2);
        } catch (JSONException e) {
            e.printStackTrace();
            reason = BleResponses.toResultJson(0, 1);
        }
        call.onError(reason);
    }

    @JavascriptInterface
    public boolean isOpen(BleCallback<String> call, String result) {
        // The reply carries isOpen 0 when Bluetooth is enabled and 1 when it is not, and the
        // boolean itself is also returned to the caller.
        boolean isEnable = bleManager.isBluetoothEnabled();
        int id = parseId(result);
        call.onSuccess(BleResponses.toOpenStateJson(id, 0, isEnable));
        return isEnable;
    }

    /**
     * 打开或关闭蓝牙
     */
    @JavascriptInterface
    public boolean open(BleCallback<String> call, String result) {
        boolean isEnable;
        int id;
        try {
            JSONObject jsonObject = new JSONObject(result);
            id = jsonObject.getInt("id");
            int open = jsonObject.getInt("open");// 开启还是关闭
            // An open value of 0 asks to enable Bluetooth and any other value asks to disable it;
            // for example, {"id":3,"open":1} calls setBluetoothEnabled(false). The method returns
            // whatever the manager reports, or false when the JSON is bad.
            isEnable = bleManager.setBluetoothEnabled(open == 0);
            String reason = BleResponses.toResultJson(id, 0);
            call.onSuccess(reason);
        } catch (JSONException e) {
            e.printStackTrace();
            isEnable = false;
            call.onError(BleResponses.toResultJson(0, 1));
        }
        return isEnable;
    }

    /**
     * 读取设备数据
     */
    @JavascriptInterface
    public void readData(BleCallback<String> call, String result) {
        CallSendDataParameter param = fromJson(result, CallSendDataParameter.class);
        String d;
        // A null result from fromJson is reported as code 1 with id 0. Missing service,
        // characteristic or device ids give code 2 with the request id.
        if (param != null) {
            if (!TextUtils.isEmpty(param.characteristicId) &&
                    !TextUtils.isEmpty(param.deviceId) &&
                    !TextUtils.isEmpty(param.serviceId)) {

                // The callback and id are stored before the read starts so that onValueResult can
                // answer. A return of 0 means the read is pending and nothing is sent now; any
                // other value is sent straight away as the error code.
                readCallback = call;
                readId = param.id;
                int i = bleManager.readCharacteristic(param.serviceId,
                        param.characteristicId,
                        param.deviceId);

                if (i == 0) {
                    return;
                }
                d = BleResponses.toResultJson(readId, i);
            } else {
                d = BleResponses.toResultJson(param.id, 2);
            }
        } else {
            d = BleResponses.toResultJson(0, 1);
        }
        call.onError(d);
    }

    /**
     * 接收设备数据
     */
    @JavascriptInterface
    public void receiveData(BleCallback<String> call, String result) {
        CallSendDataParameter param = fromJson(result, CallSendDataParameter.class);
        String d;
        if (param != null) {
            // Only deviceId and serviceId are required here; the characteristic is not checked.
            if (!TextUtils.isEmpty(param.deviceId) &&
                    !TextUtils.isEmpty(param.serviceId)) {

                // Once enableNotifications returns 0, each later onNotification sends data to this
                // callback, with no immediate reply. A non-zero result is sent at once as the
                // error code.
                receiveCallback = call;
                receiveId = param.id;
                int i = bleManager.enableNotifications(param.deviceId, param.serviceId);
                if (i == 0) {
                    return;
                }
                d = BleResponses.toResultJson(receiveId, i);
            } else {
                d = BleResponses.toResultJson(param.id, 2);
            }
        } else {
            d = BleResponses.toResultJson(0, 1);
        }
        call.onError(d);
    }

    /**
     * 搜索蓝牙设备
     */
    @JavascriptInterface
    public void searchDevices(BleCallback<String> call, String result) {
        int time;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // searchId is assigned before time is read. A request that has an id but no time
            // therefore changes searchId, reports code 1, and leaves searchCallback as it was.
            searchId = jsonObject.getInt("id");
            time = jsonObject.getInt("time");// 搜索时间
            searchCallback = call;
            // A time of 0 or less falls back to 5 seconds, so {"time":0} scans for 5000 ms. On
            // success nothing is sent here; the scan listener methods report progress through the
            // stored callback.
            if (time <= 0) {
                time = 5;
            }
            bleManager.startScan(time * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
            call.onError(BleResponses.toResultJson(0, 1));
        }
    }

    /**
     * 发送数据
     */
    @JavascriptInterface
    public void sendData(BleCallback<String> call, String result) {
        CallSendDataParameter param = fromJson(result, CallSendDataParameter.class);
        String d;
        if (param != null) {
            // A payload is also required here. getBytes keeps only the low byte of each int.
            if (!TextUtils.isEmpty(param.characteristicId) &&
                    !TextUtils.isEmpty(param.deviceId) &&
                    !TextUtils.isEmpty(param.serviceId) &&
                    param.value != null) {

                writeCallback = call;
                writeId = param.id;
                int i = bleManager.writeCharacteristic(param.serviceId,
                        param.characteristicId,
                        param.deviceId,
                        param.getBytes());

                // A return of 0 leaves the outcome to onUuidStatus. Any other code is reported
                // immediately.
                if (i == 0) {
                    return;
                }
                d = BleResponses.toResultJson(writeId, i);
            } else {
                d = BleResponses.toResultJson(param.id, 2);
            }
        } else {
            d = BleResponses.toResultJson(0, 1);
        }
        call.onError(d);
    }

    /**
     * 监听蓝牙连接状态变化
     */
    @JavascriptInterface
    public void setBleConnectionStateChange(BleCallback<String> call, String result) {
        int id;
        try {
            JSONObject jsonObject = new JSONObject(result);
            id = jsonObject.getInt("id");
            // Only records the id and callback, and confirms with code 0. Every later onStatus
            // uses them, whichever device caused the event.
            connectionId = id;
            connectionCallback = call;
            String reason = BleResponses.toResultJson(id, 0);
            call.onSuccess(reason);
        } catch (JSONException e) {
            e.printStackTrace();
            id = 0;
            call.onError(BleResponses.toResultJson(id, 1));
        }
    }

    @JavascriptInterface
    public void stopSearch(BleCallback<String> call, String result) {
        // Confirms with code 0 straight after stopScan. Any onScanStopped that the manager reports
        // still goes to the search callback with progressState 0.
        bleManager.stopScan();
        call.onSuccess(BleResponses.toResultJson(parseId(result), 0));
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
        // Each found device becomes its own success reply, with progressState 1, the device
        // address as deviceId, and the device's name and type.
        if (searchCallback != null) {
            SearchBleCall call = new SearchBleCall(searchId, 0, BleResponses.getMessage(0));
            call.progressState = 1;
            call.deviceId = bluetoothDevice.getAddress();
            call.deviceName = bluetoothDevice.getName();
            call.deviceType = bluetoothDevice.getType();
            searchCallback.onSuccess(gson.toJson(call));
        }
    }

    @Override
    public void onScanStarted() {
        // progressState 2 marks the start of a scan, before any device data.
        if (searchCallback != null) {
            SearchBleCall call = new SearchBleCall(searchId, 0, BleResponses.getMessage(0));
            call.progressState = 2;
            searchCallback.onSuccess(gson.toJson(call));
        }
    }

    @Override
    public void onScanStopped() {
        if (searchCallback != null) {
            SearchBleCall call = new SearchBleCall(searchId, 0, BleResponses.getMessage(0));
            // progressState 0 ends the scan stream. searchCallback stays set afterwards.
            call.progressState = 0;
            searchCallback.onSuccess(gson.toJson(call));
        }
    }

    @Override
    public void onStatus(int status) {
        if (connectionCallback != null) {
            // 100: 蓝牙连接成功
            if (status == 100) {
                DeviceBleCall call = new DeviceBleCall(connectionId, status, BleResponses.getMessage(status));
                call.deviceId = bleManager.getAddress();
                call.deviceServices = bleManager.getServiceUuids();
                connectionCallback.onSuccess(gson.toJson(call));
            } else {
                connectionCallback.onError(BleResponses.toResultJson(connectionId, status));
            }
        }
    }

    @Override
    public void onNotification(String uuid, byte[] value) {
        if (receiveCallback != null) {
            // Every notification reuses receiveId and code 0. The bytes are converted to unsigned
            // ints, so 0xFF arrives as 255.
            WriteBleCall call = new WriteBleCall(receiveId, 0, BleResponses.getMessage(0));
            call.characteristicId = uuid;
            call.value = call.byteToInt(value);
            receiveCallback.onSuccess(gson.toJson(call));
        }
    }

    @Override
    public void onUuidStatus(int status, String uuid) {
        if (writeCallback != null) {
            // A write outcome is always delivered through onSuccess, even for a non-zero status
            // such as 109, so script has to check resultCode.
            WriteBleCall call = new WriteBleCall(writeId, status, BleResponses.getMessage(status));
            call.characteristicId = uuid;
            writeCallback.onSuccess(gson.toJson(call));
        }
    }

    @Override
    public void onValueResult(int status, String uuid, byte[] value) {
        if (readCallback != null) {
            // As with writes, a failed read (for example status 110) still arrives through
            // onSuccess, with the status as resultCode.
            WriteBleCall call = new WriteBleCall(readId, status, BleResponses.getMessage(status));
            call.characteristicId = uuid;
            call.value = call.byteToInt(value);
            readCallback.onSuccess(gson.toJson(call));
        }
    }

    @JavascriptInterface
    public void getBleDeviceCharacteristics(BleCallback<String> call, String result) {
        String d;
        try {
            // The request carries no deviceId; the characteristics come from the manager's current
            // address. An empty serviceId gives code 2, and bad JSON gives code 1 with id 0.
            JSONObject jsonObject = new JSONObject(result);
            int id = jsonObject.getInt("id");
            String serviceId = jsonObject.getString("serviceId");
            if (!TextUtils.isEmpty(serviceId)) {
                DeviceBleCall deviceBleCall = new DeviceBleCall(id, 0,
                        BleResponses.getMessage(0));
                deviceBleCall.deviceId = bleManager.getAddress();
                deviceBleCall.characteristics = bleManager.getCharacteristicUuids(serviceId);
                call.onSuccess(gson.toJson(deviceBleCall));
                return;
            }
            d = BleResponses.toResultJson(id, 2);
        } catch (JSONException e) {
            e.printStackTrace();
            d = BleResponses.toResultJson(0, 1);
        }
        call.onError(d);
    }

    @Override
    public void onPause() {
        // Releases the manager and clears the connection, write, read and receive callbacks, so
        // events of those kinds are dropped afterwards. searchCallback is kept.
        bleManager.release();
        connectionCallback = null;
        writeCallback = null;
        readCallback = null;
        receiveCallback = null;
    }
}
