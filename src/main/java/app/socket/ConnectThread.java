/*
 * Opens one TCP connection in the background and reports the outcome as a TcpDataInfo event on the
 * default EventBus: CONNECTED on success, NOT_CONNECTED on failure. The owner sets the volatile
 * cancelled flag, and may interrupt or close, to abandon an attempt. run checks the flag after the
 * optional three-second delay and again after connecting, so a cancelled attempt posts nothing and
 * closes its socket.
 */
package app.socket;
import app.net.Hosts;

import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectThread extends Thread {

    public volatile boolean cancelled = false;
    private String host;
    private boolean delayed;
    /**
     * Read from Hosts under "port.tcp" with 9000 passed as the fallback, and fixed once this
     * object is created.
     */
    private int port = Hosts.getInt("port.tcp", 9000);

    private Socket socket;

    public ConnectThread(boolean delayed, String servAdr) {
        this.delayed = delayed;
        host = servAdr;
        cancelled = false;
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Socket getSocket() {
        return socket;
    }

    @Override
    public void run() {
        if (delayed) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (cancelled) {
            return;
        }

        try {
            //connect
            socket = new Socket();
            socket.setReuseAddress(true);
            // A linger time of zero makes close reset the connection at once and discard unsent
            // data, instead of waiting for it to drain.
            socket.setSoLinger(true, 0);
            SystemUtils.logDebug("start connect: " + host + "/" + port);
            socket.connect(new InetSocketAddress(host, port), 3000);
            if (cancelled) {
                close();
                return;
            }
            EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.CONNECTED));
        } catch (Exception e) {
            e.printStackTrace();
            if (!cancelled)
                EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.NOT_CONNECTED));
        }
    }
}
