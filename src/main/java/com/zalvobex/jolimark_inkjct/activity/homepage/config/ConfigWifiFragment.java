/*
 * Collects the Wi-Fi password the printer should join and passes it, with the phone's current
 * network name, to ConfigWifiActivity.showWifiConnecting. The network name is not typed: onResume
 * fills the label from the presenter's current SSID, but only while the phone is on Wi-Fi. When it
 * is not, a dialog asks the user to connect, and its confirm button opens the system Wi-Fi
 * settings. The connect button checks Wi-Fi again and then requires a password unless the current
 * network is open. The presenter is reached through the host activity, which must be
 * ConfigWifiActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.popup.HintDialog;
import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ConfigWifiFragment extends PresenterFragment {
    /**
     * This label shows the SSID that onResume set, and the connect handler reads the SSID back
     * from it.
     */
    private TextView ssidView;
    private EditText pwdView;
    private HintDialog tipDialog;


    public static ConfigWifiFragment newInstance() {
        ConfigWifiFragment fragment = new ConfigWifiFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds the dialog once and reuses it. The fragment is its confirm listener, so bt_confirm is
     * handled in onClick.
     */
    private void showWifiTip() {
        if (tipDialog == null) {
            tipDialog = new HintDialog(getContext());
            tipDialog.setTitleText("配置打印机网络前，请将手机连入WI-FI");
            tipDialog.setOnConfirmClickListener(this);
        }
        tipDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_config_wifi;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ssidView = view.findViewById(R.id.tv_ssid);
        pwdView = view.findViewById(R.id.et_pwd);
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_connect).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                ((ConfigWifiActivity)getActivity()).popFragmentOrFinish();
                break;
            case R.id.bt_connect:
                String ssid = ssidView.getText().toString().trim();
                // The check runs again here because the phone can leave Wi-Fi between onResume and
                // the click. If it has, the dialog appears again and nothing is sent.
                if (!((ConfigWifiActivity)getActivity()).getPresenter().isWifiConnected()) {
                    showWifiTip();
                    return;
                }
                // Trimming means a password made only of spaces counts as empty. For example, "  "
                // becomes "" and is rejected on a secured network.
                String pwd = pwdView.getText().toString().trim();
                // An empty password is accepted only when isOpenNetworkConnected() returns true.
                if (!((ConfigWifiActivity)getActivity()).getPresenter().isOpenNetworkConnected() &&
                        TextUtils.isEmpty(pwd)) {
                    SystemUtils.showToast(getContext(),"当前密码不能为空");
                    return;
                }
                ((ConfigWifiActivity)getActivity()).showWifiConnecting(ssid,pwd);
                break;
            case R.id.bt_confirm:
                // The dialog must have been shown before bt_confirm can be clicked, so tipDialog
                // is not null here.
                tipDialog.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from Wi-Fi settings, so the label stays
        // in step with the phone's current network.
        if (!((ConfigWifiActivity)getActivity()).getPresenter().isWifiConnected()) {
            showWifiTip();
            return;
        }
        ssidView.setText(((ConfigWifiActivity)getActivity()).getPresenter().getSsid());
    }
}
