/*
 * Runs the printer Wi-Fi setup as a stack of fragments in R.id.content and relays Bluetooth events
 * from DeviceConfigPresenter to the connecting screen. After fine location permission is granted,
 * ensureLocationEnabled either starts connectBluetoothDevice for the device matching the "sn"
 * extra or asks the user to turn location on, and initData adds the first screen chosen by the
 * "type" extra. Each result or step is stored in connectState and forwarded only while
 * WifiConnectingFragment is visible, and that fragment reads the stored value when it builds.
 * Results from the Bluetooth enable and location settings screens return through onActivityResult
 * to retry the connection.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.popup.HintDialog;
import app.util.SystemUtils;

public class ConfigWifiActivity extends PresenterActivity<DeviceConfigPresenter> implements ConfigWifiView {

    /**
     * Kept so Bluetooth callbacks can be forwarded; after recreation initData finds it again by
     * its "connect" tag.
     */
    private WifiConnectingFragment connectFragment;
    private HintDialog locationDialog;
    /**
     * Latest value from onBleResult or onConnectStep, -1 until one arrives; WifiConnectingFragment
     * reads it through getConnectState when it builds, to catch up on events sent while it was not
     * visible.
     */
    private int connectState = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_layout;
    }

    @Override
    protected void initView() {
        // Until fine location is granted, neither the location check nor the Bluetooth search
        // starts.
        requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                ensureLocationEnabled();
            }
        }, R.string.permiss_tip, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // On recreation the fragment manager restores the screens itself, so only the reference to
        // the connecting fragment is refreshed; adding the first screen again would put a second
        // one into R.id.content.
        if (savedInstanceState != null) {
            connectFragment = (WifiConnectingFragment) getSupportFragmentManager().findFragmentByTag("connect");
        } else {
            Fragment first;
            // Type 0, the default, is the Bluetooth flow starting at WifiHintFragment; any other
            // type starts at ConfigWebHintFragment.
            if (intent.getIntExtra("type", 0) == 0)
                first = WifiHintFragment.newInstance();
            else
                first = ConfigWebHintFragment.newInstance();
            switchFragment(first);
        }
    }

    @Override
    protected DeviceConfigPresenter createPresenter() {
        return new DeviceConfigPresenter(this);
    }

    @Override
    public void onBleStatus(int status) {
        // Events are dropped unless the connecting fragment exists and is visible.
        if (connectFragment != null && connectFragment.isVisible()) {
            connectFragment.onBleStatus(status);
        }
    }

    @Override
    public void onBleResult(int result) {
        // Stored before the visibility check so a connecting fragment built later can replay it.
        connectState = result;
        if (connectFragment != null && connectFragment.isVisible()) {
            connectFragment.onBleResult(result);
        }
    }

    @Override
    public void onDeviceReset(int state) {
        // The printer's answer to the status command sent to the IP it reported: 0 it joined the
        // network and was saved, 1 it refused, -1 no answer.
        if (connectFragment != null && connectFragment.isVisible()) {
            if (state == 0) {
                showSuccessFragment();
            } else {
                showErrorFragment(state == 1 ? "配置失败，请检查密码是否正确" : "设备连接失败");
            }
        }
    }


    protected void pushFragment(Fragment fragment) {
        pushFragmentWithTag(fragment, null);
    }

    /**
     * Adds without a back stack entry, so the first screen is the base that popFragmentOrFinish
     * leaves through onBackPressed.
     */
    protected void switchFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Replaces the current screen with slide animations and records a back stack entry so back
     * returns to it; a non-empty tag lets the screen be found with findFragmentByTag.
     */
    protected void pushFragmentWithTag(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out,
                R.anim.activity_left_in, R.anim.activity_right_out);
        if (TextUtils.isEmpty(tag))
            fragmentTransaction.replace(R.id.content, fragment);
        else
            fragmentTransaction.replace(R.id.content, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    protected void popFragmentOrFinish() {
        // Falls back to onBackPressed when getSupportFragmentManager().getBackStackEntryCount() is zero.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            onBackPressed();
        }
    }

    protected void clearBackStack() {
        // Called by both back buttons of WifiErrorFragment.
        getSupportFragmentManager().popBackStack(1, 1);
    }

    /**
     * Bluetooth must be ready before anything else, or only the enable request is started. When
     * connected to a device whose name contains "sn", step 0 is reported at once and no search
     * runs. Connected to another device, the link is stopped before searching.
     */
    protected void connectBluetoothDevice() {
        String shopCode = getIntent().getStringExtra("sn");
        if (!getPresenter().isBluetoothReady()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 comes back to onActivityResult, which retries this method only if
            // Bluetooth is then ready; if the user declines, nothing further happens.
            startActivityForResult(intent, 2);
        } else {
            if (getPresenter().isConnected()) {
                if (getPresenter().deviceNameContains(shopCode)) {
                    onConnectStep(0);
                    return;
                } else {
                    getPresenter().stopLink();
                }
            }
            getPresenter().searchDevice(shopCode);
        }
    }

    protected void showConfigStep() {
        // With location on, ensureLocationEnabled also starts connectBluetoothDevice again before
        // the config screen is pushed; with it off, only the location dialog shows. For a
        // non-Bluetooth type it returns true and the screen is just pushed.
        if (ensureLocationEnabled()) {
            pushFragmentWithTag(ConfigWifiFragment.newInstance(), "config");
        }
    }

    protected void showWifiConnecting(String ssid, String pwd) {
        // Stored before pushing so Bluetooth callbacks reach this instance once it is visible.
        connectFragment = WifiConnectingFragment.newInstance(ssid, pwd);
        pushFragmentWithTag(connectFragment, "connect");
    }

    protected void showErrorFragment(String msg) {
        pushFragment(WifiErrorFragment.newInstance(msg));
    }

    protected void showSuccessFragment() {
        pushFragment(WifiSuccessFragment.newInstance());
    }

    protected void showIntroFragment() {
        pushFragment(ConfigWebFragment.newInstance());
    }

    private void showLocationDialog() {
        // Built once and reused; its confirm button opens the system location settings with
        // request code 111.
        if (locationDialog == null) {
            locationDialog = new HintDialog(this);
            locationDialog.setTitleText(getText(R.string.search_ble_tip));
            locationDialog.setConfirmText("立即开启");
            locationDialog.setHintText("定位服务未开启");
            locationDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 111);
                    locationDialog.dismiss();
                }
            });
        }
        locationDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the location settings screen and 2 the Bluetooth enable request; in both cases
        // the connection is retried only when that service is now on.
        if (requestCode == 111) {
            if (SystemUtils.isLocationEnabled(this)) {
                connectBluetoothDevice();
            }
        } else if (requestCode == 2) {
            if (getPresenter().isBluetoothReady()) {
                connectBluetoothDevice();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any scan and Bluetooth link so they do not outlive this screen.
        getPresenter().stopScan();
        getPresenter().stopLink();
        super.onDestroy();
    }

    /**
     * Returns true when setup may go on. For type 0 that means location services are on, and the
     * Bluetooth connection is then started as well; otherwise the location dialog is shown and
     * false is returned.
     */
    public boolean ensureLocationEnabled() {
        // only the Bluetooth flow (type 0) needs location services
        if (getIntent().getIntExtra("type", 0) != 0)
            return true;
        boolean enabled = SystemUtils.isLocationEnabled(this);
        if (enabled) {
            connectBluetoothDevice();
        } else {
            showLocationDialog();
        }
        return enabled;
    }

    public int getConnectState() {
        return connectState;
    }

    @Override
    public void onConnectStep(int step) {
        // Recorded even when the fragment is absent: a step 0 reported by connectBluetoothDevice
        // before the connecting screen is pushed is replayed when that screen builds, which then
        // sends the credentials.
        connectState = step;
        if (connectFragment != null && connectFragment.isVisible()) {
            connectFragment.onConnectStep(connectState);
        }
    }
}
