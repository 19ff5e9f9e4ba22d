/*
 * Screen for editing a printer's wired network settings and sending them through
 * NetworkSettingPresenter; when the switch is on, the address fields are hidden and not validated.
 * The intent's "type" extra picks the route. Type 0 reads the current settings over the network
 * and sends them with sendNetworkConfig. Any other type connects over Bluetooth, reads the network
 * status, and sends them with sendNetworkSettings. After a send, showError(100) schedules message
 * 31 five seconds later, and onSettingsSaved cancels it if it arrives first.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.NetworkSettingPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.NetworkSettingView;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.view.SlipButton;

import app.util.SystemUtils;

/**
 * 设置有线网络界面
 */
public class SettingPrintEtherNetActivity extends PresenterActivity<NetworkSettingPresenter> implements SlipButton.OnChangedListener,
        NetworkSettingView {
    private int settingType;//0：IP 刷ID   1：蓝牙
    private SlipButton switchButton;
    private EditText etIp;
    private EditText etWg;
    private EditText etZw;
    private EditText etDns;
    private String ipAddress;
    private String gateway;
    private String subnetMask;
    private String dnsServer;
    private LinearLayout llOther;
    /**
     * Set from showNetworkStatus, it picks the first argument of sendNetworkSettings: 1 when it is
     * 2, otherwise 2.
     */
    private int connectType = 0;//0:默认 1:有线打印 2：无线打印

    /**
     * Set only when message 31 fires in Bluetooth mode. The next showNetworkStatus is then read as
     * the configuration result instead of a status to display, and that call clears the flag.
     */
    private boolean isCmd = false;//指令配置网络

    /**
     * 延时5秒处理IP设置结果
     */
    private Handler mHandler = new Handler() {
        // In mode 0, reaching message 31 counts as success, so TCP is closed and MainActivity is
        // reopened with type 3. In Bluetooth mode the activity reconnects so the result can be
        // read back.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 31:
                    if (settingType == 0) {//IP 刷ID
                        dismissLoading();
                        getPresenter().closeTcp();
                        SystemUtils.showLongToast(SettingPrintEtherNetActivity.this, "IP地址设置成功");
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 3);
                        SystemUtils.openActivityClearTop(SettingPrintEtherNetActivity.this, MainActivity.class, bundle);
                        finish();
                    } else {
                        isCmd = true;
                        getPresenter().connectBluetooth();//连接蓝牙
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_print_ethernet;
    }

    @Override
    protected void initView() {
        settingType = getIntent().getIntExtra("type", 0);
        if (settingType == 0) {
            getPresenter().requestNetworkInfo();//更新界面
        } else {
            getPresenter().connectBluetooth();//连接蓝牙
        }
        // The loading state stays up until showNetworkInfo, showError or the isCmd branch of
        // showNetworkStatus dismisses it.
        showLoading();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        switchButton = findViewById(R.id.switchButton1);
        switchButton.setOnChangedListener(this);
        etIp = findViewById(R.id.et_ip);
        etWg = findViewById(R.id.et_wg);
        etZw = findViewById(R.id.et_zw);
        etDns = findViewById(R.id.et_dns);
        llOther = findViewById(R.id.lin_other);
    }

    /**
     * 设置成功
     */
    @Override
    public void onSettingsSaved() {
        mHandler.removeMessages(31);
        SystemUtils.showLongToast(this, "IP地址设置成功");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        SystemUtils.openActivityClearTop(this, MainActivity.class, bundle);
        finish();
    }

    /**
     * 验证输入
     *
     * @return true 配置完成，跳转;false 配置还没完成
     */
    public boolean validateInput() {
        // Checks IP, gateway, subnet mask and DNS in that order. The first field that is empty or
        // fails isMatchingAltFormat gets a toast and focus, and is kept in target for the shared
        // cursor step. Fields that pass before the failing one are already stored in the
        // activity's fields.
        EditText target;
        // With the switch on nothing is read, so the address fields keep whatever values they held
        // before.
        if (switchButton.isChecked()) {
            return true;
        }
        ipAddress = etIp.getText().toString();//获取IP
        if (TextUtils.isEmpty(ipAddress)) {
            SystemUtils.showLongToast(this, "请输入IP地址");
            etIp.requestFocus();
            target = etIp;
        } else if (!SystemUtils.isMatchingAltFormat(ipAddress)) {
            SystemUtils.showLongToast(this, "IP地址不正确");
            etIp.requestFocus();
            target = etIp;
        } else {//获取网关
            gateway = etWg.getText().toString();
            if (TextUtils.isEmpty(gateway)) {
                SystemUtils.showLongToast(this, "请输入网关地址");
                etWg.requestFocus();
                target = etWg;
            } else if (!SystemUtils.isMatchingAltFormat(gateway)) {
                SystemUtils.showLongToast(this, "网关地址不正确");
                etWg.requestFocus();
                target = etWg;
            } else {
                subnetMask = etZw.getText().toString();//子网掩码
                if (TextUtils.isEmpty(subnetMask)) {
                    SystemUtils.showLongToast(this, "请输入子网掩码");
                    etZw.requestFocus();
                    target = etZw;
                } else if (!SystemUtils.isMatchingAltFormat(subnetMask)) {
                    SystemUtils.showLongToast(this, "子网掩码不正确");
                    etZw.requestFocus();
                    target = etZw;
                } else {
                    dnsServer = etDns.getText().toString();
                    if (TextUtils.isEmpty(dnsServer)) {
                        SystemUtils.showLongToast(this, "请输入首选DNS服务器");
                        etDns.requestFocus();
                        target = etDns;
                    } else if (!SystemUtils.isMatchingAltFormat(dnsServer)) {
                        SystemUtils.showLongToast(this, "DNS服务器不正确");
                        etDns.requestFocus();
                        target = etDns;
                    } else {//配置完成
                        return true;
                    }
                }
            }
        }
        // Moves the cursor to the end of the field that failed.
        target.setSelection(target.length());
        return false;
    }

    @Override
    protected NetworkSettingPresenter createPresenter() {
        return new NetworkSettingPresenter(this);
    }

    @Override
    public void showError(int msgId) {
        // Code 100 is not a failure; it starts the five-second wait for message 31. Any other code
        // ends loading with a failure toast.
        if (msgId == 100) {
            mHandler.sendEmptyMessageDelayed(31, 5000);
        } else {
            dismissLoading();
            SystemUtils.showLongToast(this, "设置失败");
        }
    }

    @Override
    public void showNetworkStatus(int mode, int way, int type) {
        if (isCmd) {//指令配置网络
            dismissLoading();
            isCmd = false;
            // Modes 3, 4 and 5 count as a successful configuration, which closes the screen; any
            // other mode leaves the screen open with a failure toast.
            if (mode == 3 || mode == 4 || mode == 5) {
                SystemUtils.showLongToast(this, "配置成功");
                finish();//关闭当前界面
            } else {
                SystemUtils.showLongToast(this, "配置失败");
            }
            return;
        }
        connectType = type;
        // A wired or wireless reply asks for a different info command: type 2 sends 1 and any
        // other type sends 2.
        if (type == 2) {
            getPresenter().sendCommand(1);//更新界面信息
        } else {
            getPresenter().sendCommand(2);//更新界面信息
        }
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        llOther.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_gou://配置IP
                if (validateInput()) {
                    if (settingType == 0) {//IP模式（刷ID）
                        // Route 0 sends 0 when the switch is on and 1 when it is off, while the
                        // Bluetooth path sends 1 or 2. Both pass DNS before the subnet mask.
                        getPresenter().sendNetworkConfig(ipAddress, gateway, dnsServer, subnetMask, switchButton.isChecked() ? 0 : 1);
                    } else {//蓝牙模式
                        if (connectType == 2) {
                            getPresenter().sendNetworkSettings(1, ipAddress, gateway, dnsServer, subnetMask, switchButton.isChecked() ? 1 : 2);
                        } else {
                            getPresenter().sendNetworkSettings(2, ipAddress, gateway, dnsServer, subnetMask, switchButton.isChecked() ? 1 : 2);
                        }
                    }
                    showLoading();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void showNetworkInfo(int mode, String ip, String sub, String dns, String network) {
        dismissLoading();
        if (settingType == 0) {
            // The switch reads mode 0 as on in route 0, but mode 1 as on in Bluetooth mode.
            switchButton.setChecked(mode == 0);
            llOther.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        } else {
            switchButton.setChecked(mode == 1);
            llOther.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        }
        //IP地址
        etIp.setText(ip);
        // The gateway field is filled from the network argument.
        etWg.setText(network);
        etDns.setText(dns);
        etZw.setText(sub);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending message 31 so it cannot fire after the activity is gone.
        mHandler.removeMessages(31);
        super.onDestroy();
    }

}
