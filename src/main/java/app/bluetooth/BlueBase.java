/*
 * Wraps the BLE manager behind plain instance methods: each method fetches the manager through
 * BleManager.getInstance with the stored application context and returns its result unchanged. The
 * object keeps no connection or scan state of its own; it only keeps the context used for that
 * lookup.
 */
package app.bluetooth;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class BlueBase extends BaseModelImpl {

    private Context appContext;

    public BlueBase(Context ctx) {
        super();
        // The application context is stored rather than the caller's, so this object never holds
        // an Activity or Service directly.
        appContext = ctx.getApplicationContext();
    }

    public boolean cancelPending() {
        return getManager().cancelPending();
    }

    public boolean isBleSupported() {
        return getManager().isBleSupported();
    }

    public boolean connectDevice(String address) {
        return getManager().connect(address);
    }

    public boolean disconnect() {
        return getManager().disconnect();
    }

    /**
     * The manager is looked up on every call instead of being cached in a field.
     */
    public BleManager getManager() {
        return BleManager.getInstance(appContext);
    }

    public String getDeviceName() {
        return getManager().getConnectedDeviceName();
    }

    public String getDeviceAddress() {
        return getManager().getAddress();
    }

    public boolean isConnected() {
        return getManager().isConnected();
    }

    public boolean isAdapterEnabled() {
        return getManager().isAdapterEnabled();
    }

    public boolean readCharacteristic(int cmd) {
        return getManager().readCharacteristic(cmd);
    }

    public void releaseAll() {
        getManager().releaseAll();
    }

    public boolean sendData(BlueData packet) {
        return getManager().sendCommand(packet);
    }

    public void setDataListener(BlueDataListener listener) {
        getManager().setListener(listener);
    }

    /**
     * Device callbacks are registered as the manager's scan listener, so they receive scan
     * results.
     */
    public void setDeviceListener(BlueDeviceListener listener) {
        getManager().setScanListener(listener);
    }

    public void startScan() {
        getManager().startScan();
    }

    public void startScanFor(int timeout) {
        getManager().startScanFor(timeout);
    }

    public void stopScan(boolean removeTask) {
        getManager().stopScan(removeTask);
    }

    // switches the adapter on
    public void enable() {
        getManager().enableAdapter();
    }
}
