package com.zalvobex.jolimark_inkjct.activity.js.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.SystemUtils;

import java.util.List;

/**
 * The type Ble scanner.
 */
public class BleScanner {
    private Handler handler;
    private BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    /**
     * Set only in startScan and cleared only in stopScan, so a second startScan is rejected while
     * a scan runs.
     */
    private boolean scanning = false;
    private BluetoothLeScanner leScanner;
    /**
     * Posted with the timeout in startScan and removed in stopSearch, so a manual stop cancels the
     * pending automatic stop.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Instantiates a new Ble scanner.
     *
     * @param handler the handler
     * @param adapter the adapter
     */
    public BleScanner(Handler handler, BluetoothAdapter adapter) {
        this.handler = handler;
        this.adapter = adapter;
        initCallbacks();
    }

    /**
     * Only one callback is built, chosen by API level: a ScanCallback on Lollipop and later, the
     * legacy LeScanCallback before that.
     */
    private void initCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice bluetoothDevice = result.getDevice();
                    // Devices that advertise no name are dropped and never reach the handler.
                    if (TextUtils.isEmpty(bluetoothDevice.getName())) {
                        return;
                    }
                    // Message what=1 carries the BluetoothDevice as obj. Nothing deduplicates
                    // here, so one device can be reported many times.
                    Message.obtain(handler, 1, bluetoothDevice).sendToTarget();
                }
            };
        } else {
            if(this.leScanCallback !=null) return;
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (TextUtils.isEmpty(device.getName())) {
                        return;
                    }
                    Message.obtain(handler, 1, device).sendToTarget();
                }
            };
        }
    }

    /**
     * Clears the flag and posts what=0 (stopped) before the platform stop call, so the stop notice goes out
     * even if that call throws.
     */
    private void stopScan() {
        try {
            scanning = false;
            Message.obtain(handler, 0).sendToTarget();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                }
            } else {
                adapter.stopLeScan(leScanCallback);
            }
        } catch (Exception e) {
            SystemUtils.logDebug("stop search Exception");
        }
    }

    /**
     * Start scan.
     *
     * @param timeout the timeout
     * @return the boolean
     */
    public boolean startScan(int timeout) {
        if (adapter == null) {
            return false;
        }
        if (scanning) {
            return false;
        }
        // The flag is set before the scan starts, so any later call is rejected until stopScan
        // runs.
        scanning = true;
        // the scan stops by itself once the timeout has passed
        handler.postDelayed(stopRunnable, timeout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This can be null, for example with Bluetooth off. Then no scan starts, but the timer
            // and the what=2 (started) message still go out.
            leScanner = adapter.getBluetoothLeScanner();
            if (leScanner != null) {
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                // A null filter list reports every advertising device.
                leScanner.startScan(null, scanSettings, scanCallback);
            }
        } else {
            adapter.startLeScan(leScanCallback);
        }
        Message.obtain(handler, 2).sendToTarget();
        return true;
    }

    /**
     * Stop search.
     */
    public void stopSearch() {
        SystemUtils.logDebug("stop search blue");
        // Removing the pending timeout first keeps it from sending a second what=0 later.
        handler.removeCallbacks(stopRunnable);
        stopScan();
    }

}
