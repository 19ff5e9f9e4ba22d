/*
 * Finds one printer on the local network, connects to it over TCP, and drives the firmware check
 * and upgrade for the page. searchDevice stops at the first device whose serial matches.
 * connectDevice reuses a link to the same IP or opens a new one with a stored or empty device
 * code, and the first TCP reply then settles the handshake. Later replies are routed by command
 * number to the version, status and upgrade-progress callbacks. The version check goes out as an
 * HTTP post, and its reply supplies the new version and the update file path that upgrade sends.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel;
import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceSearchCallback;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;
import com.zalvobex.jolimark_inkjct.bean.UpdataInfo;

import app.util.JsonCommands;
import app.util.PrinterMessages;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingFirmwarePresenter extends BasePresenter<SettingFirmwareView, Object> {
    private DeviceDataModel deviceManager;
    private SBInfo selectedDevice;
    /**
     * Set by a matching search hit so the end-of-search callback does not report the device as
     * missing.
     */
    private boolean deviceFound = false;
    /**
     * False only between initTcp and the first TCP reply, which is then read as the handshake
     * result rather than a command reply. It starts true, so replies on a reused link go straight
     * to command handling.
     */
    private boolean tcpInitDone = true;
    /**
     * Holds the data of the latest successful 9110 or 9107 reply; checkVersion reads its
     * software_version and refuses to post until it is set.
     */
    private TcpDataInfo.TcpDeailInfo deviceInfo;
    /**
     * Taken from the version-check reply and sent by upgrade; it stays null until a check
     * succeeds.
     */
    private String updateFilePath;


    public SettingFirmwarePresenter(Context context) {
        super(context);
        deviceManager = new DeviceDataModel();
    }

    private void initTcp(String ip, String code) {
        SystemUtils.logWarn("初始化TCP数据");
        // Cleared before connecting so the reply to the status request sent here is caught by the
        // handshake branch of onTcpData.
        tcpInitDone = false;
        connectTcp(ip);
        String data = JsonCommands.buildStatusRequest(code);
        setHandshakeData(data);
        sendTcpCommand(data);
    }

    @Override
    public void onResponse(int code, int status, String jsonString) {
        // Replies arriving after the view has detached are dropped.
        if (getView() == null) {
            return;
        }

        // Status 1 is a good answer to the version check, the only request posted (checkVersion).
        // An empty list or bad JSON throws and is reported as "".
        if (status == 1) {
            try {
                ArrayList<UpdataInfo> arrayList = YMApp.gson.fromJson(jsonString, new TypeToken<ArrayList<UpdataInfo>>() {
                }.getType());
                UpdataInfo info = arrayList.get(0);
                String ver = info.NewVer;
                updateFilePath = info.UpdateFilePath;
                getView().showNewVersion(ver);

            } catch (Exception e) {
                getView().showNewVersion("");
            }

        }
    }

    @Override
    protected void onTcpConnectFailed() {
        if (getView() == null) {
            return;
        }
        // A failed connection clears the search and connect loading and reports 0, so the page
        // closes.
        getView().dismissLoading();
        getView().onConnectResult(0);

    }


    @Override
    protected void onTcpData(TcpDataInfo dataInfo) {
        if (getView() == null) {
            return;
        }
        // first reply after connecting: 0 means connected, 2 means a device code is needed
        if (!tcpInitDone) {
            tcpInitDone = true;
            int status = dataInfo.status;
            // the connect reply ends the search and connect loading, as the reuse branch in connectDevice does
            getView().dismissLoading();
            if (status == 0) {
                getView().onConnectResult(1);
            } else if (status == 2) {
                // Status 2 closes this link and hands the device to the code page; connecting
                // resumes through requestInit once that page returns OK.
                closeTcp();
                getView().openCodeActivity(selectedDevice);
            }
            return;
        }

        // Only replies after the handshake reach the base handling and the command dispatch below.
        super.onTcpData(dataInfo);

        int cmd = dataInfo.cmd;
        // 9111 reports upgrade progress. With status 0, an error above 0 shows its message and
        // leaves the bar as it is, and otherwise the stage is forwarded. Any other status ends the
        // page.
        if (9111 == cmd) {
            if (dataInfo.status == 0) {
                int error = dataInfo.data.error;
                if (error > 0) {
                    SystemUtils.showToast(getContext(), PrinterMessages.getUpgradeErrorMessage(error));
                } else {
                    int progress = dataInfo.data.progress;
                    getView().onUpgradeProgress(progress);
                }
            } else {
                getView().showUpgradeError();
            }
        } else if (9110 == cmd) {
            if (dataInfo.status == 0) {
                deviceInfo = dataInfo.data;
                getView().showPrinterVersion(deviceInfo.software_version);
            }
        } else if (9107 == cmd) {
            if(dataInfo.status == 0){
                deviceInfo = dataInfo.data;
                // State 100 in a 9107 status reply marks the upgrade as done on the page.
                if(deviceInfo.status == 100) {
                    getView().onUpgradeDone();
                }
            }
        }
    }


    @Override
    public void attachView(SettingFirmwareView view) {
        super.attachView(view);
        this.model = new SettingFirmwareModel();
    }


    public void connectDevice(SBInfo selected) {
        selectedDevice = selected;
        // An open link to the same IP is reused: the handshake counts as done and the page is told
        // it is connected, with no new connect.
        if (this.isTcpConnected()) {
            String ip = getTcpIp();
            if (!TextUtils.isEmpty(ip) && ip.equals(selected.getIp())) {
                tcpInitDone = true;
                getView().onConnectResult(1);
                getView().dismissLoading();
                return;
            }
        }

        // Any other open link is closed before a new one is made.
        closeTcp();

        DevInfo deviceInfo = deviceManager.findDevice(getContext(), selected.getSn());

        // Auth 0 needs no device code, so an unknown device is stored with an empty code and
        // connected with "". Otherwise the stored code is used, or the code page opens when none
        // is stored.
        if (selected.getAuth() == 0) {
            if (deviceInfo == null) {
                deviceManager.addDevice(getContext(), new DevInfo(selected.getName(), selected.getSn(), selected.getIp(), ""));
            }
            initTcp(selected.getIp(), "");
        } else {
            if (deviceInfo == null) {
                getView().dismissLoading();
                getView().openCodeActivity(selected);
            } else {
                initTcp(selected.getIp(), deviceInfo.code);

            }
        }


    }

    public void requestInit() {
        // The version request is sent before the status request, both keyed by the device serial.
        sendTcpCommand(JsonCommands.buildVersionRequest(getDeviceToken()));
        sendTcpCommand(JsonCommands.buildStatusRequest(getDeviceToken()));
    }

    public void checkVersion(String code){
        // Without printer data there is no version to send, so this resends the init requests and
        // the check must be pressed again.
        if(deviceInfo == null){
            requestInit();
            return;
        }
        HashMap<String,Object> map = new HashMap<>(2);
        map.put("TerminalCode",code);
        map.put("Ver",deviceInfo.software_version);
        // The reply comes back through onResponse, which checks only status 1 and ignores the
        // request code.
        postRequest("/imc/sys/CheckDeviceVersion", map, 1, true);
    }


    public void searchDevice(String sn) {
        deviceFound = false;
        deviceManager.startSearch(new DeviceSearchCallback() {
            @Override
            public void onSearchEnd() {
                SystemUtils.logDebug("find stop: " + deviceFound);
                if (!deviceFound && getView() != null) {
                    getView().onDeviceNotFound(-1);
                    getView().dismissLoading();
                }
            }

            @Override
            public void onDeviceFound(SBInfo selected) {
                // Hits for other serials are ignored, as are matches after the view is gone; the
                // search stops at the first match.
                if (sn.equals(selected.getSn()) && getView() != null) {
                    SystemUtils.logDebug("find ok: " + sn);
                    deviceFound = true;
                    deviceManager.stopSearch();
                    getView().showLoading("正在连接设备...");
                    connectDevice(selected);
                }
            }
        });
        getView().showLoading("正在搜索设备...");
        getView().showLoading();
    }

    public void upgrade() {
        // Sends the update file path from the last successful version check, or null if none
        // succeeded.
        sendTcpCommand(JsonCommands.buildUrlModeRequest(getDeviceToken(), updateFilePath, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopSearch dereferences deviceManager, so it must be called before this runs.
        deviceManager = null;
    }

    public void stopSearch() {
        deviceManager.stopSearch();
    }
}
