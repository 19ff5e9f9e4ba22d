/*
 * Reads JSON messages from a connected socket and posts each one as a READ_DATA TcpDataInfo event.
 * run calls readData repeatedly; each call collects bytes until the buffered text parses, hands it
 * to dispatchJson, and returns. Any read error or end of stream ends the loop and posts
 * DIS_CONNECTED, unless the owner set stopped first, as disconnect does before closing the socket.
 */
package app.socket;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

public class ReadThread extends Thread {
    public volatile boolean stopped = false;

    private Socket socket;

    public ReadThread(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                //read
                readData();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // Skipped when stopped was set from outside, so a deliberate disconnect does not trigger a
        // reconnect.
        if (!stopped) {
            EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.DIS_CONNECTED));
            stopped = true;
        }
    }

    private void readData() throws IOException {

        InputStream is = socket.getInputStream();
        ByteArrayOutputStream op = new ByteArrayOutputStream(100 * 1024);
        byte[] buf = new byte[1024];
        int read = -1;
        // The whole buffer is decoded and parsed again after every chunk, so a message split over
        // several reads, even in the middle of a multi-byte character, is kept until the rest
        // arrives. For example, {"a" then :1} parses only after the second read.
        while ((read = is.read(buf)) != -1) {
            op.write(buf, 0, read);
            String result = new String(op.toByteArray(), "utf-8");
            boolean anInt = dispatchJson(result);
            if (anInt)
                break;
        }
        op.close();
        // Reached only when the loop ended on end of stream, not after a successful dispatch.
        if (read == -1) throw new java.io.EOFException("peer closed");
    }

    private boolean dispatchJson(String read) {
        SystemUtils.logDebug("read json = " + read);
        String type = "解析异常";
        boolean resp = false;
        if (read.contains("}{")) {
            // several JSON objects arrived together: parse them as one array
            String newJson = read.replace("}{", "},{");
            newJson = "[" + newJson + "]";
            SystemUtils.logDebug("数据有重合");
            try {
                ArrayList<TcpDataInfo> list = YMApp.gson.fromJson(newJson, new TypeToken<ArrayList<TcpDataInfo>>() {}.getType());
                for (int i = 0; i < list.size(); i++) {
                    TcpDataInfo info = list.get(i);
                    info.code = TcpDataInfo.TCP.READ_DATA;
                    EventBus.getDefault().post(info);
                }
                resp = true;
                return resp;
            } catch (Exception e) {
                type = type + ":" + newJson;
            }
        } else {
            try {
                SystemUtils.logDebug("数据正常");
                TcpDataInfo info = YMApp.gson.fromJson(read, TcpDataInfo.class);
                info.code = TcpDataInfo.TCP.READ_DATA;
                EventBus.getDefault().post(info);
                resp = true;
                return resp;
            } catch (Exception e) {
            }
        }
        SystemUtils.logDebug(type);
        return resp;
    }
}
