/*
 * Builds the printer list for a DeviceListView from two sources: local-network discovery through
 * onDeviceFound, and server lists through onResponse. Both are merged by serial number into one
 * shared list. refreshing and loadingPrinters track the search and the request in flight, and the
 * list is shown when the later of the two ends, while stopped is false. selectPrinter routes a
 * choice to openSelected, which opens over TCP or goes straight to the remote page, or to
 * connectSelected, which reads device data over Bluetooth.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.HomePageInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.bluetooth.BlueBase;
import app.bluetooth.BlueData;
import app.bluetooth.BlueDataListener;
import app.util.JsonCommands;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PrinterListPresenter extends BasePresenter<DeviceListView, DeviceDataSource> implements DeviceSearchCallback {

    /**
     * Merged by getSn: a printer whose serial is already present updates or leaves that entry
     * instead of being appended.
     */
    private ArrayList<SBInfo> printers;
    private DevInfo boundDevice;  //绑定的打印机信息
    private SBInfo selectedPrinter;  //当前被选的打印机
    private BlueBase connection;
    /**
     * refreshing runs from refreshPrinters to onSearchEnd, and loadingPrinters from a request to
     * its onResponse or onFailure. stopped is only ever set to false, in release.
     */
    boolean refreshing, stopped, loadingPrinters;

    public PrinterListPresenter(Context context) {
        super(context);
        connection = new BlueBase(context);
        printers = new ArrayList<>();
    }

    /**
     * Merges a discovered printer. An entry with the same serial that is already local is left
     * untouched, and showLoading is skipped. Otherwise its local fields are overwritten and its
     * remote fields kept, or the printer is appended when no serial matches.
     */
    private void addOrUpdateLocalPrinter(SBInfo printer) {
        if (printers == null) {
            printers = new ArrayList<>();
        }
        if (!printers.isEmpty()) {
            boolean exist = false;
            SBInfo item;
            for(int i = 0; i < printers.size(); i++){
                item = printers.get(i);
                if (printer.getSn().equals(item.getSn())) {
                    if (item.getIsLocal() == 1) {
                        return;
                    }
                    item.setIsLocal(printer.getIsLocal());
                    item.setIp(printer.getIp());
                    item.setName(printer.getName());
                    item.setAuth(printer.getAuth());
                    item.setNet_status(printer.getNet_status());
                    item.setPrinter_status(printer.getPrinter_status());
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                printers.add(printer);
            }
        } else {
            printers.add(printer);
        }
        getView().showLoading();
    }

    /**
     * Merges a server printer. An entry already marked remote is left untouched. Otherwise it
     * gains the net and remote flags, and its name and printer status change only if the entry is
     * not local, so discovered values win; admin flag and bound email change in both cases.
     */
    private void addOrUpdateRemotePrinter(SBInfo printer) {
        if (printers == null) {
            printers = new ArrayList<>();
        }
        if (!printers.isEmpty()) {
            boolean exist = false;
            SBInfo item;
            for(int i = 0; i < printers.size(); i++){
                item = printers.get(i);
                if (printer.getSn().equals(item.getSn())) {
                    if (item.getIsRemote() == 1) {
                        return;
                    }
                    item.setIsNet(printer.getIsNet());
                    item.setIsRemote(printer.getIsRemote());

                    //不在局域网内的设备才更新名称和状态
                    if (item.getIsLocal() == 0) {
                        item.setName(printer.getName());
                        item.setIsAdmin(printer.getIsAdmin());
                        item.setBindEmail(printer.getBindEmail());
                        item.setPrinter_status(printer.getPrinter_status());
                    } else {
                        item.setIsAdmin(printer.getIsAdmin());
                        item.setBindEmail(printer.getBindEmail());
                    }
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                printers.add(printer);
            }
        } else {
            printers.add(printer);
        }
        getView().showLoading();
    }

    /**
     * 保存所选打印机，断开蓝牙连接，进入相应的打印机操作页面
     */
    private void openPrinter(int pageId) {
        // pageId is 1 after a TCP open and 2 for a non-local printer; the selection is saved
        // before Bluetooth is released and the page changes.
        model.saveSbInfo(selectedPrinter);
        connection.releaseAll();
        navigateToPage(pageId);
        getView().hideLoading();
    }

    /**
     * 选择连接蓝牙
     */
    private void connectBle(String mac) {
        connectState = 3;
        getView().showMessage("\u6b63\u5728\u8fde\u63a5\u8bbe\u5907\uff0c\u8bf7\u7a0d\u540e...");
        getView().showConnecting();
        // The listener is set before connectDevice; onConnected requests characteristic 3, whose
        // reply arrives in onDataReceived.
        connection.setDataListener(new BlueDataListener() {
            @Override
            public void onProgress(int kind, int percent) {

            }

            @Override
            public void onDataReceived(int kind, int status, byte[] data) {
                // Each callback returns early once the view is detached, since it can fire after
                // detachView.
                if (getView() == null) return;
                getView().hideConnecting();
                // Only a kind 0, status 3 reply is parsed: flagB 14 shows the no-device view and
                // any other value shows the selected printer's detail. Status -1 shows a toast,
                // and any other reply only hides the progress.
                if (kind == 0 && status == 3) {
                    switch (BlueData.parseExtraFlags(data).flagB) {
                        case 14:
                            getView().showNoDevice();
                            break;
                        default:
                            getView().showDeviceDetail(selectedPrinter);
                            break;
                    }
                } else if (status == -1) {  //获取数据失败
                    SystemUtils.showToast(getContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                }
            }

            @Override
            public void onConnected() {
                SystemUtils.logDebug("onBleConnect");
                if (getView() == null) return;
                connection.readCharacteristic(3);
            }

            @Override
            public void onDisconnected() {
                if (getView() == null) return;
                SystemUtils.logDebug("onBleDisConnect");
            }

            @Override
            public void onError() {
                if (getView() == null) return;
                SystemUtils.logDebug("onBleFailedConnect");
                SystemUtils.showToast(getContext(), "\u8bbe\u5907\u8fde\u63a5\u5931\u8d25");
                getView().hideConnecting();
            }
        });
        connection.connectDevice(mac);
    }


    /**
     * 初始化Socket链接
     */
    private void initSocketConnection(String host, String code) {
        // The status request built from the code is both registered with setHandshakeData and sent
        // at once; an unsaved printer without auth passes an empty code.
        SystemUtils.logWarn("initSocket");
        setTcpHost(host);
        String cmd = JsonCommands.buildStatusRequest(code);
        setHandshakeData(cmd);
        sendTcpCommand(cmd);
    }


    /**
     * 连接选择的打印机
     */
    public void connectSelected() {
        // Without a Bluetooth link it connects to the selected MAC. With one, a connected name
        // equal to the selected MAC shows the detail at once. A set name with an empty selected
        // MAC returns doing nothing, and every other case disconnects and reconnects.
        if (!connection.isConnected()) {  //选择连接蓝牙
            connectBle(selectedPrinter.getMac());
            return;
        }

        //socket连接未打开
        if (!isTcpConnected()) {
            closeTcp();
        }

        //已连接过蓝牙，但不是连接选择的打印机，需重新连接
        if (!TextUtils.isEmpty(connection.getDeviceName())) {
            if (TextUtils.isEmpty(selectedPrinter.getMac())) {
                return;
            } else {
                if (connection.getDeviceName().equals(selectedPrinter.getMac())) {
                    getView().showDeviceDetail(selectedPrinter);
                    return;
                }
            }
        }

        connection.disconnect();
        connectBle(selectedPrinter.getMac());
    }

    /**
     * 打开选择的打印机：已连接则直接打开；局域网内的设备重连socket；远程设备直接进入
     */
    public void openSelected() {
        //判断打印机是否发生变化。没有发生变化，直接打开

        boolean hasChanged = false;
        // In connection mode 1 with TCP open, a selection with the saved printer's serial that is
        // also local opens page 1 directly. For example, saved A and selected A local opens, while
        // selected B falls through to reconnect.
        if(getConnectionMode() == 1 && isTcpConnected()){
            hasChanged = !selectedPrinter.getSn().equals(getCurrentPrinter().getSn()) || selectedPrinter.getIsLocal()!=1;
            if(!hasChanged){
                openPrinter(1);
                return;
            }
        }

        // 当前Socket已经连接，点击非当前连接设备需重新连接
        closeTcp();

        // A saved local device connects with its stored code. An unsaved one with auth 0 is saved
        // with an empty code and connected, and any other auth value releases Bluetooth and goes
        // to showDevice.
        if (selectedPrinter.getIsLocal() == 1) {  //局域网内的打印机
            boundDevice = model.findDevice(getContext(), selectedPrinter.getSn());
            if (boundDevice == null) { //设备在局域网内，未绑定
                if(selectedPrinter.getAuth() == 0){//无密码可直接连接
                    DevInfo info2 = new DevInfo(selectedPrinter.getName(), selectedPrinter.getSn(), selectedPrinter.getIp(),"");
                    model.addDevice(getContext(), info2);//保存设备信息
                    initSocketConnection(selectedPrinter.getIp(),"");
                }else{
                    connection.releaseAll();
                    getView().showDevice(selectedPrinter);
                }
            } else { //已绑定的设备，使用保存的密码连接
                initSocketConnection(selectedPrinter.getIp(), boundDevice.code);
            }
        } else {
            // A non-local printer always opens page 2, after a toast when it is neither admin nor
            // remote.
            if (selectedPrinter.getIsAdmin() == 0 && selectedPrinter.getIsRemote() == 0) {  //非管理员且离线的设备，提示
                SystemUtils.showToast(getContext(), "\u6253\u5370\u673a\u5df2\u79bb\u7ebf\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u6253\u5370\u673a");
            }
            openPrinter(2);
        }
    }

    /**
     * 刷新
     */
    public boolean refreshPrinters() {
        // Refused while a search or request is running, so two refreshes cannot both clear the
        // list. Otherwise it empties the list, starts discovery with this as callback and requests
        // the server list.
        if (refreshing || loadingPrinters) {
            return false;
        }
        printers.clear();
        getView().showLoading();
        model.startSearch(this);
        refreshing = true;
        requestPrinters();
        return true;
    }

    /**
     * 添加服务器返回的打印机
     */
    public void addPrinters(List<HomePageInfo.PrinterInfo> printerInfos, boolean isMyPrinter) {
        SBInfo item;
        if (printerInfos == null || printerInfos.isEmpty()) {
            return;
        }
        if (printers == null) {
            printers = new ArrayList<>();
        }
        // Both branches build SBInfo alike; the isMyPrinter branch also drops any PrinterType
        // other than 3 and uses PrinterCode when PrinterName is empty.
        for (HomePageInfo.PrinterInfo printerInfo : printerInfos) {
            if (isMyPrinter) {
                if (printerInfo.PrinterType != 3) { //只保留类型为3的打印机
                    continue;
                }
                if (TextUtils.isEmpty(printerInfo.PrinterName)) {
                    printerInfo.PrinterName = printerInfo.PrinterCode;
                }
                item = new SBInfo(printerInfo.PrinterName, printerInfo.PrinterCode, printerInfo.BindEmail, printerInfo.IsRemote, printerInfo.IsAdmin, 1, printerInfo.PrinterStatus, printerInfo.PrinterType);
            } else {
                item = new SBInfo(printerInfo.PrinterName, printerInfo.PrinterCode, printerInfo.BindEmail, printerInfo.IsRemote, printerInfo.IsAdmin, 1, printerInfo.PrinterStatus, printerInfo.PrinterType);
            }
            addOrUpdateRemotePrinter(item);
        }
    }

    /**
     * Resets all three flags, so a later refreshPrinters is not refused.
     */
    public void release() {
        connection.stopScan(true);
        model.stopSearch();
        model.clearSearchListener(context);
        refreshing = false;
        stopped = false;
        loadingPrinters = false;
    }

    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void onFailure(int mode, String msg) {
        super.onFailure(mode, msg);
        if (mode == 1) {
            loadingPrinters = false;
            if (getView() != null && !refreshing && !stopped) {
                getView().showDeviceList();
            }
        }
    }

    @Override
    public void onResponse(int mode, int status, String data) {
        // Mode 1 is GetUserPrinters and mode 3 is GetUser535Printers, differing only in
        // isMyPrinter; mode 2 is a deletion. Parsing needs status 1, but modes 1 and 3 clear
        // loadingPrinters whatever the status.
        super.onResponse(mode, status, data);
        if (status == 1) {
            switch (mode) {
                case 1:
                    addPrinters(YMApp.gson.fromJson(data, new TypeToken<List<HomePageInfo.PrinterInfo>>() {
                    }.getType()), true);
                    break;

                case 2:
                    SystemUtils.showToast(getContext(), "\u6253\u5370\u673a\u5220\u9664\u6210\u529f");
                    getView().showConnectFailed();
                    break;

                case 3:
                    addPrinters(YMApp.gson.fromJson(data, new TypeToken<List<HomePageInfo.PrinterInfo>>() {
                    }.getType()), false);
                    break;
            }
        }

        if (mode == 1 || mode == 3) {
            loadingPrinters = false;
            if (getView() != null && !refreshing && !stopped) {
                getView().showDeviceList();
            }
        }
    }

    @Override
    protected void onTcpConnectFailed() {
        getView().hideConnecting();
        SystemUtils.showToast(getContext(), "\u8fde\u63a5\u6253\u5370\u673a\u5931\u8d25");
    }

    @Override
    protected void onTcpData(TcpDataInfo data) {
        // Status 0 opens page 1, and status 2 drops both links and shows the device view; any
        // other status only hides the progress.
        getView().hideConnecting();
        switch (data.status) {
            case 0:
                openPrinter(1);
                break;

            case 2:
                closeTcp();
                connection.releaseAll();
                getView().showDevice(selectedPrinter);
                break;
        }
    }

    @Override
    public void onSearchEnd() {
        // The list shows only if no server request is still loading, so whichever finishes last
        // shows it.
        refreshing = false;
        if (getView() != null && !stopped && !loadingPrinters) {
            getView().showDeviceList();
        }
    }

    @Override
    public void onDeviceFound(SBInfo info) {
        if (getView() == null) {
            return;
        }
        SystemUtils.logWarn("UDP\uff1a " + info.toString());
        // Discovered printers are marked local before merging, and addOrUpdateLocalPrinter copies
        // that flag into an existing entry.
        info.setIsLocal(1);
        addOrUpdateLocalPrinter(info);
    }

    @Override
    public void attachView(DeviceListView view) {
        super.attachView(view);
        model = new DeviceDataModel();
    }

    public ArrayList<SBInfo> getPrinters() {
        return printers;
    }

    public SBInfo getCurrentPrinter() {
        return model.loadDeviceInfo();
    }

    public void requestPrinters() {
        // Without a base URL no request is sent and loadingPrinters stays unchanged, so discovery
        // alone fills the list.
        if (!TextUtils.isEmpty(getBaseUrl())) {
            loadingPrinters = true;
            postRequest("/imc/printer/GetUserPrinters", 1, false);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // connection is null after this, so Bluetooth-using methods must not run after detachView.
        connection = null;
    }

    /**
     * 查询535
     */
    public void requestUser535Printers() {
        if (!TextUtils.isEmpty(getBaseUrl())) {
            loadingPrinters = true;
            postRequest("/imc/printer/GetUser535Printers", 3, false);
        }
    }

    public void selectPrinter(int position) {
        // position indexes the current printers list; local or net printers go to openSelected,
        // all others to the Bluetooth path.
        selectedPrinter = printers.get(position);
        if (selectedPrinter.getIsLocal() == 1 || selectedPrinter.getIsNet() == 1) {
            openSelected();
        } else {
            connectSelected();
        }
    }
}
