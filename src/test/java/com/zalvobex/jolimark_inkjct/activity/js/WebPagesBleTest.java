package com.zalvobex.jolimark_inkjct.activity.js;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalvobex.jolimark_inkjct.activity.js.ble.JsBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.BlePrinterStandIn;

/** Bluetooth LE for web pages (window.ym.callBlueTooth): search, connect, services, write, read, close. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesBleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private H5Activity page;

    /**
     * Adds the callback name to the parameters and runs the call. It then idles the main looper so
     * posted callbacks run, and returns the JSON the callback received.
     */
    private JSONObject call(String method, String param, String callback) throws Exception {
        String p = new JSONObject(param).put("callback", callback).toString();
        WebPagesH5Test.ym(page).callBlueTooth(method, p);
        shadowOf(Looper.getMainLooper()).idle();
        return WebPagesH5Test.lastCallback(page, callback);
    }

    @Test
    public void pageSearchesConnectsWritesAndReads() throws Exception {
        BlePrinterStandIn device = new BlePrinterStandIn();
        device.advertise(app);
        page = WebPagesH5Test.open(5);
        JsBridge ym = WebPagesH5Test.ym(page);
        assertEquals(0, call("isOpen", "{\"id\":1}", "onOpen").getInt("isOpen"));

        // Called directly rather than through call, because the loop below steps the search one
        // task at a time to catch each progressState it reports.
        WebPagesH5Test.ym(page).callBlueTooth("searchDevices", "{\"id\":2,\"time\":1,\"callback\":\"onSearch\"}");
        JSONObject found = null;
        java.util.Set<Integer> states = new java.util.HashSet<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            JSONObject heard = WebPagesH5Test.lastCallback(page, "onSearch");
            states.add(heard.getInt("progressState"));
            // Only a device report carries deviceName; the last such report is kept.
            if (heard.has("deviceName")) found = heard;
        }
        assertEquals("P-SN0001", found.getString("deviceName"));
        assertTrue(states.contains(2));
        // With a search time of 1, idling one more second ends the search, which is reported as
        // progressState 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, WebPagesH5Test.lastCallback(page, "onSearch").getInt("progressState"));

        String id = found.getString("deviceId");
        // The state listener is set before connecting, so the connection result arrives through
        // onState.
        call("setBleConnectionStateChange", "{\"id\":3}", "onState");
        call("connectDevice", "{\"id\":4,\"deviceId\":\"" + id + "\"}", "onConnect");
        device.accept(app);
        waitFor(() -> WebPagesH5Test.shadow(page).getLastEvaluatedJavascript().startsWith("onState"));
        JSONObject state = WebPagesH5Test.lastCallback(page, "onState");
        assertEquals(100, state.getInt("resultCode"));
        String service = BlePrinterStandIn.SERVICE.toString();
        assertEquals(service, state.getJSONArray("deviceServices").getString(0));
        assertEquals(3, call("getBleDeviceCharacteristics", "{\"id\":5,\"serviceId\":\"" + service + "\"}", "onChars")
                .getJSONArray("characteristics").length());

        // Left unclosed so that each call appends its own value or callback fields.
        String target = "{\"id\":6,\"deviceId\":\"" + id + "\",\"serviceId\":\"" + service + "\",\"characteristicId\":\"" + BlePrinterStandIn.STATUS + "\"";
        ym.callBlueTooth("sendData", target + ",\"value\":[59,0,0,0,200,0],\"callback\":\"onWrite\"}");
        waitFor(() -> WebPagesH5Test.shadow(page).getLastEvaluatedJavascript().startsWith("onWrite"));
        assertEquals(0, WebPagesH5Test.lastCallback(page, "onWrite").getInt("resultCode"));
        // The fifth value written, 200, arrives as the signed byte (byte) 200.
        assertEquals((byte) 200, device.lastWritten()[4]);

        String tx = target.replace(BlePrinterStandIn.STATUS.toString(), BlePrinterStandIn.TX.toString());
        ym.callBlueTooth("readData", tx + ",\"callback\":\"onRead\"}");
        waitFor(() -> WebPagesH5Test.shadow(page).getLastEvaluatedJavascript().startsWith("onRead"));
        JSONArray value = WebPagesH5Test.lastCallback(page, "onRead").getJSONArray("value");
        assertEquals(255, value.getInt(8));

        call("closeConnected", "{\"id\":7,\"deviceId\":\"" + id + "\"}", "onClose");
        // After closeConnected, a read on the same target answers 106. A new callback name keeps
        // this answer apart from the earlier onRead.
        assertEquals(106, call("readData", tx.substring(0, tx.length()) + "}", "onRead2").getInt("resultCode"));

        // a new link writes again, after the page closed the last one and after the printer dropped it
        android.bluetooth.BluetoothDevice printer = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address);
        // Round 1 connects after the page closed the link. The disconnect at the end of round 1
        // makes round 2 connect after the printer dropped the link. Each round writes its own
        // number, so the wait can tell the writes apart.
        for (int round = 1; round <= 2; round++) {
            ym.callBlueTooth("connectDevice", "{\"id\":8,\"deviceId\":\"" + id + "\",\"callback\":\"onConnect\"}");
            device.accept(app);
            waitFor(() -> WebPagesH5Test.shadow(page).getLastEvaluatedJavascript().matches("onState\\(.*\"resultCode\":100.*"));
            ym.callBlueTooth("sendData", target + ",\"value\":[" + round + "],\"callback\":\"onWrite\"}");
            // Effectively final copy of round, for use in the lambda.
            int sent = round;
            waitFor(() -> device.lastWritten() != null && device.lastWritten()[0] == sent);
            shadowOf(printer).simulateGattConnectionChange(0, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        }
    }
}
