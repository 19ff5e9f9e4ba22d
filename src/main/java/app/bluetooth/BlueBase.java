package app.bluetooth;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

/**
 * Thin model over BleManager that holds no connection state of its own. Each call fetches the
 * manager through getManager.
 */
public class BlueBase extends BaseModelImpl {

    private Context appContext;

    /**
     * Only the application context is kept, so no Activity or view is referenced. A null ctx
     * throws here.
     */
    public BlueBase(Context ctx) {
        super();
        appContext = ctx.getApplicationContext();
    }

    public boolean isConnected() {
        return getManager().cancelPending();
    }

    public boolean isScanning() {
        return getManager().isBleSupported();
    }

    public boolean connectDevice(String address) {
        return getManager().connect(address);
    }

    public boolean isEnabled() {
        return getManager().disconnect();
    }

    /**
     * Always asks BleManager.getInstance with the application context, never with the caller's
     * context.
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

    public boolean isReady() {
        return getManager().isConnected();
    }

    public boolean isPaired() {
        return getManager().isAdapterEnabled();
    }

    public boolean hasFeature(int cmd) {
        return getManager().readCharacteristic(cmd);
    }

    public void disconnect() {
        getManager().releaseAll();
    }

    public boolean sendData(BlueData packet) {
        return getManager().sendCommand(packet);
    }

    public void setDataListener(BlueDataListener listener) {
        getManager().setListener(listener);
    }

    public void setDeviceListener(BlueDeviceListener listener) {
        getManager().setScanListener(listener);
    }

    public void startScan() {
        getManager().startScan();
    }

    public void setScanMode(int mode) {
        getManager().startScanFor(mode);
    }

    public void setAutoConnect(boolean auto) {
        getManager().stopScan(auto);
    }

    // members the presenters call: stop the command sender (link kept), switch the adapter on, drop the link
    public void stopReadThread() {
        getManager().cancelPending();
    }

    public void enable() {
        getManager().enableAdapter();
    }

    public void release() {
        getManager().releaseAll();
    }
}
