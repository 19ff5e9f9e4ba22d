/*
 * Keeps one TCP connection to the configured host alive for the whole app and drives its connect,
 * read and write threads. The threads report through TcpDataInfo events on the default EventBus,
 * and onReviceData handles them on the main thread as a small state machine: it starts reading on
 * CONNECTED, retries on failure or timeout, and passes data to the listener. Data sent while
 * disconnected is buffered and replayed after connecting. The writer's five-second CHECK_TIME
 * ticks drive the heartbeat and the idle timeout. Callers set host before connect, because each
 * connect attempt captures the host when it is created.
 */
package app.socket;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.util.SystemUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TcpConnection {

    /**
     * Partial wake lock taken at construction and held until destroy, so the CPU keeps running the
     * socket threads while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;

    private String host;
    private String heartbeat; //心跳
    private Socket socket;
    ConnectThread connectThread;
    WriteThread writeThread;
    ReadThread readThread;
    /**
     * Time of the last received data, connect or writer restart. Sending does not update it, so
     * idle time counts from the server's last reply.
     */
    long lastActivityTime = 0;
    /**
     * Attempts made since the last received data; retryConnect stops at four.
     */
    private int reconnectCount = 0;
    /**
     * Set by retryConnect, passed to onConnected, and cleared on the next received data.
     */
    private boolean reconnecting = false;
    /**
     * Messages sent while disconnected, replayed in order by the CONNECTED handler.
     */
    private ConcurrentLinkedQueue<String> pendingData = new ConcurrentLinkedQueue<>();

    private boolean connected = false;

    private SocketListener listener;

    private static TcpConnection instance;

    /**
     * Registers itself to receive the threads' events; destroy undoes both the wake lock and the
     * registration.
     */
    private TcpConnection(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "inkjet:platform");
        wakeLock.acquire();
        EventBus.getDefault().register(this);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Creates the shared instance on the first call; later contexts are ignored until destroy
     * clears it.
     */
    public static TcpConnection getInstance(Context context) {
        if (instance == null) {
            instance = new TcpConnection(context);
        }
        return instance;
    }

    /**
     * When connected, this replaces the writer, and the reader only if it no longer runs, on the
     * same socket. Otherwise it cancels
     * the running connect attempt and resets the retry count, and starts no new attempt.
     */
    public void restart() {
        if (isConnected()) {
            pendingData.clear();
            // A running reader is kept: its blocked socket read cannot be woken, and a second
            // reader on the same stream would split the incoming data.
            if (readThread == null || readThread.stopped || !readThread.isAlive()) {
                readThread = new ReadThread(socket);
                readThread.start();
            }
            if (writeThread != null && !writeThread.stopped) {
                writeThread.stopped = true;
                writeThread.interrupt();
            }
            writeThread = new WriteThread(socket);
            writeThread.start();
        } else {
            // Only an attempt that is still running is cancelled, and onReviceData ignores the
            // later result of a cancelled ConnectThread.
            if (connectThread != null && !connectThread.cancelled) {
                connectThread.cancelled = true;
                connectThread.interrupt();
                connectThread.close();
                reconnectCount = 0;
            }

        }
    }

    /**
     * Replaces the writer on the current socket and sets a new heartbeat. It drops buffered sends
     * and restarts the idle clock, so the first CHECK_TIME does not time out at once.
     */
    public void restartWriter(String heartbeat) {
        if (writeThread != null && !writeThread.stopped) {
            writeThread.stopped = true;
            writeThread.interrupt();
        }
        pendingData.clear();
        this.heartbeat = heartbeat;
        lastActivityTime = System.currentTimeMillis();
        writeThread = new WriteThread(socket);
        writeThread.start();
    }

    /**
     * Sets each thread's stop flag before closing the socket, so the reader's failing read is not
     * reported as DIS_CONNECTED. Leaves reconnectCount and pendingData alone.
     */
    public void disconnect() {
        connected = false;
        if (connectThread != null && !connectThread.cancelled) {
            connectThread.cancelled = true;
            connectThread.interrupt();
        }
        connectThread = null;
        if (writeThread != null && !writeThread.stopped) {
            writeThread.stopped = true;
            writeThread.interrupt();
        }
        writeThread = null;
        if (readThread != null && !readThread.stopped) {
            readThread.stopped = true;
            readThread.interrupt();
        }
        readThread = null;
        connectThread = null;
        if (socket != null) {
            closeSocket();
        }
    }

    public String getHeartbeat() {
        return heartbeat;
    }

    public String getHost() {
        return host;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Whether a connect attempt is under way; it sends the queued data once connected. */
    public boolean isConnecting() {
        return connectThread != null && !connectThread.cancelled && connectThread.isAlive();
    }

    /**
     * Tears everything down and clears the singleton, so the next getInstance builds a new
     * instance with a fresh wake lock.
     */
    public void destroy() {
        disconnect();
        reconnectCount = 0;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        pendingData.clear();
        host = null;
        listener = null;
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Counts 0 to 3 each start a delayed attempt, so at most four retries run. On the fifth
     * failure the count resets and the listener gets DIS_CONNECTED. With no listener the count
     * stays at 4, and each later call only logs.
     */
    public void retryConnect() {
        disconnect();
        if (reconnectCount < 4) {
            connect(true, null);
            reconnectCount++;
            reconnecting = true;
            SystemUtils.logWarn("重连： " + reconnectCount);
        } else {
            SystemUtils.logWarn("已超过连接次数： " + reconnectCount);
            if (listener != null) {
                reconnectCount = 0;
                listener.onStatusChanged(TcpDataInfo.TCP.DIS_CONNECTED);
            }
        }
    }

    /**
     * When not connected, returns false and buffers the data. Buffered data is replayed once the
     * connection is made.
     */
    public boolean send(String data) {
        // Null or empty data is rejected without being buffered.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        if (!connected) {
            pendingData.add(data);
            return false;
        }
        // A writer that has stopped, for example on a null socket, is replaced on demand.
        if (writeThread == null || writeThread.stopped) {
            writeThread = new WriteThread(socket);
            writeThread.start();
        }
        writeThread.sendData(data);

        return true;
    }

    /**
     * Also drops any buffered sends, so they are not replayed on the next connect.
     */
    public void setHeartbeat(String heartbeat) {
        pendingData.clear();
        this.heartbeat = heartbeat;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setListener(SocketListener callback) {
        listener = callback;
    }

    /**
     * A non-empty sendData is queued and sent once the connection is made, and isRetry makes the
     * new attempt wait three seconds first. A running attempt is cancelled, so only the newest
     * attempt's CONNECTED event is acted on.
     */
    public void connect(boolean isRetry, String sendData) {
        if (!TextUtils.isEmpty(sendData)) {
            pendingData.add(sendData);
        }
        if (connectThread != null && !connectThread.cancelled) {
            connectThread.cancelled = true;
            connectThread.interrupt();
            connectThread = null;
        }
        connectThread = new ConnectThread(isRetry, host);
        connectThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceData(TcpDataInfo tcpData) {
        switch (tcpData.code) {
            case CONNECTED:
                // Ignores the result of an attempt that was cancelled or replaced.
                if (connectThread == null || connectThread.cancelled) break;
                connected = true;
                socket = connectThread.getSocket();
                lastActivityTime = System.currentTimeMillis();
                readThread = new ReadThread(socket);
                readThread.start();
                String data = null;
                if (listener != null) {
                    listener.onConnected(reconnecting);
                }
                if (reconnecting) {
                    data = "重连成功";
                } else {
                    data = "TCP连接成功";
                }
                SystemUtils.logWarn(data);
                // connected is already true, so each send goes straight to the writer. The
                // heartbeat is sent only when nothing was buffered.
                if (!pendingData.isEmpty()) {
                    SystemUtils.logWarn("发送缓存数据");
                    while (true) {
                        String ack = pendingData.poll();
                        if (ack != null) {
                            send(ack);
                        } else {
                            break;
                        }
                    }
                    break;
                }
                send(getHeartbeat());
                break;
            case DIS_CONNECTED:
                String disConnectedInfo = "TCP：DIS_CONNECTED";
                SystemUtils.logWarn(disConnectedInfo);
                retryConnect();
                break;
            case READ_TIMEOUT:
                String readTimeoutInfo = "TCP：READ_TIMEOUT";
                SystemUtils.logWarn(readTimeoutInfo);
                retryConnect();
                break;
            case READ_DATA:
                lastActivityTime = System.currentTimeMillis();
                // Any received data shows the link works and resets the retry budget.
                reconnectCount = 0;
                if (reconnecting) {
                    reconnecting = false;
                }
                if (listener != null) {
                    listener.onMessage(tcpData);
                }
                break;
            case CHECK_TIME:
                long currentTime = System.currentTimeMillis();
                // Idle time is measured from lastActivityTime. For example, 5000 ms idle sends a
                // heartbeat, 31000 ms is handled as READ_TIMEOUT and reconnects, and under 4500 ms
                // nothing happens.
                if (currentTime - lastActivityTime >= 4500 && currentTime - lastActivityTime <= 30000) {
                    //send pingreq
                    send(heartbeat);
                } else if (currentTime - lastActivityTime > 30000) {
                    TcpDataInfo readTimeIfo = new TcpDataInfo(TcpDataInfo.TCP.READ_TIMEOUT);
                    onReviceData(readTimeIfo);
                }
                break;
            case NOT_CONNECTED:
                String notConnectedinfo = "TCP：NOT_CONNECTED";
                SystemUtils.logWarn(notConnectedinfo);
                retryConnect();
                break;
            case APP_UPDATE:
                if (listener != null) {
                    // The update payload arrives in the token field.
                    listener.onAppUpdate(tcpData.token);
                }
                break;
        }
    }
}
