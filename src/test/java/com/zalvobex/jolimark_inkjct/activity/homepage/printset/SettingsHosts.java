package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import android.content.Intent;

import com.zalvobex.jolimark_inkjct.bean.MyConstants;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.util.SharedPrefs;
import stubs.CloudStandIn;
import stubs.PrinterStandIn;

/** The stand-in cloud and printer, a logged-in admin and one bound printer, for the printer-settings tests: a rule, started before each test and stopped after it. */
public class SettingsHosts extends ExternalResource {
    public static final String MOBILE = "13800000000", SN = "SN0001";
    public CloudStandIn cloud;
    public PrinterStandIn printer;
    public JSONObject bound;

    @Override
    public void before() throws Exception {
        cloud = new CloudStandIn().start().pointAppHere();
        printer = new PrinterStandIn().start(PrinterStandIn.freeUdpPort()).pointAppHere();
        cloud.tokens.add("tok");
        SharedPrefs.getInstance().putString(MyConstants.ACCESSTOKEN, "tok");
        SharedPrefs.getInstance().putString(MyConstants.MOBILELOG, MOBILE);
        bound = new JSONObject().put("PrinterCode", SN).put("PrinterName", "P-SN0001").put("PrinterType", 3)
                .put("AdminMobile", MOBILE).put("IsRemote", 1).put("BindEmail", "");
        cloud.printers.put(bound);
    }

    @Override
    protected void after() {
        stop();
    }

    /** Stops the stand-ins and ends the app's links to them, as the app's exit would: its UDP and TCP singletons outlive a test's application. */
    public void stop() {
        app.udp.UdpManager.getInstance().release();
        app.socket.TcpConnection.getInstance(RuntimeEnvironment.getApplication()).destroy();
        cloud.stop();
        printer.stop();
    }

    /** The printer menu as a printer tile of the home page opens it (for result 3). */
    public static Intent menu(int printType) {
        return new Intent(RuntimeEnvironment.getApplication(), SettingPrinterActivity.class)
                .putExtra("name", SN).putExtra("sn", SN).putExtra("type", printType);
    }

    /** A printer screen opened for the stand-in printer's SN. */
    public static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sn", SN);
    }
}
