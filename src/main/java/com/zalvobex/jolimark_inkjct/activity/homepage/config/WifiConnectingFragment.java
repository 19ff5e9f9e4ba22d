/*
 * Drives the send-and-confirm part of Wi-Fi setup with a Handler used as a timer. When
 * ConfigWifiActivity forwards send result 100, a device read is scheduled after 6 seconds and a
 * failure after 20 seconds. Each status below 4 that comes back schedules another read 2 seconds
 * later, and a status of 4 or more cancels all timers and shows success. Results 101 and 102 go
 * straight to the error screen, and other results and connect steps update the progress text
 * through updateConnectState.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

/**
 * Shows progress while the Wi-Fi credentials are sent and ends on the success or error screen.
 * Every callback casts getActivity() to ConfigWifiActivity, so it must be hosted there.
 */
public class WifiConnectingFragment extends PresenterFragment {

    private TextView hintText, stateText;
    // message 1 polls the device again, any other message ends the attempt as failed
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                ((ConfigWifiActivity) getActivity()).getPresenter().readCharacteristic();
            } else {
                // Pending reads are cancelled before leaving so no further read is sent after the
                // failure.
                timeoutHandler.removeCallbacksAndMessages(null);
                ((ConfigWifiActivity) getActivity()).showErrorFragment("配置失败，请检查密码是否正确");
            }
            return true;
        }
    });

    /**
     * Credentials travel in the arguments so they survive recreation; updateConnectState reads
     * them when state 0 arrives.
     */
    public static WifiConnectingFragment newInstance(String ssid, String pwd) {
        WifiConnectingFragment fragment = new WifiConnectingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("pwd", pwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_config_wifi_connecting;
    }

    @Override
    protected void initData() {
        // Replays the state the activity recorded before this view existed, with update true.
        updateConnectState(((ConfigWifiActivity) getActivity()).getConnectState(), true);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        hintText = rootView.findViewById(R.id.tv_hint);
        stateText = rootView.findViewById(R.id.tv_connect_state);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            ((ConfigWifiActivity) getActivity()).popFragmentOrFinish();
        }
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Pending messages are dropped so no timer casts getActivity after the view is gone.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void onBleResult(int result) {
        if (result == 100) {
            SystemUtils.logDebug("蓝牙发送成功");
            // Each timer is removed before it is sent again, so a repeated 100 restarts the 6 and
            // 20 second countdowns instead of adding more.
            timeoutHandler.removeMessages(1);
            timeoutHandler.sendEmptyMessageDelayed(1, 6 * 1000);
            timeoutHandler.removeMessages(2);
            timeoutHandler.sendEmptyMessageDelayed(2, 20 * 1000);
        } else if (result == 101 || result == 102) {
            ((ConfigWifiActivity) getActivity()).showErrorFragment("蓝牙通信异常,请稍候重试");
        } else {
            updateConnectState(result, false);
        }
    }

    public void onConnectStep(int step) {
        updateConnectState(step, false);
    }

    /**
     * update is true only for the replay from initData: states 2 and 3 then retry the Bluetooth
     * connection instead of showing an error, and state 5 sets the connecting text only then.
     * State 0 sends the stored ssid and pwd through the presenter; values other than 0, 2, 3, 4
     * and 5, including the initial -1, change nothing.
     */
    private void updateConnectState(int state, boolean update) {
        if (state == 0) {
            stateText.setText("设备连接成功");
            hintText.setText("数据校验中...");
            String ssid = getArguments().getString("ssid");
            String pwd = getArguments().getString("pwd");
            ((ConfigWifiActivity) getActivity()).getPresenter().sendSsid(ssid, pwd);
        } else if (state == 2) {
            if (update) {
                hintText.setText("搜索设备中...");
                ((ConfigWifiActivity) getActivity()).connectBluetoothDevice();
            } else {
                ((ConfigWifiActivity) getActivity()).showErrorFragment("设备连接失败");
            }
        } else if (state == 3) {
            if (update) {
                hintText.setText("搜索设备中...");
                ((ConfigWifiActivity) getActivity()).connectBluetoothDevice();
            } else {
                ((ConfigWifiActivity) getActivity()).showErrorFragment("未找到对应设备");
            }
        } else if (state == 4) {
            hintText.setText("搜索设备中...");
        } else if (state == 5) {
            if (update)
                hintText.setText("正在连接设备...");
        }
    }

    /**
     * For example, after a send at 0 s the first read goes out at 6 s; a status of 2 reported then
     * schedules the next read for 8 s, and reads go on until a status of 4 or more or the failure
     * message at 20 s.
     */
    public void onBleStatus(int status) {
        if (status >= 4) {
            timeoutHandler.removeCallbacksAndMessages(null);
            ((ConfigWifiActivity) getActivity()).showSuccessFragment();
        } else
            timeoutHandler.sendEmptyMessageDelayed(1, 2 * 1000);
    }
}
