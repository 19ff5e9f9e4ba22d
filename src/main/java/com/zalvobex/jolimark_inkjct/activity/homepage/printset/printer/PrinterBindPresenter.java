/*
 * Backs the printer-binding screen in two ways. It sends requests through postRequest, each tagged
 * with an action number: 1 updates the remote flag, 2 loads basic info, 3 loads installed apps and
 * 4 removes the binding. Results come back in onResponse or onFailure under the same number.
 * attachView installs a PrinterInfoStore as model, which str2bean and the getSaved methods read
 * and write, so those depend on attachView running first. connectPrinter scans for a Bluetooth
 * device whose name, after its first two characters, equals the given code, and reports through
 * showConnectState: -1 for no match, 0 for connected and 2 for an error.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.FtpRepositoryImpl;
import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;
import com.zalvobex.jolimark_inkjct.bean.PrinterBasicInfo;

import app.bluetooth.BlueBase;
import app.bluetooth.BlueDataListener;
import app.bluetooth.BlueDeviceListener;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrinterBindPresenter extends
		BasePresenter<PrinterBindView, PrinterInfoView> implements
		BlueDataListener {

	/**
	 * Reset by each connectPrinter call and set on a match; onScanFinished reads it to decide
	 * whether to report -1.
	 */
	private boolean bluetoothFound = false;// 标记蓝牙是否搜索到目标设备
	private BlueBase bluetooth;
	/**
	 * getAppList returns this same instance, whose contents are replaced on each successful action
	 * 3.
	 */
	private List<HomePageInfo.AppInfo> appList = new ArrayList<HomePageInfo.AppInfo>();
	/**
	 * Holds the admin mobile from the latest basic-info reply, and stays null until one arrives.
	 */
	String adminMobile;

	public PrinterBindPresenter(Context c) {
		super(c);
		bluetooth = new BlueBase(c);
	}

	/**
	 * 异步handler消息处理
	 */
	@Override
	public void onResponse(int action, int status, String data) {
		if (getView() == null) {
			return;
		}

		// Only status 1 is handled here; other statuses produce no view update.
		if (status == 1) {
			switch (action) {
			case 1:
				// A successful remote-flag update is reported as 0, against 1 from onFailure.
				getView().showUnbindResult(0);
				break;

			case 2:
				str2bean(data);
				break;

			case 3:// 获取打印机APP信息
				// The list is cleared first so it holds only the latest reply.
				appList.clear();
				List<HomePageInfo.AppInfo> appInfos = YMApp.gson.fromJson(data,
						new TypeToken<List<HomePageInfo.AppInfo>>() {
						}.getType());
				appList.addAll(appInfos);
				// The apps are passed through appList, so the view receives an empty string as
				// data.
				getView().showResult(status, action, "");
				break;

			case 4:
				getView().showResult(status, action, data);
				break;
			}

		}
	}

	private void str2bean(String data) {
		PrinterBasicInfo ii = YMApp.gson.fromJson(data,
				PrinterBasicInfo.class);
		String bindEmail = ii.getBindEmail();
		adminMobile = ii.getAdminMobile();
		model.setName(ii.getPrinterName());// the rename screen starts from this saved name
		int isRemote = ii.getIsRemote();

		int isAdmin;
		// isAdmin is 0 when there is no admin mobile, 1 when it equals the saved mobilelog, and 2
		// otherwise. For example, admin "A" with saved "A" gives 1, and with nothing saved gives
		// 2.
		if (TextUtils.isEmpty(adminMobile)) {
			isAdmin = 0;// 电话为空则无需比较是否是管理员
		} else {
			isAdmin = 1;// 默认为管理员相同
			String mobilelog = getSavedMobile();// 当前的授权管理员信息
			if (TextUtils.isEmpty(mobilelog) || !mobilelog.equals(adminMobile)) {
				isAdmin = 2;// 管理员和记录的授权管理员不一致
			}
			// isAdmin is stored only when an admin mobile exists; otherwise the stored isadmin
			// keeps its earlier value.
			model.setIsAdmin(isAdmin);
		}

		getView().showPrinterInfo(ii.getPrinterName(), bindEmail,adminMobile,isRemote,isAdmin);
	}

	@Override
	public void onFailure(int action, String data) {
		if (getView() != null) {
			// Only the remote-flag request reports failure to the view; 1 means failure, while
			// success in onResponse sends 0.
			if (action == 1) {
				getView().showUnbindResult(1);
			}
		}
	}

	public void removeBind(String printCode) {
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		map.put("PrinterCode", printCode);
		// The result reaches the view through showResult with action 4 and the raw reply data.
		postRequest("/imc/printer/RemoveBind", map, 4);

	}

	public void loadPrinterInfo(String printCode) {
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		map.put("PrinterCode", printCode);
		// The reply is handled by str2bean under action 2.
		postRequest("/imc/device/GetPrinterBasicInfo", map, 2, false);
	}

	public String getSavedBindEmail() {
		return model.getBindEmail();
	}

	public String getSavedName() {
		return model.getName();
	}

	public String getSavedMobile() {
		return model.getMobileLog();
	}

	public void updateRemoteFlag(String printCode) {
		// Without a token no request is sent and the view gets no result.
		if (TextUtils.isEmpty(getToken())) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>(1);
		map.put("PrinterCode", printCode);
		// The outcome reaches showUnbindResult as 0 on success or 1 on failure.
		postRequest("/imc/device/updatePrinterIsRemote", map, 1);
	}

	// 蓝牙 -----------------------------------------

	@Override
	public void attachView(PrinterBindView view) {
		super.attachView(view);
		model = new PrinterInfoStore();
	}

	@Override
	public void onStop() {
		// The scan is stopped and pending work cancelled before the base class stops.
		bluetooth.stopScan(true);
		bluetooth.cancelPending();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bluetooth = null;
	}

	public boolean isBluetoothReady() {
		return bluetooth.isBleSupported() && bluetooth.isAdapterEnabled();
	}

	public boolean isConnected() {
		return bluetooth.isConnected();
	}

	public void stopBluetooth() {
		bluetooth.releaseAll();
	}

	public void enableBluetooth() {
		bluetooth.enable();
	}

	public String getAdminMobile() {
		return adminMobile;
	}

	public List<HomePageInfo.AppInfo> getAppList() {
		return appList;
	}

	/**
	 * 处理SN号修改标记
	 * 
	 * @param sn
	 *            当前被选择SN号
	 */
	public void handleSnChange(String sn) {
		// If sn equals the stored device's serial number, the connection mode is set to 0.
		// Otherwise, if it equals the saved ZS code, that code is cleared by saving null.
		if(sn.equals(new DeviceDataModel().loadDeviceInfo().getSn())){
			setConnectionMode(0);
		}else {
			FtpRepositoryImpl upm = new FtpRepositoryImpl();
			String sn_zs = upm.getZsCode();
			if(sn.equals(sn_zs)){
				upm.saveZsCode(null);
			}
		}


	}

	/**
	 * 查询当前打印机已安装APP信息
	 * 
	 * @param printCode
	 */
	public void loadPrintApps(String printCode) {
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		map.put("PrinterCode", printCode);
		postRequest("/imc/printer/GetPrintApp", map, 3);
	}

	/**
	 * 扫描、连接当前指定打印机
	 * 
	 * @param send_code
	 */
	public void connectPrinter(final String send_code) {
		// Without this reset, a match from an earlier search would stop onScanFinished from
		// reporting -1.
		bluetoothFound = false;// 重置查找标记
		// Registering this presenter routes onConnected and onError here.
		bluetooth.setDataListener(this);
		bluetooth.setDeviceListener(new BlueDeviceListener() {
			@Override
			public void onDeviceFound(BluetoothDevice device) {
				if (getView() == null) return;
				String discoveredName = device.getName();
				// 截取剩下的后缀SN部分，通过SN匹配设备
				String sn = discoveredName.substring(2,
						discoveredName.length());
				if (sn.equals(send_code)) {// 只对截取代码进行比较
					SystemUtils.logDebug("find ok: " + sn);
					bluetoothFound = true;
					// Scanning stops on a match, so if onScanFinished then runs it sees
					// bluetoothFound set and stays silent.
					bluetooth.stopScan(true);
					getView().showLoading("正在连接设备...");
					getView().showLoading();
					bluetooth.connectDevice(device.getAddress());
				}
			}

			@Override
			public void onScanFinished() {
				SystemUtils.logDebug("find stop: " + bluetoothFound);
				if (!bluetoothFound && getView() != null) {

					getView().showConnectState(-1);
					getView().dismissLoading();
				}
			}
		});

		getView().showLoading("正在搜索设备...");
		getView().showLoading();
		// Matches arrive through the device listener set above; onScanFinished reports -1 if none
		// matched.
		bluetooth.startScanFor(10000);
	}

	@Override
	public void onConnected() {
		if (getView() == null)
			return;
		// 0 tells the view the connection succeeded, and the loading indicator is closed.
		getView().showConnectState(0);
		getView().dismissLoading();
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onError() {
		if (getView() == null)
			return;
		getView().showConnectState(2);// 连接错误
		getView().dismissLoading();
	}

	@Override
	public void onDataReceived(int cmd, int status, byte[] data) {

	}

	@Override
	public void onProgress(int action, int status) {
	}

}
