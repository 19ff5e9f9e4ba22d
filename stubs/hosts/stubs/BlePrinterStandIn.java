package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.List;
import java.util.UUID;

/**
 * Stands in for the printer's Bluetooth LE side, under Robolectric only: it advertises "P-<sn>" to the LE
 * scanner (ShadowBluetoothLeScanner.addScanResult), and on the GATT the app opens it offers the QPP service
 * 0x1888 that QppGattUtil looks for (2a81 tx, 2a82 rx, 2a83 status) and reports the link up. The status
 * characteristic reads back [last command, 0, 0, 0, link state, device status, mode] (BlueData.parseExtraFlags),
 * tx the address block [mode, 0, 0, 0, ip, mask, gateway, dns] (BlueData.parseIpData), rx the version text.
 * {@link #lastWritten()} is what the app wrote last (ShadowBluetoothGatt.getLatestWrittenBytes).
 */
public class BlePrinterStandIn {
    public static final UUID SERVICE = UUID.fromString("00001888-0000-1000-8000-00805f9b34fb");
    public static final UUID TX = UUID.fromString("00002a81-0000-1000-8000-00805f9b34fb");
    public static final UUID RX = UUID.fromString("00002a82-0000-1000-8000-00805f9b34fb");
    public static final UUID STATUS = UUID.fromString("00002a83-0000-1000-8000-00805f9b34fb");

    public String sn = "SN0001", address = "00:11:22:AA:BB:CC", version = "V1.0.0";
    /** Link state (4 and above: on Wi-Fi), device status (0 ready), mode (2 Wi-Fi). */
    public int linkState = 5, deviceStatus = 0, mode = 2;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic status, tx, rx;

    private static BluetoothAdapter adapter(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Makes the printer visible to a running LE scan. */
    public BluetoothDevice advertise(Context context) {
        BluetoothAdapter adapter = adapter(context);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("P-" + sn);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, System.nanoTime()));
        return device;
    }

    /** After the app called connectGatt: offers the QPP service and reports the connection. */
    public void accept(Context context) {
        BluetoothDevice device = adapter(context).getRemoteDevice(address);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int props = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_WRITE;
        int perms = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        tx = new BluetoothGattCharacteristic(TX, props, perms);
        rx = new BluetoothGattCharacteristic(RX, props, perms);
        status = new BluetoothGattCharacteristic(STATUS, props, perms);
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        service.addCharacteristic(status);
        answer();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Sets the values the app reads back, after the command it wrote last. */
    public void answer() {
        byte[] last = lastWritten();
        byte cmd = last == null || last.length == 0 ? 0 : last[0];
        status.setValue(new byte[]{cmd, 0, 0, 0, (byte) linkState, (byte) deviceStatus, (byte) mode});
        tx.setValue(new byte[]{(byte) 0, 0, 0, 0, 127, 0, 0, 1, (byte) 255, (byte) 255, (byte) 255, 0, 127, 0, 0, 1, 127, 0, 0, 1});
        rx.setValue(version.getBytes());
    }

    public byte[] lastWritten() {
        return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
    }

    public BluetoothGatt gatt() {
        return gatt;
    }
}
