package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface DeviceBindView extends BaseView2 {
    /**
     * type is the request (1 list, 2 unbind); result is the reply's status, or -1 after a request error.
     */
    void onBindResult(int type, int result);
}
