package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.view.MyWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.WifiHelper;
import stubs.PrinterPageStandIn;

/** The printer's own configuration page over its hotspot (ConfigWifiActivity type 1). */
@RunWith(RobolectricTestRunner.class)
public class HomeConfigWebTest {
    private PrinterPageStandIn page;

    @Before
    public void setUp() throws Exception {
        page = new PrinterPageStandIn().start().pointAppHere();
    }

    @After
    public void tearDown() {
        page.stop();
    }

    /** The phone joins a Wi-Fi network with this address (as WifiHelper sees it). */
    static void joinWifi(String ip, String ssid) throws Exception {
        // The manager is read off the WifiHelper singleton so the shadow changes land on the same
        // object WifiHelper queries.
        Field f = WifiHelper.class.getDeclaredField("wifiManager");
        f.setAccessible(true);
        WifiManager wifi = (WifiManager) f.get(WifiHelper.getInstance(RuntimeEnvironment.getApplication()));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also reports Wi-Fi as connected to the ConnectivityManager, for code that checks
        // connectivity instead of the connection info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offTheHotspotItAsksToJoinThenShowsThePrinterPage() throws Exception {
        // A network other than the printer's hotspot "P-SN0001", which is joined later.
        joinWifi("10.0.0.5", "home");
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ConfigWifiActivity.class).putExtra("type", 1).putExtra("sn", "SN0001");
        ActivityController<ConfigWifiActivity> controller = Robolectric.buildActivity(ConfigWifiActivity.class, intent).setup();
        ConfigWifiActivity activity = controller.get();
        activity.findViewById(R.id.bt_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyWebView web = activity.findViewById(R.id.myWeb);
        WebView inner = (WebView) web.getView();
        // While off the hotspot nothing is loaded into the inner WebView.
        assertNull(shadowOf(inner).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_confirm).performClick();
        // Confirming the dialog starts the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        joinWifi("192.168.201.23", "P-SN0001");
        // The pause/resume pair plays the return from the settings screen; only after it is the
        // page address loaded.
        controller.pause().resume();
        assertEquals(page.url(), shadowOf(inner).getLastLoadedUrl());
        // The engine's part: fetch the page from the stand-in and report its title.
        String html = new String(new URL(shadowOf(inner).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The (?s) flag lets the dot span line breaks, so the text between the title tags is taken
        // from anywhere in the page; it is handed over as the chrome client would report it.
        shadowOf(inner).getWebChromeClient().onReceivedTitle(inner, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        assertEquals(page.title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // seen records request paths in order; the first one must be the root path.
        assertEquals("/", page.seen.get(0));
    }
}
