package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import app.bluetooth.BleManager;
import app.socket.TcpConnection;
import app.util.SharedPrefs;
import stubs.PrinterStandIn;
import stubs.PrinterWifiSetupStandIn;

/** Wi-Fi credentials over Bluetooth LE (ConfigWifiActivity type 0, as linking a printer opens it) on the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class HomeConfigWifiTest {

    /**
     * Each 100 ms of virtual time costs 10 ms of real sleep so threads off the looper can run.
     * idle(500) is 5 steps, idle(150) rounds up to 2, and zero or less does nothing.
     */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ConfigWifiActivity activity;
    private PrinterStandIn lan;

    private PrinterWifiSetupStandIn configure(String ssid, String password, String networkPassword) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Fine location granted and switched on, plus the LE feature, are what a BLE scan needs on
        // the platform.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The phone's current network; its SSID is what the screen is expected to show in tv_ssid.
        HomeConfigWebTest.joinWifi("10.0.0.5", ssid);
        // Bound to a free UDP port; lan is kept in a field so closeLan can stop it.
        lan = new PrinterStandIn().start(PrinterStandIn.freeUdpPort()).pointAppHere(); // the printer once on Wi-Fi
        PrinterWifiSetupStandIn printer = new PrinterWifiSetupStandIn();
        printer.networkPassword = networkPassword;
        // Advertising starts before the activity opens, and the connection is accepted only after
        // half a second of looper time.
        printer.ble.advertise(app);
        Intent intent = new Intent(app, ConfigWifiActivity.class).putExtra("type", 0).putExtra("sn", printer.ble.sn);
        activity = Robolectric.buildActivity(ConfigWifiActivity.class, intent).setup().get();
        idle(500);
        printer.accept(app);
        idle(1000);
        activity.findViewById(R.id.bt_next).performClick();
        idle(300);
        assertEquals(ssid, ((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString());
        ((TextView) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.bt_connect).performClick();
        // 21000 ms is 210 steps, about 2.1 s of real sleep.
        idle(21000);
        // The credentials arrive as typed even when they are wrong, as in the wrong-password test.
        assertEquals(ssid, printer.ssid);
        assertEquals(password, printer.password);
        return printer;
    }

    /** A fresh BleManager for each run (the singleton of an earlier test holds that test's context). */
    @Before
    @After
    public void newBleManager() throws Exception {
        // Clearing the static field makes the next getInstance build a new manager; it runs both
        // before and after each test.
        Field instance = BleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeLan() {
        TcpConnection.getInstance(RuntimeEnvironment.getApplication()).destroy();
        // lan stays null when configure failed before starting it.
        if (lan != null) lan.stop();
    }

    @Test
    public void passwordGoesOverBluetoothAndPrinterJoins() throws Exception {
        PrinterWifiSetupStandIn printer = configure("home", "pass1234", "pass1234");
        // A short SSID's first BLE command is 0x33; the long-SSID test sees 0x3A instead.
        assertEquals(0x33, (int) printer.commands.get(0));
        assertEquals(activity.getString(R.string.config_done), ((TextView) activity.findViewById(R.id.bt_back)).getText().toString());
        // then the IP it reports (0x34) gets the status check (1107), whose answer saves the printer
        assertEquals(0x34, (int) printer.commands.get(printer.commands.size() - 1));
        // Polls at most 100 times, 100 ms of looper time each, so up to 10 s, until an ip is
        // saved.
        for (int i = 0; i < 100 && SharedPrefs.getInstance().getString("ip") == null; i++) idle(100);
        assertEquals(1107, lan.commands.get(0).getInt("cmd"));
        assertEquals("127.0.0.1", SharedPrefs.getInstance().getString("ip"));
        assertEquals(printer.ble.sn, SharedPrefs.getInstance().getString("sn"));
    }

    @Test
    public void longSsidGoesAsPackets() throws Exception {
        PrinterWifiSetupStandIn printer = configure("办公室无线网络五楼东", "pass1234", null);
        assertEquals(0x3A, (int) printer.commands.get(0));
        assertEquals(activity.getString(R.string.config_done), ((TextView) activity.findViewById(R.id.bt_back)).getText().toString());
    }

    @Test
    public void wrongPasswordEndsOnTheErrorPage() throws Exception {
        configure("home", "wrong-pwd", "pass1234");
        // The hint text shown after the password is rejected must match exactly.
        assertEquals("配置失败，请检查密码是否正确", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
    }
}
