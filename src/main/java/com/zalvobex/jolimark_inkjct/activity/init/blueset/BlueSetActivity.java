/*
 * Shows the status of a printer reached over Bluetooth and offers entry points to Wi-Fi setup, IP
 * settings and printer maintenance. The activity is the view of a WifiConfigPresenter. onResume
 * starts a connection, and the presenter reports back through showDeviceParams, showResult,
 * showWifiSsid and setLinkState. A delayed Handler message re-runs startConnect, and
 * showDeviceParams keeps rescheduling it every 5 seconds while wifiConnected is true, so the
 * screen polls the printer until onPause clears the queue. The Wi-Fi entry first checks that the
 * phone is on a Wi-Fi network; if it is not, a guide dialog appears whose confirm button opens the
 * system Wi-Fi settings.
 */
package com.zalvobex.jolimark_inkjct.activity.init.blueset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.config.ConfigWifiActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.SettingPrintEtherNetActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingMaintainActivity;
import com.zalvobex.jolimark_inkjct.activity.init.setup.WifiConfigPresenter;
import com.zalvobex.jolimark_inkjct.activity.init.setup.WifiConfigView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.bean.SBInfo;

import app.popup.HintDialog;
import app.util.PrinterMessages;
import app.util.SystemUtils;
import app.util.WifiHelper;

/**
 * 蓝牙设置界面
 */
public class BlueSetActivity extends PresenterActivity<WifiConfigPresenter> implements WifiConfigView {

    /**
     * Labels bound in initData. tvIp shows the SSID passed to showWifiSsid, not an address.
     */
    private TextView tvTitle, tvName, tvPrinterState, tvConnectState, tvBlueMac, tvWifiState, tvIp;
    /**
     * The printer arrives as the "data" Parcelable extra. Its name fills the title, and it is
     * forwarded with its serial number to the Wi-Fi configuration screen.
     */
    private SBInfo printerInfo;
    /**
     * Message code for the delayed reconnect; handleMessage ignores any other code.
     */
    private int requestWhat = 1;
    /**
     * Set when the delayed reconnect fires. From then on showDeviceParams only schedules the next
     * poll instead of updating the Wi-Fi label. onResume clears it.
     */
    private boolean wifiConnected = false;
    private Bundle extraBundle;
    private WifiHelper wifiHelper;
    private HintDialog wifiGuideDialog;
    /**
     * A requestWhat message marks Wi-Fi as connected and asks the presenter to connect again,
     * which leads back to showDeviceParams.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == requestWhat) {
                wifiConnected = true;
                getPresenter().startConnect();
            }
        }
    };

    /**
     * Built lazily once and reused. This activity is the confirm listener, so the dialog's confirm
     * click arrives in onClick.
     */
    private void showWifiGuide() {
        if (wifiGuideDialog == null) {
            wifiGuideDialog = new HintDialog(this);
            wifiGuideDialog.setTitleText("配置打印机网络前，请将手机连入WI-FI");
            wifiGuideDialog.setOnConfirmClickListener(this);
        }
        wifiGuideDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blue_setting;
    }

    @Override
    protected void initView() {
        printerInfo = getIntent().getParcelableExtra("data");
        tvTitle.setText(printerInfo.getName());
        tvName.setText(printerInfo.getName());
        tvBlueMac.setText(getPresenter().getDeviceName());
        tvConnectState.setText("已连接");
        wifiHelper = WifiHelper.getInstance(this);
    }

    @Override
    public void showWifiSsid(String ssid) {
        tvIp.setText(ssid);
        // Starts the polling loop: after 5000 ms the handler fires, sets wifiConnected and
        // reconnects.
        handler.sendEmptyMessageDelayed(requestWhat, 5000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_name);
        tvPrinterState = findViewById(R.id.tv_printer_state);
        tvConnectState = findViewById(R.id.tv_connect_state);
        tvBlueMac = findViewById(R.id.tv_blue_mac);
        tvWifiState = findViewById(R.id.tv_wifi_state);
        tvIp = findViewById(R.id.tv_ip);
    }

    @Override
    protected WifiConfigPresenter createPresenter() {
        return new WifiConfigPresenter(this);
    }

    @Override
    public void showResult(String state) {
        // Switches the presenter to mode 0 before showing the result text appended to the
        // connected label.
        getPresenter().selectMode(0);
        tvWifiState.setText("已连接" + state);
    }

    @Override
    public void setLinkState(int state) {
        // 0 is connected and 1 is not connected; any other value, negatives included, is shown as
        // a failure.
        if (state == 0) {
            tvConnectState.setText("已连接");
        } else if (state == 1) {
            tvConnectState.setText("未连接");
        } else {
            tvConnectState.setText("连接失败");
        }
    }

    @Override
    public void showDeviceParams(int connectStates, int deviceStates, int mode) {
        tvConnectState.setText("已连接");
        tvPrinterState.setText(PrinterMessages.getDeviceStatusMessage(deviceStates));
        // While polling, the Wi-Fi label is left unchanged and the next reconnect is queued 5
        // seconds out; onPause removes it.
        if (wifiConnected) {
            handler.sendEmptyMessageDelayed(requestWhat, 5000);
            return;
        }
        // Mode 2 shows the network connection status, and codes 3, 4 and 5 also make the presenter
        // reset its buffer. Any other mode is named on screen and the presenter is switched with
        // selectMode(1).
        if (mode == 2) {
            tvWifiState.setText(PrinterMessages.getConnectionStatus(connectStates));
            if (connectStates == 3 || connectStates == 4 || connectStates == 5) {
                getPresenter().resetBuffer();
            }
        } else {
            tvWifiState.setText("当前处于" + PrinterMessages.getPrintModeName(mode));
            getPresenter().selectMode(1);
        }
    }

    @Override
    public void onBackPressed() {
        // Releases presenter resources before finishing; the ib_back click also comes through
        // here.
        getPresenter().releaseAll();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.re_wifi:
                // Configuration needs the phone on a Wi-Fi network, so Wi-Fi switched off or an
                // empty current SSID opens the guide instead.
                if (!wifiHelper.isWifiEnabled() || TextUtils.isEmpty(wifiHelper.getCurrentSsid(this))) {
                    showWifiGuide();
                } else {
                    // A fresh bundle on each click carries the printer and its serial number to
                    // ConfigWifiActivity.
                    extraBundle = new Bundle();
                    extraBundle.putParcelable("data", printerInfo);
                    extraBundle.putString("sn", printerInfo.getSn());
                    SystemUtils.openActivity(this, ConfigWifiActivity.class, extraBundle);
                }
                break;
            case R.id.re_ip:
                // 进入IP设置界面
                extraBundle = new Bundle();
                extraBundle.putInt("type", 1);
                SystemUtils.openActivity(this, SettingPrintEtherNetActivity.class, extraBundle);
                break;
            case R.id.re_wh:
                // 打印机维护界面
                SystemUtils.openActivity(this, SettingMaintainActivity.class, null);
                break;
            case R.id.bt_confirm:
                // Closes the guide, then opens the system Wi-Fi settings so the user can join a
                // network and come back.
                wifiGuideDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts again from a plain connect, so polling resumes only
        // after the next showWifiSsid.
        wifiConnected = false;
        getPresenter().startConnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null drops every pending message, which stops the 5-second reconnect loop while
        // the screen is hidden.
        handler.removeCallbacksAndMessages(null);
        if (wifiGuideDialog != null) {
            wifiGuideDialog.dismiss();
        }
    }
}
