/*
 * View contract for the user info presenter; adds nothing to BaseView2.
 */
package com.zalvobex.jolimark_inkjct.activity.js.user;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface UserInfoView extends BaseView2{
}
