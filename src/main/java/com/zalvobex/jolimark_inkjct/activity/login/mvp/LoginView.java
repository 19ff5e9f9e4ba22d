package com.zalvobex.jolimark_inkjct.activity.login.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

/**
 * What LoginPresenter reports to the login, bind, reset-password and admin-phone screens.
 */
public interface LoginView extends BaseView2 {
    /** 1: the account needs a password set; 2: a WeChat account needs a phone bound; else continue. */
    void onLoginResult(int type, UserInfo userInfo);

    /** 1: done (logged in, bound, password set); -1: WeChat login failed; other: refused. */
    void onLoginStatus(int code);

    /** The code was checked: the countdown can stop. */
    void onCheckPassed();

    /** The SMS code was sent. */
    void onCodeSent();
}
