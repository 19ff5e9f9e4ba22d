/*
 * Tests the firmware screen and the security-code screen against the SettingsHosts LAN printer,
 * which records each JSON command it receives in hosts.printer.commands. The firmware test follows
 * three steps: reading the version, checking it with the cloud, and sending the upgrade. The code
 * test follows the code reaching the printer and a hashed copy being kept in the device database.
 * Assertions wait on UI text or on a recorded command, because the traffic is not on the test
 * thread.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.firmware;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingsHosts;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintPwdActivity;
import com.zalvobex.jolimark_inkjct.view.PayPwdEditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.DeviceDbHelper;
import app.util.SystemUtils;

/** The jobs that find the printer on the LAN and talk TCP to it: the firmware version and upgrade, the security code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFirmwareLanTest {
    @Rule
    public final SettingsHosts hosts = new SettingsHosts();

    /**
     * Returns the first recorded command whose cmd equals the given number, or null. It iterates
     * under the list's own lock, so appends made while a test is waiting don't break the loop.
     */
    private JSONObject sent(int cmd) {
        synchronized (hosts.printer.commands) {
            for (JSONObject c : hosts.printer.commands) if (c.optInt("cmd") == cmd) return c;
        }
        return null;
    }

    @Test
    public void firmwareVersionCheckAndUpgrade() throws Exception {
        SettingFirmwareActivity screen = Robolectric.buildActivity(SettingFirmwareActivity.class, SettingsHosts.open(SettingFirmwareActivity.class)).setup().get();
        TextView about = screen.findViewById(R.id.tv_about_ver);
        // The version read from the printer is shown with a V prefix, and the loading dialog is
        // gone by then.
        waitFor(() -> "当前打印机版本:V1.0.0".equals(about.getText().toString()));
        assertFalse(screen.loadingDialog.isShowing());

        screen.findViewById(R.id.setting_firmware).performClick();
        TextView current = screen.findViewById(R.id.tv_cur_ver);
        waitFor(() -> "新版本:V2.0.0".equals(current.getText().toString()));
        // The Ver sent to CheckDeviceVersion is the printer's version without the V.
        assertEquals("1.0.0", hosts.cloud.last("/imc/sys/CheckDeviceVersion").params.get("Ver"));

        // Confirming the latest dialog starts the upgrade. The 1111 command's data.url is the
        // cloud's url() followed by /ftp/firmware.bin.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        TextView state = screen.findViewById(R.id.tv_update_state);
        waitFor(() -> "升级完成，即将重启...".equals(state.getText().toString()));
        assertEquals(hosts.cloud.url() + "/ftp/firmware.bin", sent(1111).getJSONObject("data").getString("url"));
    }

    @Test
    public void securityCodeIsSetAndKeptAsHandshake() throws Exception {
        SettingPrintPwdActivity screen = Robolectric.buildActivity(SettingPrintPwdActivity.class, SettingsHosts.open(SettingPrintPwdActivity.class)).setup().get();
        // Typing waits until the screen has sent command 1107 to the printer.
        waitFor(() -> sent(1107) != null);
        ((android.widget.EditText) ((PayPwdEditText) screen.findViewById(R.id.payPwdEditText)).getChildAt(1)).setText("1234");
        screen.findViewById(R.id.ib_gou).performClick();
        waitFor(screen::isFinishing);
        assertEquals("安全口令设置成功", ShadowToast.getTextOfLatestToast());
        // The printer receives the plain code, while the device database keeps
        // SystemUtils.hashUtf8ToHex of it under the SN.
        assertEquals("1234", hosts.printer.code);
        assertEquals(SystemUtils.hashUtf8ToHex("1234"),
                DeviceDbHelper.getInstance(RuntimeEnvironment.getApplication()).findDevice(SettingsHosts.SN).code);
    }
}
