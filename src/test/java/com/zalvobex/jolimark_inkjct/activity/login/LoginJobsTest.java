package com.zalvobex.jolimark_inkjct.activity.login;

import android.app.Activity;


import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import stubs.WeChatStandIn;

import static com.zalvobex.jolimark_inkjct.activity.file.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login jobs through LoginActivity as the Me tab opens it, on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginTestBase {

    @Test
    public void smsCodeLoginStoresUserAndReturnsOk() throws Exception {
        LoginActivity login = openLogin().get();
        smsCode(login, PHONE);
        // The ck_choose box is ticked before each press of the login button in this file.
        view(login, R.id.ck_choose).performClick();
        view(login, R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // On success the app stores the phone, the cloud's user id as text, an access token the
        // cloud issued, and a need_refresh flag set to true.
        assertEquals(PHONE, prefs.getString("mobilelog", ""));
        assertEquals(cloud.users.get(PHONE).getInt("UserId") + "", prefs.getString("userid", ""));
        assertTrue(cloud.tokens.contains(prefs.getString("AccessToken", "")));
        assertTrue(prefs.getBoolean("need_refresh", false));
    }

    @Test
    public void passwordLoginAndWrongPasswordRefused() throws Exception {
        cloud.users.put(PHONE, new JSONObject().put("Mobile", PHONE).put("NickName", "Li").put("Password", "abc12345"));
        LoginActivity login = openLogin().get();
        view(login, R.id.tv_pwd_login).performClick();
        type(login, R.id.et_phone, PHONE);
        // A wrong password comes first: the toast reports a wrong account or password and the page
        // stays open. The right password on the same page then finishes it.
        type(login, R.id.et_pwd, "abc12399");
        view(login, R.id.ck_choose).performClick();
        view(login, R.id.bt_login).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "abc12345");
        view(login, R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The nickname comes from the cloud's user record.
        assertEquals("Li", prefs.getString("nickname", ""));
    }

    /** WeChat answers through WXEntryActivity; the login page resumes and goes on with the code. */
    void weChatAnswers(ActivityController<LoginActivity> c, String openId) throws Exception {
        view(c.get(), R.id.tv_wx_login).performClick();
        // Pause, WXEntryActivity and resume run in this order, the same order as a trip out to
        // WeChat and back.
        c.pause();
        Robolectric.buildActivity(WXEntryActivity.class, WeChatStandIn.authorised(c.get(), "wxLogin", openId)).setup();
        c.resume();
        // Done once the cloud has received a /imc/sys/Login request.
        waitFor(() -> cloud.last("/imc/sys/Login") != null);
    }

    @Test
    public void weChatNewUserBindsPhoneThenSetsPassword() throws Exception {
        ActivityController<LoginActivity> c = openLogin();
        weChatAnswers(c, "oWx1");
        // An unknown openId leads to LoginFragment to bind a phone, and nothing is kept under
        // wx_code.
        waitFor(() -> shown(c.get()) instanceof LoginFragment);
        assertNull(prefs.getString("wx_code", null));
        smsCode(c.get(), PHONE);
        view(c.get(), R.id.ck_choose).performClick();
        view(c.get(), R.id.bt_login).performClick();
        waitFor(c.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        // The SMS login binds the WeChat openId to this phone's cloud user.
        assertEquals("oWx1", cloud.users.get(PHONE).getString("OpenId"));

        // The bound account has no password yet: the next WeChat login opens the set-password page.
        prefs.edit().remove("mobilelog").commit();
        ActivityController<LoginActivity> again = openLogin();
        weChatAnswers(again, "oWx1");
        waitFor(() -> shown(again.get()) instanceof SetNewPwdFragment);
        type(again.get(), R.id.et_pwd, "new12345");
        type(again.get(), R.id.et_pwd_confirm, "new12345");
        view(again.get(), R.id.bt_submit).performClick();
        waitFor(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new password lands in the cloud record, and the page moves on to LoginFragment2.
        assertEquals("new12345", cloud.users.get(PHONE).getString("Password"));
        assertTrue(shown(again.get()) instanceof LoginFragment2);
    }

    @Test
    public void resetPasswordInThreeSteps() throws Exception {
        cloud.users.put(PHONE, new JSONObject().put("Mobile", PHONE).put("Password", "old12345"));
        LoginActivity login = openLogin().get();
        view(login, R.id.tv_pwd_login).performClick();
        view(login, R.id.tv_forget_pwd).performClick();
        // Tapping forgot-password on the password page opens ResetPwdPhoneFragment.
        assertTrue(shown(login) instanceof ResetPwdPhoneFragment);
        type(login, R.id.et_phone, PHONE);
        view(login, R.id.bt_submit).performClick();
        waitFor(() -> shown(login) instanceof VerifyCodeFragment);
        // The code request for a reset is sent with Type "1".
        assertEquals("1", cloud.last("/imc/sys/GetVerifyCode").params.get("Type"));
        type(login, R.id.et_code, cloud.smsCodes.get(PHONE));
        view(login, R.id.bt_submit).performClick();
        waitFor(() -> shown(login) instanceof SetNewPwdFragment);
        type(login, R.id.et_pwd, "new12345");
        type(login, R.id.et_pwd_confirm, "new12345");
        view(login, R.id.bt_submit).performClick();
        waitFor(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new12345", cloud.users.get(PHONE).getString("Password"));
        // After the reset, the back stack holds no entries.
        assertEquals(0, login.getSupportFragmentManager().getBackStackEntryCount());
    }
}
