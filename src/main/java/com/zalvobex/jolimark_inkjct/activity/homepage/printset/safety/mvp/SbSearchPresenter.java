/*
 * Finds a printer on the network by serial number, connects to it over TCP, and sets its security
 * code. searchDevice starts a search through DeviceDataModel. The first device with a matching
 * serial stops the search and goes to connectDevice, which reuses an open link to the same IP or
 * starts a new one with a status handshake. While initDone is false, the next TCP reply is read as
 * the handshake answer: status 0 reports progress 1, and status 2 closes the link and asks the
 * view for a code. After savePendingCode, a status-0 reply to command 9104 stores the device with
 * the hashed code and reports progress 100.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel;
import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceSearchCallback;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.util.JsonCommands;
import app.util.SystemUtils;

public class SbSearchPresenter extends BasePresenter<SbSearchView, SbDeviceRegistry> {
    /**
     * Used to search and to look up and add saved devices; set to null in detachView.
     */
    private DeviceDataModel deviceInfoStore;
    /**
     * Set when a match is found, so that a later onSearchEnd does not report the device as
     * missing.
     */
    private boolean searchCancelled = false;
    /**
     * The device being connected; it is passed to onAuthRequired and stored by register.
     */
    private SBInfo selectedDevice;
    /**
     * Hash of the last code given to savePendingCode; it is stored with the device once command
     * 9104 succeeds.
     */
    private String pendingCode;
    /**
     * Starts true; initTcp sets it to false so that the next reply is treated as the handshake
     * answer.
     */
    private boolean initDone=true;

    public SbSearchPresenter(Context context) {
        super(context);
        deviceInfoStore = new DeviceDataModel();
    }

    @Override
    protected void onTcpConnectFailed() {
        if (getView() == null) {
            return;
        }
        // 隐藏搜索进度

        getView().dismissLoading();

        getView().onProgress(0);
    }

    @Override
    protected void onTcpData(TcpDataInfo tcpInfo) {
        if (getView() == null) {
            return;
        }
        if (!initDone) {
            // Reset before the status is checked, so exactly one reply is handled as the
            // handshake, whatever its status. Statuses other than 0 and 2 produce no callback.
            initDone=true;
            if (tcpInfo.status == 0) {
                getView().onProgress(1);
            }else if (tcpInfo.status == 2) {
                //密码保护
                closeTcp();
                getView().onAuthRequired(selectedDevice);
            }
            return;
        } else {
            // Replies after the handshake go to the base handling first.
            super.onTcpData(tcpInfo);
            //设置code回执
            if (tcpInfo.status == 0 && 9104 == tcpInfo.cmd) {
                //设置密码成功
                setHandshakeData(JsonCommands.buildStatusRequest(pendingCode));
                // The device is stored under the hash, not the raw code.
                model.register(getContext(),pendingCode,selectedDevice);
                getView().onProgress(100);
                return;
            }
        }
    }

    @Override
    public void attachView(SbSearchView view) {
        super.attachView(view);
        model = new SbDeviceRegistryImpl();
    }



    public void connectDevice(SBInfo selectedDevice) {
        //缓存选中的设备信息
        this.selectedDevice = selectedDevice;
        // A live link to the same IP skips the handshake and reports the device as ready at once.
        if (isTcpConnected()) {
            String mCurrentIp = getTcpIp();
            // An empty current IP, or one that belongs to another device, falls through to a fresh
            // connection.
            if (!TextUtils.isEmpty(mCurrentIp)
                    && mCurrentIp.equals(selectedDevice.getIp())) {
                //tcp就绪
                initDone = true;
                getView().onProgress(1);
                getView().dismissLoading();
                return;
            }
        }
        // Any existing link is closed before a different device is connected.
        closeTcp();
        DevInfo deviceInfo = deviceInfoStore
                .findDevice(getContext(), selectedDevice.getSn());
        // An open device (auth 0) needs no code: an unknown one is recorded with an empty code,
        // and the handshake sends an empty code.
        if (selectedDevice.getAuth() == 0) {
            if (deviceInfo == null) {
                deviceInfoStore.addDevice(getContext(),
                        new DevInfo(selectedDevice.getName(), selectedDevice.getSn(),selectedDevice.getIp(),""));
            }
            initTcp(selectedDevice.getIp(), "");
        } else {
            // A protected device with no saved entry has no code for the handshake, so the view is
            // asked for one and no connection is attempted.
            if (deviceInfo == null) {
                getView().dismissLoading();
                getView().onAuthRequired(selectedDevice);
            } else {
                // A known protected device shakes hands with the code saved for it.
                initTcp(selectedDevice.getIp(), deviceInfo.code);
            }
        }
    }

    private void initTcp(String ip, String code) {
        SystemUtils.logWarn("初始化TCP数据");
        // Cleared before sending, so the reply is treated as the handshake answer.
        initDone=false;
        //设置发送目标ip
        setTcpHost(ip);
        String request = JsonCommands.buildStatusRequest(code);
        // The same request is kept as handshake data and also sent now.
        setHandshakeData(request);
        sendTcpCommand(request);
    }

    public void searchDevice(final String sn) {
        // Reset so that this search can report not-found when it ends without a match.
        searchCancelled = false;//重置取消状态
        deviceInfoStore.startSearch(new DeviceSearchCallback() {

            @Override
            public void onSearchEnd() {
                SystemUtils.logDebug("find stop: " + searchCancelled);
                // Skipped after a match or after the view detaches.
                if (searchCancelled || getView() == null) {
                    return;
                }
                //设备不存在
                getView().onSearchFinished(-1);
                getView().dismissLoading();
            }


            @Override
            public void onDeviceFound(SBInfo device) {
                // sn must not be null. The first exact sn match stops the search and
                // connects.
                if (sn.equals(device.getSn()) && getView() != null && deviceInfoStore != null) {
                    SystemUtils.logDebug("find ok: " + sn);
                    // 找到指定设备，连接设备
                    searchCancelled = true;
                    deviceInfoStore.stopSearch();
                    getView().showLoading("正在连接设备...");
                    connectDevice(device);
                }
            }
        });
        getView().showLoading("正在搜索设备...");
        getView().showLoading();
    }

    public boolean savePendingCode(String code) {
        // The hash is kept for the handshake and the stored entry, while the security code request carries
        // the raw code. An empty hash sends nothing and returns false.
        pendingCode = SystemUtils.hashUtf8ToHex(code);
        if (!TextUtils.isEmpty(pendingCode)) {
            sendTcpCommand(JsonCommands.buildSecurityCodeRequest(getDeviceToken(),code));
            return true;
        }
        return false;
    }


    public void stopSearch() {
        // Unlike stopping on a match, this does not set searchCancelled.
        deviceInfoStore.stopSearch();
    }



    @Override
    public void detachView() {
        super.detachView();
        // Dropped after detach; the search callbacks check only for the view, not for this field.
        deviceInfoStore=null;
    }
}
