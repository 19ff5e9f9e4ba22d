/*
 * Callbacks for link connection changes, received data, progress reports and errors.
 */
package app.bluetooth;

public interface BlueDataListener {
    void onConnected();

    void onDisconnected();

    void onDataReceived(int type, int state, byte[] data);

    void onProgress(int flag, int state);

    void onError();
}
