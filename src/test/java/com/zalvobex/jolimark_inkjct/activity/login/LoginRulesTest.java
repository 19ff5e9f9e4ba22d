package com.zalvobex.jolimark_inkjct.activity.login;

import com.zalvobex.jolimark_inkjct.R;

import com.zalvobex.jolimark_inkjct.bean.UserInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** What the login screens refuse before sending, and what the cloud refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends LoginTestBase {

    @Test
    public void badPhoneGetsNoCode() {
        LoginActivity login = openLogin().get();
        type(login, R.id.et_phone, "12345678901");
        view(login, R.id.bt_get_captcha).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.last("/imc/sys/GetVerifyCode"));
    }

    @Test
    public void shortCodeLeavesLoginOff() {
        LoginActivity login = openLogin().get();
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_code, "123");
        assertFalse(view(login, R.id.bt_login).isEnabled());
    }

    @Test
    public void agreementMustBeTicked() {
        LoginActivity login = openLogin().get();
        type(login, R.id.et_phone, PHONE);
        // The agreement box ck_choose is left unticked here, unlike in the other login cases.
        type(login, R.id.et_code, "1234");
        view(login, R.id.bt_login).performClick();
        assertEquals("请先同意并遵守示例科技《用户协议》", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.last("/imc/sys/Login"));
    }

    @Test
    public void weakPasswordNotSent() {
        LoginActivity login = openLogin().get();
        view(login, R.id.tv_pwd_login).performClick();
        type(login, R.id.et_phone, PHONE);
        // Eight letters and no digits; the app refuses this password before any Login request goes
        // out.
        type(login, R.id.et_pwd, "abcdefgh");
        view(login, R.id.ck_choose).performClick();
        view(login, R.id.bt_login).performClick();
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.last("/imc/sys/Login"));
    }

    @Test
    public void wrongSmsCodeRefused() throws Exception {
        LoginActivity login = openLogin().get();
        smsCode(login, PHONE);
        type(login, R.id.et_code, "0000".equals(cloud.smsCodes.get(PHONE)) ? "1111" : "0000");
        view(login, R.id.ck_choose).performClick();
        view(login, R.id.bt_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the login screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void newPasswordsMustMatch() {
        UserInfo user = new UserInfo();
        user.setMobile(PHONE);
        LoginActivity login = openLogin().get();
        // Shows the set-new-password step directly, with a user that holds only the mobile number.
        login.replaceWithAnimation(SetNewPwdFragment.newInstance(user));
        type(login, R.id.et_pwd, "new12345");
        type(login, R.id.et_pwd_confirm, "new12346");
        view(login, R.id.bt_submit).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.last("/imc/sys/ResetPwd"));
    }
}
