/*
 * Callbacks through which Wi-Fi setup progress reaches ConfigWifiActivity: Bluetooth status, send
 * results, connect steps and device replies.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface ConfigWifiView extends BaseView2 {

    void onBleStatus(int status);

    void onBleResult(int result);

    void onConnectStep(int step);

    void onDeviceReset(int result);
}
