/*
 * Screen for the password check, told through onVerifyResult whether the printer accepted the
 * password.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface PasswordView extends BaseView2 {

    void onVerifyResult(boolean success);
}
