/*
 * Sets up a printer's Wi-Fi over Bluetooth and then confirms the result over TCP. searchDevice
 * scans for a device whose name, minus its first two characters, appears in the given SSID, and
 * connects to it. sendSsid or sendLongSsid then write the network credentials, and onProgress
 * sends each next packet as the previous write completes. When the printer reports a Bluetooth
 * status of 4 or more, the presenter asks for its IP. connectToIp then sends a TCP status request,
 * and onTcpData saves the device and reports the outcome. Results reach ConfigWifiView as numeric
 * codes. After detachView nulls linkManager and configHelper, methods that use them must not be
 * called.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_inkjct.activity.init.setup.DeviceDataModel;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;
import com.zalvobex.jolimark_inkjct.bean.DevInfo;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;
import com.zalvobex.jolimark_inkjct.bean.TcpDataInfo;

import app.bluetooth.BlueBase;
import app.bluetooth.BlueData;
import app.bluetooth.BlueDataListener;
import app.bluetooth.BlueDeviceListener;
import app.util.JsonCommands;
import app.util.SystemUtils;
import app.util.WifiHelper;

import java.io.UnsupportedEncodingException;

public class DeviceConfigPresenter extends BasePresenter<ConfigWifiView,Object> implements BlueDataListener {
    private BlueBase linkManager;
    private WifiHelper configHelper;
    /**
     * Holds the password that onProgress sends at step 1; an empty password is stored as "\0".
     */
    private String password;
    /**
     * Created in onDataReceived once the status is 4 or more. connectToIp and onTcpData depend on
     * it being set by then.
     */
    private SBInfo sbInfo;
    /**
     * True when the credentials went in a single 0x3A packet. In that case onProgress does not
     * chain the separate password and finish packets.
     */
    private boolean isLongSend = false;

    public DeviceConfigPresenter(Context context) {
        super(context);
        linkManager = new BlueBase(context);
        configHelper = WifiHelper.getInstance(context);
        maxRetry = 3;
    }

    /**
     * Restarts TCP and moves state 1 back to 0, so an earlier confirmation does not carry over.
     * The stored code for this SN goes into the status request, or "" when the SN has no saved
     * device.
     */
    private void connectToIp(String ip) {
        restartTcp();
        if (getState() == 1) {
            setState(0);
        }
        DeviceDataModel deviceDataModel = new DeviceDataModel();

        sbInfo.setIp(ip);
        String code = "";
        DevInfo target = deviceDataModel.findDevice(getContext(),sbInfo.getSn());
        if (target != null) {
            code = target.code;
        }
        finishConnect(ip,code);
    }

    /**
     * The host and handshake data are set before sending, so the connection targets this printer's
     * IP and uses the same status request as its handshake.
     */
    private void finishConnect(String ip, String code) {
        setTcpHost(ip);
        String cmd = JsonCommands.buildStatusRequest(code);
        setHandshakeData(cmd);
        sendTcpCommand(cmd);
    }

    /**
     * Short path: for example, SSID "Office" is 6 bytes, so a 0x33 step 1 packet carries it.
     * onProgress then sends step 2 with the password and step 3 to finish. Seven Chinese
     * characters take 21 bytes in UTF-8, which switches to the long path.
     */
    public void sendSsid(String ssid,String pwd) {
        // An empty password becomes "\0", which TextUtils.isEmpty treats as non-empty, so
        // onProgress still sends a password packet.
        this.password = pwd;
        if (TextUtils.isEmpty(pwd)) this.password = "\0";

        linkManager.setDataListener(this);
        try {
            // values longer than 20 bytes go out in one combined packet
            if (ssid.getBytes("utf-8").length > 20 || pwd.getBytes("utf-8").length > 20) {
                sendLongSsid(ssid,pwd);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this catch is not expected to run. If it did, the
            // short path would be used.
            e.printStackTrace();
        }
        // This clears the flag in case an earlier long send left it set.
        isLongSend = false;
        BlueData data = new BlueData(0x33,1);
        data.ssid = ssid;
        linkManager.sendData(data);
    }

    /**
     * Sends the SSID and password together in one 0x3A packet. onProgress reports result 100 when
     * that packet reaches step 3.
     */
    public void sendLongSsid(String ssid,String pwd) {
        isLongSend = true;
        this.password = pwd;
        if (TextUtils.isEmpty(pwd)) this.password = "\0";

        linkManager.setDataListener(this);

        BlueData data = new BlueData(0x3A,1);
        data.ssid = ssid;
        data.pwd = pwd;
        linkManager.sendData(data);
    }

    public void stopScan() {
        linkManager.stopScan(true);
    }

    public boolean isOpenNetworkConnected() {
        return configHelper.isOpenNetworkConnected(getContext());
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    protected void onTcpConnectFailed() {
        // Code -1 tells the view the TCP connection to the printer failed.
        getView().dismissLoading();
        getView().onDeviceReset(-1);
    }

    @Override
    protected void onTcpData(TcpDataInfo data) {
        getView().dismissLoading();
        // Status 0 saves the printer, marks state 1, releases Bluetooth and reports 0. Status 2
        // releases Bluetooth and reports 1. Any other status only hides the loading indicator.
        switch (data.status) {
            case 0:
                new DeviceDataModel().saveSbInfo(sbInfo);
                setState(1);

                linkManager.releaseAll();
                getView().onDeviceReset(0);
                break;
            case 2:
                linkManager.releaseAll();
                getView().onDeviceReset(1);
                break;
        }
    }

    @Override
    public void onDataReceived(int type, int status, byte[] data) {
        if (getView() == null) {
            return;
        }
        if (type == 0 && status == 3) {
            BlueData blueData = BlueData.parseExtraFlags(data);
            getView().onBleStatus(blueData.bleStatus);
            // On Wi-Fi now (4 and above): ask for its IP (0x34, read back in onProgress), which
            // starts the status check below; sbInfo is the connected printer ("P-" + SN).
            if (blueData.bleStatus >= 4) {
                sbInfo = new SBInfo(null, linkManager.getDeviceName(), linkManager.getDeviceAddress(), 0, 1);
                sbInfo.setSn(sbInfo.getName().substring(2));
                linkManager.sendData(new BlueData(0x34, 3));
            }
            return;
        }
        switch (type) {
            // Both types carry the printer's IP, and either one starts the TCP check.
            case 0x34:
            case 0x36:
                BlueData blueData = BlueData.parseIpData(data);
                connectToIp(blueData.ip);
                return;
        }
        // For any other type, status -1 reports that type to the view as a failure code.
        if (status == -1) {
            getView().onBleResult(type);
        }
    }

    @Override
    public void onConnected() {
        if (getView() == null) {
            return;
        }
        // onBleResult codes used in this class are 0 for connected, 1 for disconnected, 2 for
        // error and 100 for credentials sent. Other values are packet types.
        getView().onBleResult(0);
    }

    @Override
    public void onDisconnected() {
        if (getView() == null) {
            return;
        }
        getView().onBleResult(1);
    }

    @Override
    public void onError() {
        if (getView() == null) {
            return;
        }
        getView().onBleResult(2);
    }

    @Override
    public void attachView(ConfigWifiView view) {
        super.attachView(view);
        this.model = new WifiConfigFragment();
    }

    public boolean isBluetoothReady() {
        return linkManager.isBleSupported() && linkManager.isAdapterEnabled();
    }

    @Override
    public void onProgress(int type, int step) {
        // After detachView, linkManager is null and progress events are ignored.
        if (getView() == null || linkManager == null) {
            return;
        }
        BlueData blueData;
        // Step 1 means the SSID packet was written. Because the stored password is never empty
        // here after sendSsid, the next packet is normally the password.
        if (step == 1) {
            if (isLongSend) return;

            SystemUtils.logDebug("ssid send ok");
            if (!TextUtils.isEmpty(password)) {
                blueData = new BlueData(0x33,2);
                blueData.pwd = password;
            } else {
                blueData = new BlueData(0x33,3);
            }
            linkManager.sendData(blueData);
        } else if (step == 2) {
            if (isLongSend) return;
            blueData = new BlueData(0x33,3);
            linkManager.sendData(blueData);
            SystemUtils.logDebug("pwd send ok");
        } else if (type == 0x34 && step == 3) {
            if (!linkManager.readCharacteristic(1)) {
                onConnected();
            }
        } else if (step == 3) {
            // A 0x3A completion counts as success only in long mode. For any other type, step 3
            // always reports 100.
            if (type == 0x3A) {
                if (isLongSend) {
                    SystemUtils.logDebug("cmd send ok");
                    getView().onBleResult(100);
                }
            } else {
                getView().onBleResult(100);
                SystemUtils.logDebug("cmd send ok");
            }
        } else {
            getView().onBleResult(type);
        }
    }

    public void stopLink() {
        linkManager.releaseAll();
    }

    public String getSsid() {
        return configHelper.getCurrentSsid(getContext());
    }

    public String getDeviceIp() {
        int ip = configHelper.getIpAddress();
        // address is stored low byte first; the printer sits at .1 of that subnet
        return (ip & 0xFF)
                + "." + ((ip >> 8) & 0xFF)
                + "." + ((ip >> 16) & 0xFF)
                + ".1";
    }

    public boolean isConnected() {
        return linkManager.isConnected();
    }

    public boolean deviceNameContains(String sn) {
        return linkManager.getDeviceName().contains(sn);
    }

    @Override
    public void detachView() {
        super.detachView();
        linkManager = null;
        configHelper = null;
    }

    public boolean isWifiConnected() {
        return configHelper.isWifiConnected(getContext());
    }

    public void readCharacteristic() {
        linkManager.readCharacteristic(3);
    }

    /**
     * Set when a matching device is found. onScanFinished reads it to report code 3 (not found)
     * only when no match was seen.
     */
    boolean found = false;
    /**
     * The view gets step 4 when scanning starts, step 5 on a match and step 3 when the scan ends
     * with no match. A view must be attached, because step 4 is reported without a null check.
     */
    public void searchDevice(final String ssid) {
        found = false;
        linkManager.setDataListener(this);
        linkManager.setDeviceListener(new BlueDeviceListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                if (getView() == null || linkManager == null) {
                    return;
                }
                String name = device.getName();
                // Names of 2 characters or fewer are skipped, because the first two characters
                // are cut off before matching. For example, "XY1234" is compared as "1234",
                // ignoring case.
                if (name == null || name.length() <= 2) {
                    return;
                }
                name = name.substring(2,name.length());
                if (ssid.toLowerCase().contains(name.toLowerCase())) {
                    SystemUtils.logDebug("find ok: " + ssid);
                    getView().onConnectStep(5);
                    found = true;
                    // The scan is stopped before connecting.
                    linkManager.stopScan(true);
                    linkManager.connectDevice(device.getAddress());
                }
            }

            @Override
            public void onScanFinished() {
                SystemUtils.logDebug("find stop: " + found);
                if (!found && getView() != null) {
                    getView().onConnectStep(3);
                }
            }
        });
        getView().onConnectStep(4);
        linkManager.startScan();
    }
}
