/*
 * Declares what the Wi-Fi setup screen shows: the Wi-Fi SSID, a result string, the link state and
 * three device flags from the printer.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface WifiConfigView extends BaseView2 {

    void showWifiSsid(String wifiSsid);

    void showResult(String ip);


    void setLinkState(int state);

    void showDeviceParams(int flagA, int flagB, int flagC);
}
