package com.zalvobex.jolimark_inkjct.activity.init;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.blueset.SetGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.BleManager;
import app.util.SharedPrefs;
import stubs.BlePrinterStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ink-charge guide, on the stand-in printer's Bluetooth LE side (already linked). */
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
    public void inkChargeIsArmedStartedAndReportedToTheMaintenancePage() throws Exception {
        // A "type" extra of 1 selects the ink-charge guide.
        SetGuideActivity guide = Robolectric.buildActivity(SetGuideActivity.class, new Intent(app, SetGuideActivity.class).putExtra("type", 1)).setup().get();
        Button next = guide.findViewById(R.id.bt_next);
        waitFor(() -> "确定".equals(next.getText().toString())); // the printer is ready: charging armed
        // Once charging is armed, the last write is this six-byte command.
        assertArrayEquals(new byte[]{3, 0, 0, 0, 1, 0}, ble.lastWritten());
        next.performClick();
        waitFor(() -> "下一步".equals(next.getText().toString())); // started: the 9-minute bar runs
        // After the tap, the fifth byte of the last write is 2, and the guide has already set
        // RESULT_OK for the maintenance page.
        assertEquals(2, ble.lastWritten()[4]);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
