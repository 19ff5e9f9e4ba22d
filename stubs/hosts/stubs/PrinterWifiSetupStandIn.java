package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the printer's Bluetooth Wi-Fi setup (under Robolectric), on top of {@link BlePrinterStandIn}:
 * it takes the credentials the app writes, either as command 0x33 (SSID on tx, password on rx, then the
 * parameter packet [0x33, ...] on status) or as command 0x3A (20-byte packets [0xFF, 1|2, 18 bytes] of the SSID
 * on tx and of the password on rx, each round closed by a parameter packet on status). When the closing
 * packet arrives it "joins" the network (unless {@link #networkPassword} says the password is wrong): its link
 * state becomes 5 (on Wi-Fi), which the next status read reports, and tx holds its address block (127.0.0.1, BlePrinterStandIn.answer).
 */
public class PrinterWifiSetupStandIn {
    public final BlePrinterStandIn ble = new BlePrinterStandIn();
    public String ssid, password;
    /** The password of the network; when set, a different password leaves the printer off Wi-Fi. */
    public String networkPassword;
    /** The first byte of each packet written to the status characteristic (0x33 or 0x3A rounds). */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream tx = new ByteArrayOutputStream(), rx = new ByteArrayOutputStream();

    public PrinterWifiSetupStandIn() {
        ble.linkState = 1;
    }

    /** After the app called connectGatt: accepts the link and listens to what the app writes. */
    public void accept(Context context) {
        ble.accept(context);
        BluetoothGatt gatt = ble.gatt();
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) { app.onConnectionStateChange(g, status, newState); }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c, shadowOf(g).getLatestWrittenBytes());
                app.onCharacteristicWrite(g, c, status);
            }
        });
    }

    private synchronized void received(BluetoothGattCharacteristic c, byte[] data) {
        if (data == null || data.length == 0) return;
        boolean packet = data.length == 20 && (data[0] & 0xFF) == 0xFF;
        if (c.getUuid().equals(BlePrinterStandIn.TX)) {
            if (packet) tx.write(data, 2, 18); else tx.write(data, 0, data.length);
        } else if (c.getUuid().equals(BlePrinterStandIn.RX)) {
            if (packet) rx.write(data, 2, 18); else rx.write(data, 0, data.length);
        } else if (c.getUuid().equals(BlePrinterStandIn.STATUS)) {
            commands.add(data[0] & 0xFF);
            ssid = text(tx);
            password = text(rx);
            ble.linkState = networkPassword == null || networkPassword.equals(password) ? 5 : 1;
            ble.answer();
        }
    }

    private static String text(ByteArrayOutputStream out) {
        return new String(out.toByteArray(), StandardCharsets.UTF_8).replace("\u0000", "");
    }
}
