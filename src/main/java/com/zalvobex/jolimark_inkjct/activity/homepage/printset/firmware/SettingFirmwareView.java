/*
 * Callbacks through which the presenter drives the firmware page, from device search and
 * connection results to version display and upgrade progress.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.firmware;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

public interface SettingFirmwareView extends BaseView2 {
    void showNewVersion(String str);

    void showUpgradeError();

    void openCodeActivity(SBInfo info);

    void onDeviceNotFound(int result);

    void onConnectResult(int result);

    void onUpgradeProgress(int percent);

    void onUpgradeDone();

    void showPrinterVersion(String version);
}
