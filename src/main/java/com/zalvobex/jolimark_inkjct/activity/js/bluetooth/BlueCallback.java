/*
 * Listener that BluetoothConnection calls on the main thread with status codes, characteristic
 * results and notifications.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bluetooth;

public interface BlueCallback {
    void onStatus(int status);

    void onUuidStatus(int status, String charUuid);

    void onValueResult(int status, String charUuid, byte[] value);

    void onNotification(String charUuid, byte[] value);
}
