/*
 * Settings hub for one bound printer, reading its name, sn and type from the launch intent. Type 3
 * printers show the maintenance and settings rows and use the role the presenter reports; every
 * other type hides those rows and is treated as role 1. Maintenance and Ethernet setup need
 * location services, then Bluetooth, then a connection. connectType records which of the two the
 * user chose, so an asynchronous connect result or a return from location settings resumes the
 * right screen. Sub-screens answer with request 1 (name), 2 (admin phone) or 3 (Bluetooth enable),
 * which onActivityResult handles.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.config.ConfigWifiActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.firmware.SettingFirmwareActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingMaintainActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterBindPresenter;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.printer.PrinterBindView;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.safety.SettingPrintNameActivity;
import com.zalvobex.jolimark_inkjct.activity.homepage.relation.RelationAppActivity;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.popup.HintDialog;
import app.popup.SimpleHintDialog;
import app.util.SystemUtils;

public class SettingPrinterActivity extends PresenterActivity<PrinterBindPresenter> implements PrinterBindView {

    /**
     * Each navigation builds a new bundle here, so keys put in for one screen never reach another.
     */
    Bundle extras;
    private String sn;
    private TextView titleText, phoneText;
    /**
     * role 0 and role 2 block admin-only actions in checkAdmin, and any other value lets them
     * through. printType 3 is the only type with the full settings set.
     */
    private int role, printType;
    private HintDialog locationDialog;
    private SimpleHintDialog tipDialog;
    /**
     * 0 selects maintenance and 1 selects Ethernet setup. It stays 0 until a tile sets it.
     */
    private int connectType = 0;
    /** The printer's name from its basic info; null until that has come back and been saved. */
    private String printerName;

    /**
     * Returns true only when role is neither 0 nor 2. The "set an admin first" dialog is built
     * once, reused on later calls, and reports its confirm click to this activity's onClick. Role
     * 2 instead shows the admin's phone number from the presenter.
     */
    private boolean checkAdmin() {
        if (role == 0) {
            if (tipDialog == null) {
                tipDialog = new SimpleHintDialog(this);
                tipDialog.setTitleText("请先设置管理员");
                tipDialog.setOnConfirmClickListener(this);
            }
            tipDialog.show();
            return false;
        } else if (role == 2) {
            SystemUtils.showToast(this, "您当前不是该打印机的管理员，请联系" + getPresenter().getAdminMobile() + "操作！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Type 0 leads to maintenance and type 1 to Ethernet setup; any other type does nothing. If
     * Bluetooth is not ready, the user is asked to turn it on. If it is connected, the screen opens
     * directly; otherwise the presenter connects by sn and showConnectState picks the screen from
     * connectType.
     */
    private void connectPrinter(int type) {
        if (type == 0) {
            if(!getPresenter().isBluetoothReady()) {
                // request code 3 retries the connection once Bluetooth is on
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 3);
                return;
            }

            // An existing connection skips the connect step and opens maintenance straight away.
            if(getPresenter().isConnected()) {
                extras = new Bundle();
                extras.putString("sn", sn);
                SystemUtils.openActivity(this, SettingMaintainActivity.class, extras);
                return;
            }
        } else if (type == 1) {
            if(!getPresenter().isBluetoothReady()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 3);
                return;
            }

            if(getPresenter().isConnected()) {
                extras = new Bundle();
                extras.putInt("type", 1);
                extras.putString("sn", sn);
                SystemUtils.openActivity(this, SettingPrintEtherNetActivity.class, extras);
                return;
            }
        } else {
            return;
        }

        // Reached only for type 0 or 1 with Bluetooth ready but no connection. The result comes
        // back through showConnectState.
        getPresenter().connectPrinter(sn);
    }

    /**
     * The dialog is built on first use and reused afterwards. Its confirm button is handled in
     * onClick, which opens the system location settings with request 111.
     */
    private void showLocationTip() {
        if (locationDialog == null) {
            locationDialog = new HintDialog(this);
            locationDialog.setTitleText(getText(R.string.search_ble_tip));
            locationDialog.setHintText("定位服务未开启");
            locationDialog.setConfirmText("立即开启");
            locationDialog.setOnConfirmClickListener(this);
        }
        locationDialog.show();
    }

    /**
     * Role 2 is refused with the admin's phone number. Role 1 adds type 1 to tell the phone screen
     * the user is admin. The new number comes back on request 2.
     */
    private void openManage() {
        if (role == 2) {
            SystemUtils.showToast(this, "您当前不是该打印机的管理员，请联系" + getPresenter().getAdminMobile() + "操作！");
            return;
        }
        extras = new Bundle();
        extras.putString("sn", sn);
        if (role == 1) {
            extras.putInt("type", 1);
        }
        SystemUtils.openActivityForResult(this, SettingPrintPhoneActivity.class, 2, extras);
    }

    private void openRelation() {
        // With an empty app list the user only sees a toast, and the relation screen never opens.
        if (getPresenter().getAppList().size() < 1) {
            SystemUtils.showToast(this, "暂无适配应用！");
            return;
        }
        extras = new Bundle();
        extras.putString("sn", sn);
        extras.putInt("print_type", printType);
        extras.putInt("ui_type", 1);
        SystemUtils.openActivity(this, RelationAppActivity.class, extras);
    }

    @Override
    public void showPrinterInfo(String name, String email, String phone, int flag, int role) {
        printerName = name;
        // Only type 3 printers take the reported role. For example, a type 0 printer reported with
        // role 2 still gets role 1, so checkAdmin lets it through.
        if (printType == 3) {
            this.role = role;
        } else {
            this.role = 1;
        }
        // A null or empty phone clears the field, so no stale number stays on screen.
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(phone);
        } else {
            phoneText.setText("");
        }
    }

    @Override
    public void showConnectState(int state) {
        String msg;
        // -1 means the device was not found and 0 means connected. Any other state is reported as
        // a failed connection.
        if (state == -1) {
            msg = "没有发现该设备的蓝牙";
        } else if (state == 0) {
            // connectType was set by the tile the user tapped, so a connection started for
            // maintenance opens maintenance and anything else opens Ethernet setup.
            if (connectType == 0) {
                extras = new Bundle();
                extras.putString("sn", sn);
                SystemUtils.openActivity(this, SettingMaintainActivity.class, extras);
            } else {
                extras = new Bundle();
                extras.putInt("type", 1);
                SystemUtils.openActivity(this, SettingPrintEtherNetActivity.class, extras);
            }
            return;
        } else {
            msg = "蓝牙连接失败";
        }
        SystemUtils.showToast(this, msg);
    }

    @Override
    public void showResult(int action, int flag, String msg) {
        // Only flag 4 with action 1, a finished unbind, does anything. The presenter drops this
        // sn, the caller gets RESULT_OK, and the screen closes.
        if (flag == 3) {

        } else if (flag == 4) {
            if (action == 1) {
                presenter.handleSnChange(sn);
                SystemUtils.showToast(this, "解除绑定成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void showUnbindResult(int flag) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the location settings screen
        if (requestCode == 111) {
            // This is checked before resultCode, so the flow resumes whenever location is now on,
            // whatever result the settings screen returned.
            if (SystemUtils.isLocationEnabled(this)) {
                connectPrinter(connectType);
            }
            return;
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {

            // The new name is read from the presenter's saved value, not from the returned intent.
            titleText.setText(getPresenter().getSavedName());
        } else if (requestCode == 2) {
            // With RESULT_OK the phone screen is expected to return an intent carrying
            // "mobilelog". A null or empty value leaves the shown phone as it was.
            String mobile = data.getStringExtra("mobilelog");
            if (!TextUtils.isEmpty(mobile)) {
                phoneText.setText(mobile);
            }
            // A returned number that differs from the saved mobile, including a missing one, sets
            // role to 2, so admin-only actions are blocked from then on.
            if (!getPresenter().getSavedMobile().equals(mobile)) {
                role = 2;
            }
        } else if (requestCode == 3) {
            // Request 3 is the Bluetooth enable prompt. After it is accepted, the presenter
            // connects directly without the isConnected shortcut.
            getPresenter().connectPrinter(sn);
        }
    }

    @Override
    protected void initView() {
        // titleText is bound in initData, so initData must run before this method.
        titleText.setText(getIntent().getStringExtra("name"));
        sn = getIntent().getStringExtra("sn");

        getPresenter().loadPrintApps(sn);

        getPresenter().loadPrinterInfo(sn);
        // Location permission is requested up front, but granting it starts nothing. The
        // maintenance and IP flows check the location service themselves when tapped.
        requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {

            }
        }, R.string.permiss_tip, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneText = findViewById(R.id.tv_phone);
        titleText = findViewById(R.id.tv_title);

        // A missing type defaults to 0, which hides the maintenance and settings rows.
        printType = getIntent().getIntExtra("type", 0);
        if (printType != 3) {
            findViewById(R.id.lin_set).setVisibility(View.GONE);
            findViewById(R.id.re_set_maintain).setVisibility(View.GONE);
        }
    }

    @Override
    protected PrinterBindPresenter createPresenter() {
        return new PrinterBindPresenter(this);
    }

    @Override
    public void onBackPressed() {
        // Bluetooth is stopped before the screen closes. The back button in the layout comes
        // through here too.
        getPresenter().stopBluetooth();
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_printer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.re_set_maintain:
                // connectType is set before the location check so that a later return on request
                // 111 resumes maintenance.
                connectType = 0;
                if (SystemUtils.isLocationEnabled(this)) {
                    connectPrinter(connectType);
                } else {
                    showLocationTip();
                }
                break;
            case R.id.re_set_relation:
                openRelation();
                break;
            case R.id.re_set_manage:
                openManage();
                break;
            case R.id.re_set_ip:
                // Unlike maintenance, Ethernet setup first requires checkAdmin to pass.
                connectType = 1;
                if (checkAdmin()) {
                    if (SystemUtils.isLocationEnabled(this)) {
                        connectPrinter(connectType);
                    } else {
                        showLocationTip();
                    }
                }
                break;
            case R.id.re_set_safety:
                if (checkAdmin()) {
                    extras = new Bundle();
                    extras.putString("sn", sn);
                    SystemUtils.openActivity(this, SettingPrintSafetyActivity.class, extras);
                }
                break;
            case R.id.re_set_upgrade:
                if (checkAdmin()) {
                    // Firmware upgrade exists only for type 3, so for other types the tap does
                    // nothing even when checkAdmin passes.
                    if (printType == 3) {
                        extras = new Bundle();
                        extras.putString("sn", sn);
                        SystemUtils.openActivity(this, SettingFirmwareActivity.class, extras);
                    }
                }
                break;
            case R.id.re_set_name:
                // the rename screen edits the saved printer name and answers request 1 (handled in onActivityResult);
                // it opens once this printer's name is known and saved
                if (printerName == null) {
                    break;
                }
                extras = new Bundle();
                extras.putString("sn", sn);
                SystemUtils.openActivityForResult(this, SettingPrintNameActivity.class, 1, extras);
                break;
            case R.id.bt_unbind:
                getPresenter().removeBind(sn);
                break;
            case R.id.re_config_network:
                extras = new Bundle();
                // Type 3 printers open network setup with type 0, and every other printer type
                // uses 1.
                extras.putInt("type", printType == 3 ? 0 : 1);
                extras.putString("sn", sn);
                SystemUtils.openActivity(this, ConfigWifiActivity.class, extras);
                break;
            case R.id.bt_confirm:
                locationDialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 111);
                break;
            case R.id.bt_confirm1:
                tipDialog.dismiss();
                break;
            default:
                super.onClick(v);
        }
    }
}
