/*
 * Sends queued GATT operations over one BluetoothGatt on its own thread, in the order they were
 * enqueued. The constructor starts the thread at once; enqueue adds work from any thread and
 * notifies the shared lock, while run keeps draining the queue and then waiting on that lock.
 * Write items go out in pieces of at most 20 bytes, and any other item issues a characteristic
 * read. clear empties the queue and sets stopped, which ends the loop.
 */
package com.zalvobex.jolimark_inkjct.activity.js.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 队列读取线程
 */
public class  WriteQueueThread extends Thread {
    private ConcurrentLinkedQueue<BlueData> queue;
    private BluetoothGatt gatt;
    private volatile boolean stopped = false;
    private final Object lock;
    private boolean idle = false;

    /**
     * Instantiates a new Write queue thread.
     *
     * @param gatt the gatt
     */
    public WriteQueueThread(BluetoothGatt gatt) {
        queue = new ConcurrentLinkedQueue<>();
        this.gatt = gatt;
        lock = new Object();
        start();
    }

    /**
     * Waits only when the queue is empty and the thread is not stopped; enqueue and clear wake it
     * through notifyAll on the same lock.
     */
    private void awaitWork() {
        synchronized (lock) {
            try {
                if (queue.isEmpty() && !stopped) {
                    lock.wait();
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    private void drainQueue() {
        for (; ; ) {
            // Polls until the queue is empty, so items added during this pass are sent in the same
            // pass.
            BlueData data = queue.poll();
            if (data == null) {
                break;
            } else {
                //发送
                Log.d("blue", "send= " + data.toString());
                if (data.type == BlueData.TYPE_WRITE) {
                    writeChunked(data);
                } else {
                    readRequest(data);
                }
            }
        }
        idle = false;
        if (!stopped) {
            awaitWork();
        }
    }

    private void readRequest(BlueData data) {
        gatt.readCharacteristic(data.characteristic);
    }

    //发送数据
    private void writeChunked(BlueData data) {
        if (data == null) {
            return;
        }
        int length = data.value.length;
        int chunk;
        data.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // Example: a 45-byte value goes out as 20, 20 and 5 bytes, with i at 0, 20 and 40, each
        // write followed by a 40 ms pause.
        for (int i = 0; i < length; i += chunk) {
            chunk = length - i;
            if (chunk >= 20) {
                chunk = 20;
            }
            byte[] buff = new byte[chunk];
            System.arraycopy(data.value, i, buff, 0, chunk);
            data.characteristic.setValue(buff);
            gatt.writeCharacteristic(data.characteristic);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Clear.
     */
    public void clear(){
        queue.clear();
        // stopped is set before the wake-up so the woken thread skips waiting and the loop in run
        // ends.
        stopped = true;
        wakeUp();
    }
    /**
     * Wake up.
     */
    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Enqueue.
     *
     * @param data the data
     */
    public void enqueue(BlueData data) {
        queue.offer(data);
        if (!idle) {
            wakeUp();
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            drainQueue();
        }
    }
}
