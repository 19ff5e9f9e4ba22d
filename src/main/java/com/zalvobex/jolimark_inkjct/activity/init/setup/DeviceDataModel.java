/*
 * Searches for printers over UDP and stores the chosen device. startSearch installs a listener on
 * the UdpManager that turns each reply into an SBInfo and passes it to the caller's
 * DeviceSearchCallback, then sends an info request. stopSearch ends the search and
 * clearSearchListener drops the listener. saveSbInfo and loadDeviceInfo write and read the same
 * preference keys, while addDevice and findDevice go through the device DAO.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;

import app.udp.UdpListener;
import app.udp.UdpManager;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.UdpDataInfo;
import app.util.JsonCommands;

public class DeviceDataModel extends BaseModelImpl implements DeviceDataSource {
    /**
     * Obtained in the constructor, so it is set for the whole life of this model.
     */
    private UdpManager searcher;

    public DeviceDataModel() {
        searcher = UdpManager.getInstance();
    }

    @Override
    public void startSearch(DeviceSearchCallback callback) {
        // The listener is installed before start so that replies to the request sent below reach
        // the callback.
        searcher.setListener(new UdpListener() {
            @Override
            public void onDeviceInfo(UdpDataInfo.DeailInfo detail) {
                // Only name, auth, serial, IP, network status, printer status and Wi-Fi config are
                // copied from the reply; MAC, admin flag and bound email stay unset.
                SBInfo device = new SBInfo();
                device.setName(detail.name);
                device.setAuth(detail.auth);
                device.setSn(detail.sn);
                device.setIp(detail.ip);
                device.setNet_status(detail.net_status);
                device.setPrinter_status(detail.printer_status);
                device.setWificonf(detail.wificonf);
                callback.onDeviceFound(device);
            }

            @Override
            public void onSearchFinished() {
                callback.onSearchEnd();
            }
        });
        searcher.start(JsonCommands.buildInfoRequest(null));
    }

    @Override
    public void addDevice(Context mContext, DevInfo devInfo) {
        getDevInfoDao(mContext).insertDevice(devInfo);
    }

    @Override
    public void saveSbInfo(SBInfo loginDevice) {
        // Uses the same keys as ConfigRepoImpl.saveDevice, so either one overwrites the other's
        // stored device.
        prefs.putString("name", loginDevice.getName());
        prefs.putString("sn", loginDevice.getSn());
        prefs.putString("ip", loginDevice.getIp());
        prefs.putString("mac", loginDevice.getMac());
        prefs.putInt("isadmin", loginDevice.getIsAdmin());
        prefs.putString("bindemail", loginDevice.getBindEmail());
    }

    @Override
    public void stopSearch() {
        if (searcher != null) {
            searcher.stopAll();
        }
    }

    @Override
    public void clearSearchListener(Context context) {
        // Detaches the callback so later replies no longer reach it; stopping the search itself is
        // left to stopSearch.
        searcher.setListener(null);
    }

    @Override
    public SBInfo loadDeviceInfo() {
        SBInfo loginDevice = new SBInfo();
        loginDevice.setSn(prefs.getString("sn"));
        loginDevice.setName(prefs.getString("name"));
        loginDevice.setMac(prefs.getString("mac"));
        loginDevice.setBindEmail(prefs.getString("bindemail"));
        loginDevice.setIp(prefs.getString("ip"));
        // A missing isadmin entry yields 0; the string fields come back as whatever getString
        // returns for absent keys.
        loginDevice.setIsAdmin(prefs.getInt("isadmin", 0));


        return loginDevice;
    }

    @Override
    public DevInfo findDevice(Context mContext, String sn) {
        // Looks up the stored record by serial number; the result for an unknown serial depends on
        // the DAO.
        return getDevInfoDao(mContext).findDevice(sn);

    }
}
