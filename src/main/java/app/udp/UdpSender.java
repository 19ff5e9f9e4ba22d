/*
 * Broadcasts one message over UDP on its own thread, repeating every two seconds. It posts its
 * progress to the EventBus as UdpDataInfo codes: 0 after each send, 3 when the loop ends, and 1
 * when an I/O error happens while not stopped. UdpManager reacts to 1 and 3 by ending the search.
 */
package app.udp;
import app.net.Hosts;

import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;

import app.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSender extends Thread {
    private String message;
    volatile DatagramSocket socket = null;
    DatagramPacket packet = null;
    volatile boolean stopped = false;

    public UdpSender(String message) {
        this.message = message;
        this.stopped = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * 发送udp网络包
     */
    public void startSending() {
        this.start();
    }

    /**
     * 停止发送
     */
    public void stopSending() {
        stopped = true;
        // The interrupt cuts a pending two-second sleep short, and closing the socket makes a
        // pending send throw.
        this.interrupt();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }


    @Override
    public void run() {
        super.run();
        try {
            DatagramSocket s = new DatagramSocket();
            socket = s;
            InetAddress serverAddress = null;
            byte[] data = message.getBytes();
            // Target host and port come from Hosts, defaulting to the limited broadcast address
            // and port 6000.
            serverAddress = InetAddress.getByName(Hosts.get("host.broadcast", "255.255.255.255"));
            packet = new DatagramPacket(data, data.length, serverAddress, Hosts.getInt("port.udp", 6000));
            packet.setAddress(serverAddress);
            // total counts sends, and the loop breaks once it exceeds 5, so at most six broadcasts
            // go out over about 12 seconds.
            int total = 0;
            while (!stopped) {
                s.send(packet);
                SystemUtils.logWarn("UDP send ok");
                EventBus.getDefault().post(new UdpDataInfo(0));

                try {
                    // An interrupt from stopSending only ends this sleep; the loop then sees
                    // stopped and exits.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                total++;
                if (total > 5) {
                    break;
                }
            }
            s.close();
            // Posted both on a normal end and after a stop during the sleep. The manager's
            // searchFinished flag keeps the second case from notifying twice.
            EventBus.getDefault().post(new UdpDataInfo(3));
        } catch (IOException e) {
            e.printStackTrace();
            SystemUtils.logWarn("UDP send failed");
            // An error caused by stopSending closing the socket is not reported as a send failure.
            if (!stopped) {
                EventBus.getDefault().post(new UdpDataInfo(1));
            }
        }
    }

}
