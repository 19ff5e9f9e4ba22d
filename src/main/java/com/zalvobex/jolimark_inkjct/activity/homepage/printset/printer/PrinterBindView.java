package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface PrinterBindView extends BaseView2 {
	/**
	 * Values sent: -1 scan found no match, 0 connected, 2 connection error.
	 */
	void showConnectState(int i);// 蓝牙连接状态更新响应
	void showPrinterInfo(String printerName, String bindEmail,String bindMobile,int isRemote,int isAdmin);// 更新打印机基本信息
	void showUnbindResult(int result);// 远程标记更新结果
	void showResult(int i, int arg1, String arg2); // 请求结果
}
