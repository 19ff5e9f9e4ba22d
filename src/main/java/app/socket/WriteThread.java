/*
 * Sends queued strings over a socket as UTF-8 on its own thread, and posts a CHECK_TIME event
 * after each quiet five-second wait. sendData queues a string and interrupts the thread, which
 * cuts the sleep short, skips that cycle's CHECK_TIME and flushes again at once.
 */
package app.socket;

import android.util.Log;

import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WriteThread extends Thread {

    Socket socket;
    public volatile boolean stopped = false;

    private ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    public WriteThread(Socket socket) {
        this.socket = socket;
        queue.clear();
        stopped = false;
    }

    private void flushQueue() throws IOException {
        while (true) {
            String data = queue.poll();
            if (data != null) {
                byte[] datas = data.getBytes("utf-8");
                writeBytes(datas);
            } else {
                break;
            }
        }
    }

    public synchronized void sendData(String data) {
        SystemUtils.logDebug("send data = " + data);
        if (stopped) {
            return;
        }
        queue.offer(data);
        // An interrupt that arrives while the thread is writing stays pending and makes the next
        // sleep end immediately, so the data is still flushed.
        interrupt();
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                flushQueue();
            } catch (Exception e) {
                e.printStackTrace();
                // A string whose write failed has already been dequeued and is lost; the loop
                // retries the rest without sleeping.
                continue;
            }
            try {
                // interrupted early when new data is queued
                Thread.sleep(5 * 1000);
                EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.CHECK_TIME));
            } catch (Exception e) {
            }
        }
    }

    private void writeBytes(byte[] data) throws IOException {

        // A null socket stops the writer: the polled string is dropped and later sendData calls
        // are ignored.
        if (socket == null) {
            stopped = true;
            return;
        }

        OutputStream os = socket.getOutputStream();

        if (socket.isConnected()) {
            os.write(data);
            os.flush();
        } else {
            Log.e("http", "socket disconnected, not write");
        }
    }
}
