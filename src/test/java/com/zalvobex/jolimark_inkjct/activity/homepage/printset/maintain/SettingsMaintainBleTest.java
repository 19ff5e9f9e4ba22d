/*
 * Runs the Bluetooth LE paths reached from the printer menu, using a BlePrinterStandIn that
 * advertises, accepts the GATT link and records the bytes written to it. connectFromMenu taps a
 * menu row, lets the scan reach the advertised device, accepts the link, and returns the intent of
 * the screen the menu then starts. Each test builds that screen from the returned intent. Written
 * commands are checked byte by byte through lastWritten(), and timed steps are driven by idling
 * the main looper for a set Duration. setUp must run before any screen is built, and tearDown
 * releases what the manager holds.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingPrintEtherNetActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingPrinterActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingsHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.bluetooth.BleManager;
import stubs.BlePrinterStandIn;

/** The jobs the printer menu reaches over Bluetooth LE: maintenance (cleaning, calibration, ink charge, the replace wizards) and the IP settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMaintainBleTest {
    @Rule
    public final SettingsHosts hosts = new SettingsHosts();
    /**
     * The same object is used by setUp, connectFromMenu and the assertions, so its advertise,
     * accept, answer and lastWritten all refer to one device.
     */
    private final BlePrinterStandIn ble = new BlePrinterStandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // a manager left by an earlier test holds that test's application: start from a new one
        java.lang.reflect.Field manager = BleManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // The LE system feature and an enabled GPS provider are set before advertising, ahead of
        // any screen that scans.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ble.advertise(app);
    }

    @After
    public void tearDown() {
        // Releases the links held by this test's manager, which setUp then discards for the next
        // test.
        BleManager.getInstance(app).releaseAll();
    }

    /** The menu's row, the LE scan for P-<sn>, the link; returns the screen the menu then opens. */
    private Intent connectFromMenu(int row) throws Exception {
        SettingPrinterActivity menu = Robolectric.buildActivity(SettingPrinterActivity.class, SettingsHosts.menu(3)).setup().get();
        TextView phone = menu.findViewById(R.id.tv_phone);
        waitFor(() -> SettingsHosts.MOBILE.equals(phone.getText().toString()));
        menu.findViewById(row).performClick();
        // advertise is called again after the tap, and its returned object is polled until its
        // shadow lists a GATT connection. The link is accepted only after that.
        ble.advertise(app);
        waitFor(() -> !shadowOf(ble.advertise(app)).getBluetoothGatts().isEmpty());
        ble.accept(app);
        // A one-slot array carries the intent out of the lambda. Intents without a component are
        // skipped until the screen's own start arrives.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(menu).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void cleaningCalibrationAndInkChargeCountdown() throws Exception {
        Intent open = connectFromMenu(R.id.re_set_maintain);
        SettingMaintainActivity m = Robolectric.buildActivity(SettingMaintainActivity.class, open).setup().get();
        Button head = m.findViewById(R.id.bt1);
        head.performClick();
        // The head button's text is expected to be a number from 110 to 129 while the first
        // written byte is 4, and bt2 is disabled during that time.
        waitFor(() -> head.getText().toString().trim().matches("1[12][0-9]"));
        assertEquals(4, ble.lastWritten()[0]);
        assertFalse(m.findViewById(R.id.bt2).isEnabled());
        // Advancing 121 seconds of main-looper time ends the count: the completion toast shows and
        // bt2 is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("喷头标准清洗完成", ShadowToast.getTextOfLatestToast());
        assertTrue(m.findViewById(R.id.bt2).isEnabled());

        // bt4 opens a dialog. Its print button writes a command whose first byte is 9 and starts
        // SettingCorrectActivity.
        m.findViewById(R.id.bt4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_print).performClick();
        Intent[] correct = new Intent[1];
        // skips a start of this screen that the menu's connect may still have queued
        waitFor(() -> (correct[0] = shadowOf(m).getNextStartedActivity()) != null
                && SettingCorrectActivity.class.getName().equals(correct[0].getComponent().getClassName()));
        assertEquals(SettingCorrectActivity.class.getName(), correct[0].getComponent().getClassName());
        assertEquals(9, ble.lastWritten()[0]);
        SettingCorrectActivity value = Robolectric.buildActivity(SettingCorrectActivity.class, correct[0]).setup().get();
        ((EditText) value.findViewById(R.id.et_value)).setText("-3");
        value.findViewById(R.id.bt_set).performClick();
        waitFor(value::isFinishing);
        assertEquals(97, ble.lastWritten()[5]);
        assertEquals("校准成功", ShadowToast.getTextOfLatestToast());

        // bt0 starts a guide for result with type 1. After an OK result and an idle looper, bt0's
        // text is expected to be a number from 530 to 549.
        m.findViewById(R.id.bt0).performClick();
        Intent guide = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(1, guide.getIntExtra("type", 0));
        shadowOf(m).receiveResult(guide, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Button) m.findViewById(R.id.bt0)).getText().toString().trim().matches("5[34][0-9]"));
    }

    @Test
    public void ipSettingsAreReadAndSavedOverBluetooth() throws Exception {
        SettingPrintEtherNetActivity ip = ipReadThenSaved().get();
        assertEquals("255.255.255.0", ((EditText) ip.findViewById(R.id.et_zw)).getText().toString());
        // The printer answers, and 6 seconds of looper time covers the 5 second wait, after which
        // the screen finishes with the success toast.
        ble.answer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(ip::isFinishing);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ipScreenLeftDuringTheWaitAfterSavingDoesNotCrash() throws Exception {
        // The screen is backed out of and destroyed while the 5 second wait is pending. Idling 6
        // seconds then runs whatever was delayed; the test passes if nothing throws.
        org.robolectric.android.controller.ActivityController<SettingPrintEtherNetActivity> c = ipReadThenSaved();
        c.get().findViewById(R.id.ib_back).performClick();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** The IP screen from the printer menu, once it has read the printer's address and sent a new one (0x35). */
    private org.robolectric.android.controller.ActivityController<SettingPrintEtherNetActivity> ipReadThenSaved() throws Exception {
        // A controller is returned rather than the activity, so a caller can drive pause, stop and
        // destroy itself.
        org.robolectric.android.controller.ActivityController<SettingPrintEtherNetActivity> c =
                Robolectric.buildActivity(SettingPrintEtherNetActivity.class, connectFromMenu(R.id.re_set_ip)).setup();
        EditText address = c.get().findViewById(R.id.et_ip);
        waitFor(() -> "127.0.0.1".equals(address.getText().toString()));
        address.setText("127.0.0.9");
        c.get().findViewById(R.id.ib_gou).performClick();
        waitFor(() -> ble.lastWritten()[0] == 0x35); // saved: the 5 s wait starts
        return c;
    }

    @Test
    public void replaceWizardsSendTheirStepsAndFinish() throws Exception {
        SettingMaintainActivity m = Robolectric.buildActivity(SettingMaintainActivity.class, connectFromMenu(R.id.re_set_maintain)).setup().get();
        m.findViewById(R.id.bt6).performClick();
        // bt6 starts SettingReplaceMHActivity without a result request, so getNextStartedActivity
        // returns it directly.
        SettingReplaceMHActivity wizard = Robolectric.buildActivity(SettingReplaceMHActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        wizard.findViewById(R.id.bt_start).performClick();
        waitFor(() -> wizard.findViewById(R.id.bt_ok) != null);
        // Start writes {7,0,0,0,1,0}. bt_ok then writes a command with byte 4 set to 2 and
        // finishes with a success toast.
        assertArrayEquals(new byte[]{7, 0, 0, 0, 1, 0}, ble.lastWritten());
        wizard.findViewById(R.id.bt_ok).performClick();
        waitFor(wizard::isFinishing);
        assertEquals(2, ble.lastWritten()[4]);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        m.findViewById(R.id.bt5).performClick();
        SettingReplacePTActivity head = Robolectric.buildActivity(SettingReplacePTActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        head.findViewById(R.id.bt_start).performClick();
        waitFor(() -> head.findViewById(R.id.bt_next) != null);
        // Pressing back mid-wizard returns to the start layout and writes {8,0,0,0,3,0}.
        head.onBackPressed();
        waitFor(() -> head.findViewById(R.id.bt_start) != null);
        assertArrayEquals(new byte[]{8, 0, 0, 0, 3, 0}, ble.lastWritten());
        head.findViewById(R.id.bt_start).performClick();
        // Steps 2 to 4 each need a tap on bt_next, and the idle after each lets the next layout
        // appear. bt_ok then writes {8,0,0,0,2,0}.
        for (int step = 2; step <= 4; step++) {
            waitFor(() -> head.findViewById(R.id.bt_next) != null);
            head.findViewById(R.id.bt_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        head.findViewById(R.id.bt_ok).performClick();
        waitFor(head::isFinishing);
        assertArrayEquals(new byte[]{8, 0, 0, 0, 2, 0}, ble.lastWritten());

        m.findViewById(R.id.bt6).performClick();
        SettingReplaceMHActivity unanswered = Robolectric.buildActivity(SettingReplaceMHActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        unanswered.findViewById(R.id.bt_start).performClick();
        waitFor(() -> unanswered.findViewById(R.id.bt_ok) != null);
        shadowOf(ble.gatt()).setWriteCharacteristicResult(257); // the printer takes no more writes
        // Toasts are cleared first, so a null latest toast shows that this OK tap produced none.
        ShadowToast.reset();
        unanswered.findViewById(R.id.bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unanswered.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
