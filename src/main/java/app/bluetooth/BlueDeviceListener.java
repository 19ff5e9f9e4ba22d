/*
 * Callbacks for each device a scan finds and for the scan's end.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BlueDeviceListener {
    void onDeviceFound(BluetoothDevice device);

    void onScanFinished();
}
