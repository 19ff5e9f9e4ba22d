/*
 * Finds the custom GATT service on a connected client and keeps three of its characteristics in
 * static fields, chosen by UUID substring. initCharacteristics must run after service discovery.
 * The send and read methods then pick a characteristic by type and return false when it or the
 * client is missing. Because the fields are static, they reflect only the last client passed to
 * initCharacteristics.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

public class QppGattUtil {

    protected static String qppServiceUuid;
    private static BluetoothGattCharacteristic statusChar;
    private static BluetoothGattCharacteristic rxChar;
    private static String logTag = "g";
    private static BluetoothGattCharacteristic txChar;

    static {
        qppServiceUuid = "00001888-0000-1000-8000-00805f9b34fb";
    }

    /**
     * Clears the old characteristics first, so a failed lookup leaves none bound. Returns true
     * once the service exists, even if some characteristics were not matched; the send or read
     * method for a missing one then returns false.
     */
    public static boolean initCharacteristics(BluetoothGatt aBluetoothGatt) {
        clearCharacteristics();
        if (aBluetoothGatt == null) {
            Log.e(logTag, "invalid arguments");
            return false;
        }
        UUID localUUID = UUID.fromString(qppServiceUuid);
        BluetoothGattService localBluetoothGattService = aBluetoothGatt.getService(localUUID);
        if (localBluetoothGattService == null) {
            Log.e(logTag, "Qpp service not found");
            return false;
        }
        for (BluetoothGattCharacteristic characteristic : localBluetoothGattService.getCharacteristics()) {
            if (characteristic.getUuid().toString().contains("2a83")) {
                statusChar = characteristic;
            }
            if (characteristic.getUuid().toString().contains("2a81")) {
                txChar = characteristic;
            }
            if (characteristic.getUuid().toString().contains("2a82")) {
                rxChar = characteristic;
            }
        }
        return true;
    }

    /**
     * Writes to the characteristic whose UUID contains "2a81"; sendRx and sendStatus apply the
     * same checks for "2a82" and "2a83".
     */
    public static boolean sendTx(BluetoothGatt bluetoothGatt, byte[] paramArrayOfByte) {
        if ((bluetoothGatt == null) || (txChar == null)) {
            return false;
        }
        if (paramArrayOfByte == null) {
            Log.e(logTag, "qppData = null !");
            return false;
        }
        return writeBytes(bluetoothGatt, txChar, paramArrayOfByte);
    }

    public static boolean sendRx(BluetoothGatt bluetoothGatt, byte[] paramArrayOfByte) {
        if ((bluetoothGatt == null) || (rxChar == null)) {
            return false;
        }
        if (paramArrayOfByte == null) {
            Log.e(logTag, "qppData = null !");
            return false;
        }
        return writeBytes(bluetoothGatt, rxChar, paramArrayOfByte);
    }

    public static boolean sendStatus(BluetoothGatt bluetoothGatt,
                                     byte[] paramArrayOfByte) {
        if ((bluetoothGatt == null) || (statusChar == null)) {
            return false;
        }
        if (paramArrayOfByte == null) {
            Log.e(logTag, "qppData = null !");
            return false;
        }
        return writeBytes(bluetoothGatt, statusChar, paramArrayOfByte);
    }

    private static void clearCharacteristics() {
        txChar = null;
        rxChar = null;
        statusChar = null;
    }

    /**
     * Only starts the read; the value arrives through onCharacteristicRead. A type other than 1, 2
     * or 3, or a characteristic that was not found, gives false.
     */
    public static boolean readCharacteristic(int type, BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt == null) {
            Log.e(logTag, "invalid arguments");
            return false;
        }
        boolean ret = false;
        if (type == 1) {
            if (txChar != null && bluetoothGatt.readCharacteristic(txChar)) {
                ret = true;
            }
        } else if (type == 2) {
            if (rxChar != null && bluetoothGatt.readCharacteristic(rxChar)) {
                ret = true;
            }
        } else if (type == 3) {
            if (statusChar != null && bluetoothGatt.readCharacteristic(statusChar)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Uses write-without-response, so the result only says whether the stack accepted the write;
     * the device sends no acknowledgement. The value is set on the shared characteristic object
     * just before writing.
     */
    private static boolean writeBytes(BluetoothGatt bluetoothGatt,
                                      BluetoothGattCharacteristic mbcharacteristics, byte[] paramArrayOfByte) {
        if (bluetoothGatt == null) {
            Log.e(logTag, "BluetoothAdapter not initialized");
            return false;
        }
        mbcharacteristics.setValue(paramArrayOfByte);
        mbcharacteristics.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return bluetoothGatt.writeCharacteristic(mbcharacteristics);
    }
}
