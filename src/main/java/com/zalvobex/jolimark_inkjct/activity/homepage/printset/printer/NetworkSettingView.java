/*
 * Callbacks NetworkSettingPresenter uses to push the network mode and addresses, Bluetooth status
 * flags, numeric error codes and save confirmation.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface NetworkSettingView extends BaseView2 {

	void showNetworkInfo(int mode, String ipString, String maskString,
			String dnsString, String gatewayString);

	void showNetworkStatus(int bleFlag, int localIP, int wifiMode);

	void showError(int tcpid);

	void onSettingsSaved();

}
