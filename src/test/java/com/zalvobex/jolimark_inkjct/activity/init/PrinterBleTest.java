package com.zalvobex.jolimark_inkjct.activity.init;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.BlueSetActivity;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.SetGuideActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.BleManager;
import app.util.PrinterMessages;
import app.util.SharedPrefs;
import stubs.BlePrinterStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth status page and the ink-charge guide, on the stand-in printer's Bluetooth LE side (already linked). */
@RunWith(RobolectricTestRunner.class)
public class PrinterBleTest {
    private final BlePrinterStandIn ble = new BlePrinterStandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void link() throws Exception {
        PrinterTestBase.dropBleManager();
        new SharedPrefs(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirst1", false).commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ble.advertise(app);
        BleManager.getInstance(app).connect(ble.address);
        ble.accept(app);
        waitFor(() -> BleManager.getInstance(app).isConnected());
    }

    @After
    public void unlink() {
        BleManager.getInstance(app).setListener(null); // replies still queued go nowhere
        BleManager.getInstance(app).releaseAll();
    }

    @Test
    public void statusPageShowsPrinterAndWifiState() throws Exception {
        SBInfo printer = new SBInfo();
        printer.setName("P-SN0001");
        printer.setSn("SN0001");
        java.lang.reflect.Field wifi = app.util.WifiHelper.class.getDeclaredField("instance"); // made with an earlier test's application
        wifi.setAccessible(true);
        wifi.set(null, null);
        BlueSetActivity page = Robolectric.buildActivity(BlueSetActivity.class, new Intent(app, BlueSetActivity.class).putExtra("data", printer)).setup().get();
        TextView state = page.findViewById(R.id.tv_printer_state);
        waitFor(() -> state.getText().length() > 0);
        assertEquals(PrinterMessages.getDeviceStatusMessage(0), state.getText().toString());
        assertEquals("已连接", ((TextView) page.findViewById(R.id.tv_connect_state)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_wifi_state)).getText().toString().startsWith("已连接")); // on Wi-Fi
        assertEquals("P-SN0001", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        TextView ip = page.findViewById(R.id.tv_ip);
        waitFor(() -> "127.0.0.1".equals(ip.getText().toString())); // the printer's address block (0x34)

        // the phone on Wi-Fi: the Wi-Fi row opens the printer's Wi-Fi setup
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wm).setConnectionInfo(info);
        page.findViewById(R.id.re_wifi).performClick();
        Intent setup = shadowOf(page).getNextStartedActivity();
        assertEquals(com.zalvobex.jolimark_inkjct.activity.homepage.config.ConfigWifiActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("SN0001", setup.getStringExtra("sn"));
    }

    @Test
    public void inkChargeIsArmedStartedAndReportedToTheMaintenancePage() throws Exception {
        SetGuideActivity guide = Robolectric.buildActivity(SetGuideActivity.class, new Intent(app, SetGuideActivity.class).putExtra("type", 1)).setup().get();
        Button next = guide.findViewById(R.id.bt_next);
        waitFor(() -> "确定".equals(next.getText().toString())); // the printer is ready: charging armed
        assertArrayEquals(new byte[]{3, 0, 0, 0, 1, 0}, ble.lastWritten());
        next.performClick();
        waitFor(() -> "下一步".equals(next.getText().toString())); // started: the 9-minute bar runs
        assertEquals(2, ble.lastWritten()[4]);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
