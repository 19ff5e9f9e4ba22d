/*
 * Declares what the device list screen must show: loading and connecting indicators, the no-device
 * and connection-failed states, the list, a single device or its details, and plain messages.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

public interface DeviceListView extends BaseView2 {
    void showLoading();

    void hideLoading();

    void showNoDevice();

    void showConnectFailed();

    void showDeviceList();

    void showDevice(SBInfo device);

    void showDeviceDetail(SBInfo deviceInfo);

    void showMessage(String message);

    void showConnecting();

    void hideConnecting();


}
