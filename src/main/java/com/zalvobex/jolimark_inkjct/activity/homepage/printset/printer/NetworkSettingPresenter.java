/*
 * Drives the printer network-settings screen over two channels: Bluetooth through a BlueBase, and
 * TCP through the inherited sendTcpCommand and closeTcp. TCP replies come back in onTcpData, where
 * command 9112 carries the IP mode and addresses to the view, and command 9103 reports a completed
 * save and then closes TCP. For Bluetooth, connectBluetooth registers this presenter as listener
 * before any traffic, and replies come back in onDataReceived and onProgress. sendNetworkSettings
 * stores its type in the mode field, which onProgress later reads to pick the save command. Each
 * branch that touches the view first checks that a view is attached.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.bluetooth.BlueBase;
import app.bluetooth.BlueData;
import app.bluetooth.BlueDataListener;
import app.bluetooth.CommandFactory;
import app.util.JsonCommands;

/**
 * 
 * (打印机)网络设置Presenter实现类
 * 
 * 负责处理打印机网络查询和按照不同模式设置网络信息
 * 
 * 支持蓝牙连接和TCP连接设置方式
 * 
 *
 */
public class NetworkSettingPresenter extends
		BasePresenter<NetworkSettingView, Object> implements BlueDataListener {

	private BlueBase bluetooth;
	/**
	 * Written only by sendNetworkSettings; onProgress at step 1 sends command 0x35 when it is 1,
	 * else 0x37.
	 */
	private int mode=0;// 当前工作模式：STA模式/热点模式

	public NetworkSettingPresenter(Context c) {
		super(c);
		bluetooth = new BlueBase(c);
		// 设置当前TCP连接优先级
		tcpPriority=3;
	}

	@Override
	protected void onTcpData(TcpDataInfo info) {
		// Base handling runs before the view check, so it still happens after the view is
		// detached.
		super.onTcpData(info);
		if (getView() == null) {
			return;
		}

		// Replies with a non-zero status are dropped here, and no error reaches the view.
		if (info.status == 0) {

			switch (info.cmd) {

			case 9103:
				getView().onSettingsSaved();
				// The view hears of the save before the TCP connection is closed.
				closeTcp();
				break;



			case 9112:
				// Any exception while reading the reply fields, for example when data is null, is
				// printed and swallowed, so the view gets no update.
				try {
					TcpDataInfo.TcpDeailInfo dd = info.data;
					// This local mode shadows the field; TCP replies never change the Bluetooth
					// save mode.
					int mode = dd.ipmode;
					String ip = dd.ip;
					String netmask = dd.mask;
					String gateway = dd.gw;
					String dns = dd.dns;

					// The order is mode, ip, mask, dns, gateway, matching the NetworkSettingView
					// signature.
					getView().showNetworkInfo(mode, ip, netmask, dns, gateway);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;


			}
		}
	}

	/**
	 * 处理蓝牙连接响应，通知UI更新显示信息
	 */
	@Override
	public void onDataReceived(int action, int length, byte[] buffer) {
		if (getView() == null) {
			return;
		}

		// 连接设备
		if (action == 0 && length == 3) {
			BlueData data = BlueData.parseExtraFlags(buffer);
			// The three parsed flags map in order to the view's bleFlag, localIP and wifiMode
			// parameters.
			getView().showNetworkStatus(data.flagA, data.flagB, data.flagC);

		} else if (length == 1) {
			// A one-byte reply is used only for actions 0x34 and 0x36; other actions are ignored.
			if (action == 0x34 || action == 0x36) {// 验证请求IP地址操作
				BlueData bd = BlueData.parseIpData(buffer);
				// A reply with no IP leaves the screen unchanged.
				if (bd.ip != null) {
					// The parsed workgroup value fills the gateway position of showNetworkInfo.
					getView().showNetworkInfo(bd.mode, bd.ip, bd.mask, bd.dns,
							bd.workgroup);
				}

			}
		} else if (length == -1) {
			if (getView() == null) {
				return;
			}
			// A length of -1 reports error code 102 to the view.
			getView().showError(102);// 断开连接
		}
	}

	/**
	 * 异步回调函数，提示上一条指令执行状态
	 */
	@Override
	public void onProgress(int action, int step) {

		if (step == 3) {// 提取网络配置
			// After query 0x34 or 0x36, characteristic 1 is read to fetch the result; after save
			// 0x35 or 0x37 this step means error 100.
			if (action == 0x34 || action == 0x36) {
				bluetooth.readCharacteristic(1);// 同步IP状态

			} else if (action == 0x35 || action == 0x37) {
				if(getView()==null){
					return;
				}
				getView().showError(100);// 保存配置文件错误
			}

		} else if (step == 1) {
			// Example: sendNetworkSettings(1, ...) leaves mode at 1, so 0x35 is sent, while type 2
			// makes it 0x37.
			BlueData bd = new BlueData(0x35, 3);
			if (mode != 1) {// 非STA模式操作
				bd.cmd = 0x37;
			}
			bluetooth.sendData(bd);

		} else if (step == -1) {// 连接设备
			if(getView()==null){
				return;
			}
			// Step -1 reports error code 101.
			getView().showError(101);

		}

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onError() {
			if(getView()==null){
				return;
			}
			// Bluetooth errors reach the view as code 2.
			getView().showError(2);


	}


	@Override
	public void attachView(NetworkSettingView view) {
		super.attachView(view);
		// A fresh BasePrinterModel replaces the model on every attach.
		model = new BasePrinterModel(getContext());
		
	}

	// 蓝牙 -----------------------------------------
	/**
	 * 连接蓝牙设备
	 */
	public boolean connectBluetooth() {
		// The listener must be set before the read, so that replies to it reach this presenter;
		// the read's boolean result is returned to the caller unchanged.
		bluetooth.setDataListener(this);
		return bluetooth.readCharacteristic(3);
	}

	/**
	 * 发送蓝牙指令
	 * 
	 * @param mode
	 */
	public void sendCommand(int mode) {
		// Mode 1 sends the info query; any other value sends the version query.
		if (mode == 1) {
			bluetooth.sendData(CommandFactory.createInfoQuery());
		} else {
			bluetooth.sendData(CommandFactory.createVersionQuery());
		}
	}

	public void sendNetworkSettings(int type, String ip, String mask,
			String gateway, String dns, int saving) {
		// Stored before sending, so that onProgress can pick 0x35 or 0x37 when step 1 arrives.
		this.mode=type;
		if (type == 1) {
			// Both factories take the arguments in the order saving, ip, dns, mask, gateway, which
			// differs from this method's parameter order.
			bluetooth.sendData(CommandFactory.createConfigCommand(saving, ip,
					dns, mask, gateway));

		} else {
			bluetooth.sendData(CommandFactory.createSetupCommand(saving, ip,
					dns, mask, gateway));
		}
	}

	/**
	 * 申请网络参数
	 */
	public void requestNetworkInfo() {
		String o = JsonCommands.buildNetworkInfoRequest(getDeviceToken());
		sendTcpCommand(o);
	}

	/**
	 * 发送网络参数
	 * @param ip
	 * @param gw
	 * @param dns
	 * @param mask
	 * @param ipmode
	 */
	public void sendNetworkConfig(String ip, String gw, String dns,
			String mask, int ipmode) {
		// Arguments are passed in the order token, ip, gw, dns, mask, ipmode.
		String o = JsonCommands.buildNetworkConfigRequest(getDeviceToken(), ip,
				gw, dns, mask, ipmode);
		sendTcpCommand(o);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bluetooth = null;
	}

}
