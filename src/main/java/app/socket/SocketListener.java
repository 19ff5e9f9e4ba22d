/*
 * Receives TcpConnection's main-thread callbacks: connection made, retries exhausted, incoming
 * messages and update tokens.
 */
package app.socket;

import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

public interface SocketListener {
    public void onConnected(boolean isRetry);

    public void onStatusChanged(TcpDataInfo.TCP status);

    public void onMessage(TcpDataInfo tcpData);

    public void onAppUpdate(String data);

}
