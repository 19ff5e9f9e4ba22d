/*
 * Coordinates a UDP device search. start launches a broadcast sender thread and a reply receiver
 * thread, and both report back as UdpDataInfo events on the EventBus. onReviceData runs on the
 * main thread and turns those events into listener callbacks. stopAll ends both threads and
 * reports the finish at most once per start.
 */
package app.udp;

import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;

import app.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UdpManager {
    /**
     * release clears this, so the next getInstance builds a fresh manager that registers with
     * EventBus again.
     */
    private static UdpManager instance = null;
    private UdpSender sender;
    private UdpReceiver receiver;
    private UdpListener listener;
    /**
     * start resets this and stopAll sets it, so onSearchFinished fires only once per search.
     */
    private boolean searchFinished;

    private UdpManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized UdpManager getInstance() {
        if (instance == null) {
            instance = new UdpManager();
        }
        return instance;
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        if (sender != null)
            sender.stopSending();
        if (receiver != null)
            receiver.stopReceiving();
        sender = null;
        receiver = null;
        instance = null;
    }

    public void setListener(UdpListener listener) {
        this.listener = listener;
    }

    public void start(String data) {
        searchFinished = false;
        // A Thread can run only once, so a stopped sender or receiver is replaced rather than
        // restarted. A running sender is left alone and keeps the data it was started with.
        if (sender == null || sender.isStopped()) {
            sender = new UdpSender(data);
            sender.startSending();
        }
        if (receiver == null || receiver.isStopped()) {
            receiver = new UdpReceiver();
            receiver.startReceiving();
        }
    }

    public void stopAll() {
        if (sender != null)
            sender.stopSending();
        if (receiver != null)
            receiver.stopReceiving();
        if (searchFinished)
            return;
        searchFinished = true;
        if (listener != null)
            listener.onSearchFinished();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReviceData(UdpDataInfo dataInfo) {
        // Code 0, posted after each send, matches no case and is ignored. Code 1 has no break and
        // falls into code 3, so a send failure also ends the search.
        switch (dataInfo.code) {
            case 1:
                SystemUtils.logDebug("UDP发送失败");
            case 3:
                stopAll();
                break;
            case 2:
                UdpDataInfo.DeailInfo deailInfo = dataInfo.data;
                if (listener != null)
                    listener.onDeviceInfo(deailInfo);
                break;
        }
    }

}
