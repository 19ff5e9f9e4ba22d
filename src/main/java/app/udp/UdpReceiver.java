/*
 * Listens on the reply port on its own thread, parses each datagram as JSON into UdpDataInfo, and
 * posts device entries to the EventBus with code 2. stopReceiving sets the flag and closes the
 * socket. Closing the socket unblocks receive, so the loop can see the flag and end.
 */
package app.udp;
import app.net.Hosts;

import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;

import app.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpReceiver extends Thread {
    /**
     * Read from Hosts under port.udp.reply, with 6001 when unset; device replies arrive on this
     * port.
     */
    private int port = Hosts.getInt("port.udp.reply", 6001);
    private volatile boolean stopped = false;
    volatile DatagramSocket socket = null;
    DatagramPacket packet = null;

    public UdpReceiver() {
        stopped = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * 开始监听
     */
    public void startReceiving() {
        this.start();
    }

    /**
     * 停止接收
     */
    public void stopReceiving() {
        // Closing the socket makes a blocked receive throw, which the loop catches before
        // rechecking stopped.
        stopped = true;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public void run() {
        super.run();
        // Datagrams longer than 4096 bytes are truncated to fit this buffer.
        byte[] inBuf = new byte[4096];
        try {
            // If binding the port fails, the SocketException below ends the thread with nothing
            // posted.
            DatagramSocket sock = new DatagramSocket(port);
            socket = sock;
            packet = new DatagramPacket(inBuf, inBuf.length);

            String recvStr;
            while (!stopped) {
                try {
                    sock.receive(packet);
                    if (packet.getAddress() == null)
                        continue;
                    // Decoded with the platform default charset, using only the bytes of this
                    // datagram.
                    recvStr = new String(inBuf, 0, packet.getLength());
                    SystemUtils.logDebug("receive data: " + recvStr);
                    try {
                        // A parse error or a reply without data lands in the catch below and is
                        // only logged, and the loop keeps listening.
                        UdpDataInfo dataInfo = YMApp.gson.fromJson(recvStr, UdpDataInfo.class);
                        // Entries with type 1 are logged and not reported. Any other type gets
                        // code 2, which UdpManager forwards to onDeviceInfo.
                        if (dataInfo.data.type != 1) {
                            // A reply without an ip falls back to the source address of the
                            // packet.
                            if (TextUtils.isEmpty(dataInfo.data.ip))
                                dataInfo.data.ip = packet.getAddress().getHostAddress();
                            dataInfo.code = 2;
                            EventBus.getDefault().post(dataInfo);
                        } else {
                            SystemUtils.logDebug("发票打印机: " + dataInfo.toString());
                        }
                    } catch (Exception e) {
                        SystemUtils.logWarn("解析异常: " + e.getMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SystemUtils.logWarn("udp receive IOException");
                }
            }
            sock.close();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
