package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface DeviceBindView extends BaseView2 {
    /**
     * ret is the action of the reply, or -1 after a request error.
     */
    void onBindResult(int status, int ret);
}
