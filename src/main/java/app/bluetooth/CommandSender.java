/*
 * Writes BLE commands on its own thread, which the constructor starts. enqueue adds a command to a
 * concurrent queue and wakes the thread. run drains the queue, sending each command, then waits on
 * lock until the next wake-up. shutdown only sets a flag, which run checks between drains, so a
 * thread blocked in wait exits after the next wakeUp.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import app.util.SystemUtils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandSender extends Thread {
    private boolean busy = false;
    private boolean stopped = false;
    private ConcurrentLinkedQueue<BlueData> pendingQueue = new ConcurrentLinkedQueue<>();
    private BluetoothGatt gatt;
    private final Object lock;
    int retryCount = 0;

    public CommandSender(BluetoothGatt gatt) {
        this.gatt = gatt;
        lock = new Object();
        start();
    }

    /**
     * Sends everything queued, then waits unless stopped; run calls it again after each wake-up.
     */
    private void drainQueue() {
        while (true) {
            BlueData work = pendingQueue.poll();
            if (work == null) {
                break;
            }
            Log.d("blue", "send= " + work.toString());
            sendCommand(work);
        }
        busy = false;
        if (!stopped) {
            awaitSignal();
        }
    }

    /**
     * Skips the wait if work arrived after the drain; an interrupt ends the wait just like a
     * notify.
     */
    private void awaitSignal() {
        synchronized (lock) {
            try {
                if (pendingQueue.isEmpty()) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Tries up to three writes, pausing 50 ms after each one, including a successful one. Example:
     * three failed writes take about 150 ms, and the data is then dropped without notice. type 1
     * writes tx, 2 writes rx, and any other value writes the status characteristic.
     */
    private void sendBytes(byte[] data, int type){
        SystemUtils.logDebug("send= " + SystemUtils.bytesToHex(data));
        boolean flag = false;
        retryCount = 0;
        while (!flag && retryCount < 3) {
            if (type == 1) {
                flag = QppGattUtil.sendTx(gatt, data);
            } else if (type == 2) {
                flag = QppGattUtil.sendRx(gatt, data);
            } else {
                flag = QppGattUtil.sendStatus(gatt, data);
            }
            retryCount++;
            SystemUtils.logDebug("send= " + flag);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendCommand(BlueData command) {
        // Code 58 is split by buildPackets into several packets, each sent with its own bytes and
        // type.
        if (command.cmd == 58) {
            List<BlueData> commands = command.buildPackets();
            SystemUtils.logDebug("WIFI配置= " + commands.size());
            for (BlueData cmd : commands){
                sendBytes(cmd.rawData, cmd.type);
            }
        } else {
            sendBytes(command.toBytes(), command.type);
        }
    }

    public void shutdown() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void enqueue(BlueData action) {
        pendingQueue.offer(action);
        if (!busy) {
            wakeUp();
        }
    }

    @Override
    public void run() {
        while (true) {
            if (stopped) {
                return;
            }
            drainQueue();
        }
    }
}
