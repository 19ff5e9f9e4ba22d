/*
 * A Robolectric test that subscribes itself to the default EventBus, connects a socket to a local
 * ServerSocket, starts a ReadThread on the client end and closes the accepted end. onEvent queues
 * each event posted from the reader thread, and the test waits up to three seconds for
 * DIS_CONNECTED.
 */
package app.socket;

import static org.junit.Assert.assertEquals;

import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** When the printer closes the connection, the reader reports DIS_CONNECTED at once (so TcpConnection reconnects). */
@RunWith(RobolectricTestRunner.class)
public class HostsReadThreadTest {
    /**
     * A thread-safe queue, because events may be posted from the reader thread; poll with a
     * timeout waits for them.
     */
    private final LinkedBlockingQueue<TcpDataInfo.TCP> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(TcpDataInfo info) {
        events.add(info.code);
    }

    @Test
    public void closedPeerIsReportedAsDisconnect() throws Exception {
        EventBus.getDefault().register(this);
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
            new ReadThread(socket).start();
            server.accept().close();
            assertEquals(TcpDataInfo.TCP.DIS_CONNECTED, events.poll(3, TimeUnit.SECONDS));
        } finally {
            // Unregistered in finally, so a failed assertion leaves no subscriber on the shared
            // bus.
            EventBus.getDefault().unregister(this);
        }
    }
}
