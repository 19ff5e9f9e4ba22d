/*
 * Tests ChooseDevicesActivity and CodeActivity on PrinterTestBase, whose printer, cloudPrinter and
 * tapPrinter supply a LAN printer found by UDP and printers listed by the cloud. Choosing a
 * printer ends the chooser with RESULT_OK and an SBInfo under "data", and sets connect_mode in
 * SharedPrefs. For a printer with auth set, tapping opens CodeActivity. The chooser's result is
 * checked after CodeActivity's result has been handed back to it.
 */
package com.zalvobex.jolimark_inkjct.activity.init;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceDbHelper;
import app.util.SharedPrefs;
import app.util.SystemUtils;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a printer (ChooseDevicesActivity, as the print screens start it for result) and its password. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePrinterTest extends PrinterTestBase {

    @Test
    public void lanPrinterFoundByDiscoveryAnswersStatusAndIsChosen() throws Exception {
        // A second printer is added through the cloud, so the chooser's list is expected to reach
        // two.
        cloudPrinter("SN0002", 1, 1);
        ChooseDevicesActivity chooser = Robolectric.buildActivity(ChooseDevicesActivity.class).setup().get();
        waitFor(() -> chooser.getPresenter().getPrinters().size() == 2); // SN0001 by UDP, SN0002 from the cloud
        tapPrinter(chooser, "SN0001");
        waitFor(chooser::isFinishing);
        // The first command the LAN printer receives from the chooser is 1107.
        assertEquals(1107, printer.commands.get(0).getInt("cmd"));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        SBInfo chosen = shadowOf(chooser).getResultIntent().getParcelableExtra("data");
        assertEquals("P-STANDIN", chosen.getName());
        assertEquals("SN0001", chosen.getSn());
        assertEquals(1, SharedPrefs.getInstance().getInt("connect_mode", 0)); // printed on over the LAN
    }

    @Test
    public void printerWithPasswordIsBoundOnlyWithTheRightOne() throws Exception {
        // auth 1 makes the tap open CodeActivity, and token is compared as hashUtf8ToHex("1234").
        printer.auth = 1;
        printer.token = SystemUtils.hashUtf8ToHex("1234");
        ChooseDevicesActivity chooser = Robolectric.buildActivity(ChooseDevicesActivity.class).setup().get();
        tapPrinter(chooser, "SN0001");
        Intent ask = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), ask.getComponent().getClassName());
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, ask).setup().get();
        EditText pwd = code.findViewById(R.id.et_pwd);
        pwd.setText("0000");
        code.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> pwd.getText().length() == 0); // refused (status 2): asked again
        pwd.setText("1234");
        code.findViewById(R.id.bt_ok).performClick();
        waitFor(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        DevInfo bound = DeviceDbHelper.getInstance(RuntimeEnvironment.getApplication()).findDevice("SN0001");
        // The device database keeps the printer's token, which is the hash, not the typed "1234".
        assertEquals(printer.token, bound.code);
        // Handing CodeActivity's OK back to the chooser makes it finish with the chosen SN.
        shadowOf(chooser).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("SN0001", ((SBInfo) shadowOf(chooser).getResultIntent().getParcelableExtra("data")).getSn());
    }

    @Test
    public void offlineCloudPrinterIsFlaggedAndLeftForCloudPrinting() throws Exception {
        // With the LAN printer stopped, the cloud entry SN0003 is the one tapped. The test expects
        // the offline toast, connect_mode 2 and a result intent that is still set.
        printer.stop();
        cloudPrinter("SN0003", 0, 0);
        ChooseDevicesActivity chooser = Robolectric.buildActivity(ChooseDevicesActivity.class).setup().get();
        tapPrinter(chooser, "SN0003");
        assertEquals("打印机已离线，请选择其它打印机", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SharedPrefs.getInstance().getInt("connect_mode", 0));
        assertNotNull(shadowOf(chooser).getResultIntent());
    }
}
