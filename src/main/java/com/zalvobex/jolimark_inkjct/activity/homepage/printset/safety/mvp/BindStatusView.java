/*
 * Callbacks for a successful request reply and for a reported device reset.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface BindStatusView extends BaseView2 {
    void onEmailBound();

    void onDeviceReset();
}
