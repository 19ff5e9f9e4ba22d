/*
 * Checks the messages settings screens show when input is rejected before anything is sent: IP
 * settings, the calibration value, the security code, and phone or email accounts. Each test opens
 * a screen for the bound printer's SN through SettingsHosts, fills fields, taps the confirm
 * button, and compares the latest toast. The rule starts the cloud and printer hosts before each
 * test and stops them after it.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingCorrectActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintEmailActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintPwdActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintUserAddActivity;
import com.zalvobex.jolimark_inkjct.view.PayPwdEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The input checks the settings screens make before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInputRulesTest {
    /**
     * Runs SettingsHosts' before and after around each test, so every test sees one logged-in
     * admin and one bound printer.
     */
    @Rule
    public final SettingsHosts hosts = new SettingsHosts();

    /**
     * Adds the screen's type extra to the SN intent and drives the activity to resumed.
     */
    private static <T extends Activity> T open(Class<T> screen, int type) {
        return Robolectric.buildActivity(screen, SettingsHosts.open(screen).putExtra("type", type)).setup().get();
    }

    /**
     * Arguments alternate field id and text; an odd count throws. The result is the latest toast,
     * which is an earlier one if this click showed none.
     */
    private static String submit(Activity a, int button, Object... fieldsAndTexts) {
        for (int i = 0; i < fieldsAndTexts.length; i += 2)
            ((EditText) a.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        a.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void ipFieldsAreCheckedInOrder() {
        SettingPrintEtherNetActivity ip = open(SettingPrintEtherNetActivity.class, 1);
        // Values stay in the fields between calls, so each later call fixes the last rejected
        // field and fills the next; 300 is out of range for an IP part.
        assertEquals("IP地址不正确", submit(ip, R.id.ib_gou, R.id.et_ip, "10.0.0.300"));
        assertEquals("请输入网关地址", submit(ip, R.id.ib_gou, R.id.et_ip, "10.0.0.30", R.id.et_wg, ""));
        // "255.255" has only two parts, so the subnet mask is rejected.
        assertEquals("子网掩码不正确", submit(ip, R.id.ib_gou, R.id.et_wg, "10.0.0.1", R.id.et_zw, "255.255"));
        assertEquals("请输入首选DNS服务器", submit(ip, R.id.ib_gou, R.id.et_zw, "255.255.255.0", R.id.et_dns, ""));
    }

    @Test
    public void calibrationTakesWholeNumbersFromMinusTenToTen() {
        SettingCorrectActivity correct = open(SettingCorrectActivity.class, 1);
        assertEquals("请输入校准值", submit(correct, R.id.bt_set, R.id.et_value, ""));
        assertEquals("取值范围为[-10到10]之间的整数", submit(correct, R.id.bt_set, R.id.et_value, "11"));
        // 11 is out of range and 1.5 is not whole; both get the same message.
        assertEquals("取值范围为[-10到10]之间的整数", submit(correct, R.id.bt_set, R.id.et_value, "1.5"));
        // A rejected value leaves the screen open.
        assertFalse(correct.isFinishing());
    }

    @Test
    public void securityCodeNeedsFourDigits() {
        SettingPrintPwdActivity pwd = open(SettingPrintPwdActivity.class, 0);
        ((EditText) ((PayPwdEditText) pwd.findViewById(R.id.payPwdEditText)).getChildAt(1)).setText("12");
        pwd.findViewById(R.id.ib_gou).performClick();
        assertEquals("请输入正确格式的口令", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountsMustBePhoneOrEmail() {
        SettingPrintUserAddActivity add = open(SettingPrintUserAddActivity.class, 0);
        // "12345" is neither a phone number nor an email; once the email is valid, the empty note
        // is rejected next.
        assertEquals("手机号或者邮箱不正确", submit(add, R.id.ib_gou, R.id.et_phone, "12345", R.id.et_note, "x"));
        assertEquals("备注不能为空，请添加备注", submit(add, R.id.ib_gou, R.id.et_phone, "a@b.example", R.id.et_note, ""));
        SettingPrintEmailActivity mail = open(SettingPrintEmailActivity.class, 0);
        // An address of only spaces counts as empty.
        assertEquals("邮箱名不能为空", submit(mail, R.id.ib_gou, R.id.et_address, "  "));
        SettingPrintPhoneActivity phone = open(SettingPrintPhoneActivity.class, 0);
        assertEquals("请输入正确的手机号码", submit(phone, R.id.ib_gou, R.id.et_phone, "1380000"));
        // Seven digits are rejected as a phone number; with a valid number, the two-digit code is
        // rejected.
        assertEquals("请输入正确的验证码", submit(phone, R.id.ib_gou, R.id.et_phone, SettingsHosts.MOBILE, R.id.et_code, "12"));
    }
}
