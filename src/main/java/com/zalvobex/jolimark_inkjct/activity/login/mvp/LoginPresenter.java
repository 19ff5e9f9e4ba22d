/*
 * Builds the account requests as maps of form fields and posts them through BasePresenter, each
 * tagged with a request code; onResponse then sorts the reply by that code into LoginView
 * callbacks. Login, WeChat login and WeChat binding share one outcome. The returned user must bind
 * a phone or set a password; otherwise it is stored in SharedPrefs and reported done. Failures are
 * shown as toasts, and only the WeChat login also reports -1 so its screen can recover.
 */
package com.zalvobex.jolimark_inkjct.activity.login.mvp;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

import java.util.HashMap;

import app.util.SharedPrefs;
import app.util.SystemUtils;

/**
 * The account requests of the login, WeChat-bind, reset-password and printer-admin screens, and
 * the stored user (phone "mobilelog", token "AccessToken", "nickname", "headurl", "userid") they leave.
 * Verify-code types: 0 login, 1 reset password, 2 bind a phone (WeChat account, printer admin).
 * Login types: 1 SMS code, 2 password, 3 WeChat code.
 */
public class LoginPresenter extends BasePresenter<LoginView, Object> {
    /**
     * Request codes, not server values: they tell onResponse and onFailure which request a reply
     * belongs to.
     */
    private static final int CODE_VERIFY = 1, CODE_LOGIN = 2, CODE_WX_LOGIN = 3, CODE_BIND_WX = 4,
            CODE_START_RESET = 5, CODE_RESET = 6, CODE_BIND_ADMIN = 7;

    public LoginPresenter(Activity activity) {
        super(activity);
    }

    public void sendVerifyCode(String phone) {
        sendVerifyCodeOfType(phone, 0);
    }

    public void sendVerifyCodeOfType(String phone, int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", phone);
        map.put("Type", type);
        postRequest(MyConstants.URLConstant.VerifyCode, map, CODE_VERIFY, true);
    }

    /** type 1: codeOrPwd is the SMS code; type 2: the password. */
    public void loginByType(String phone, int type, String codeOrPwd) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", phone);
        map.put("LoginType", type);
        // Only type 2 sends the secret as Password; any other type sends it as Code, e.g. type 1
        // with 123456 posts Mobile, LoginType 1 and Code 123456.
        map.put(type == 2 ? "Password" : "Code", codeOrPwd);
        postRequest(MyConstants.URLConstant.login, map, CODE_LOGIN, true);
    }

    public void bindWxMobile(String phone, String code, String openId, String headImgUrl, String nickName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", phone);
        map.put("Code", code);
        map.put("OpenId", openId);
        map.put("HeadImgurl", headImgUrl);
        map.put("NickName", nickName);
        postRequest(MyConstants.URLConstant.BindWxMobile, map, CODE_BIND_WX, true);
    }

    public void startResetPassword(String mobile, String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", mobile);
        map.put("Code", code);
        postRequest(MyConstants.URLConstant.StartResetPwd, map, CODE_START_RESET, true);
    }

    public void resetPassword(String mobile, String pwd, String accessToken) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", mobile);
        map.put("Password", pwd);
        map.put("AccessToken", accessToken);
        postRequest(MyConstants.URLConstant.ResetPwd, map, CODE_RESET, true);
    }

    public void bindAdminMobile(String phone, String code, String sn) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Mobile", phone);
        map.put("Code", code);
        map.put("PrinterCode", sn);
        postRequest(MyConstants.URLConstant.bindAdminMobile, map, CODE_BIND_ADMIN, true);
    }

    /** The signed-in user's phone: the admin being changed is the one signed in. */
    public String getManagerPhone() {
        return SharedPrefs.getInstance().getString(MyConstants.MOBILELOG);
    }

    /** The code WeChat handed back to wxapi.WXEntryActivity, or null. */
    public String getWxCode() {
        return SharedPrefs.getInstance().getString(MyConstants.WX_CODE);
    }

    public void clearWxCode() {
        SharedPrefs.getInstance().remove(MyConstants.WX_CODE);
    }

    /** The cloud trades the WeChat code for the account (its token, or the WeChat profile to bind). */
    public void requestWxAccessToken(String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LoginType", 3);
        map.put("Code", code);
        // Same login address as loginByType, but a separate request code so a WeChat failure can
        // be told apart and reported as -1.
        postRequest(MyConstants.URLConstant.login, map, CODE_WX_LOGIN, true);
    }

    @Override
    public void onResponse(int code, int status, String data) {
        // The base handling runs first, even when the view has gone and the rest is skipped.
        super.onResponse(code, status, data);
        LoginView view = getView();
        if (view == null) {
            return;
        }
        // Any status but 1 is a refusal whose data is the message to show.
        if (status != 1) {
            SystemUtils.showToast(getContext(), data);
            if (code == CODE_WX_LOGIN) {
                view.onLoginStatus(-1);
            }
            return;
        }
        switch (code) {
            case CODE_VERIFY:
                view.onCodeSent();
                break;
            case CODE_LOGIN:
            case CODE_WX_LOGIN:
            case CODE_BIND_WX:
                UserInfo user = YMApp.gson.fromJson(data, UserInfo.class);
                view.onCheckPassed();
                // Order matters: a missing phone is checked first, so such a user is neither asked
                // for a password nor stored. Only a user with a phone and a check other than "1"
                // is saved.
                if (TextUtils.isEmpty(user.getMobile())) {
                    view.onLoginResult(2, user);
                } else if ("1".equals(user.getCheck())) {
                    view.onLoginResult(1, user);
                } else {
                    saveUser(user);
                    view.onLoginStatus(1);
                }
                break;
            case CODE_START_RESET:
                view.onCheckPassed();
                // The reset code was accepted: the parsed reply goes to the view with result 0,
                // which its screen takes as leave to continue.
                view.onLoginResult(0, YMApp.gson.fromJson(data, UserInfo.class));
                break;
            // Reset and admin binding, and any other code, just report done.
            default:
                view.onLoginStatus(1);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        SystemUtils.showToast(getContext(), "网络异常，请稍后再试");
        // The network toast shows for every request; only WeChat login also tells the view, and
        // only while it is still attached.
        if (code == CODE_WX_LOGIN && getView() != null) {
            getView().onLoginStatus(-1);
        }
    }

    private void saveUser(UserInfo user) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString(MyConstants.MOBILELOG, user.getMobile());
        prefs.putString(MyConstants.ACCESSTOKEN, user.getAccessToken());
        // The nickname falls back to the phone when the account has none; the user id is stored as
        // text.
        prefs.putString("nickname", TextUtils.isEmpty(user.getNickName()) ? user.getMobile() : user.getNickName());
        prefs.putString(MyConstants.IMGURL, user.getHeadImgurl());
        prefs.putString("userid", String.valueOf(user.getUserId()));
    }
}
