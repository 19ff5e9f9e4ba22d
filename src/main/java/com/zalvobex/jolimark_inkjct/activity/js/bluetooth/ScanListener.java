/*
 * Callback contract for a Bluetooth scan: each device found, plus scan start and stop.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果监听
 */
public interface ScanListener {
    void onDeviceFound(BluetoothDevice device);

    void onScanStarted();

    void onScanStopped();
}
