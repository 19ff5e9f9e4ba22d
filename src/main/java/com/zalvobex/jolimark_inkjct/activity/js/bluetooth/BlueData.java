/*
 * Holds one GATT operation or result for the write queue and the handler: the characteristic, a
 * type of TYPE_WRITE or TYPE_READ, and the bytes written or read.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public class BlueData {
    public static int TYPE_WRITE = 0;
    public static int TYPE_READ = 1;
    public int type;
    public BluetoothGattCharacteristic characteristic;

    /**
     * Null for a read request until the read callback fills it; for writes, these are the bytes to
     * send.
     */
    public byte[] value;

    public BlueData(int type,BluetoothGattCharacteristic c){
        characteristic = c;
        this.type = type;
    }

    public BlueData(int type,BluetoothGattCharacteristic c,byte[] value){
        characteristic = c;
        this.value = value;
        this.type = type;
    }

    @Override
    public String toString() {
        return "BlueData{" +
                "bluetoothGattCharacteristic=" + characteristic +
                ", value=" + Arrays.toString(value) +
                ", type=" + type +
                '}';
    }
}
