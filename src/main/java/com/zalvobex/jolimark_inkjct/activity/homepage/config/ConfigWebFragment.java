/*
 * Shows the printer's own configuration web page in a web view, but only while the phone is joined
 * to the printer's hotspot. onResume gets the printer address from the host activity's presenter.
 * If that address does not start with "192.168.201", a dialog asks the user to switch Wi-Fi, and
 * its confirm button opens the system Wi-Fi settings. Otherwise the page loads once and the loaded
 * flag blocks reloads on later resumes. Page titles from the web view replace the header text, and
 * the host must be ConfigWifiActivity because several methods cast getActivity() to it.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebViewClient;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.MyWebView;

import app.net.Hosts;
import app.popup.HintDialog;

public class ConfigWebFragment extends PresenterFragment implements MyWebView.PageLoadListener {
    private MyWebView webView;
    private TextView titleView;
    private HintDialog tipDialog;
    /**
     * Becomes true only after loadUrl runs. The dialog's confirm button clears it, so the hotspot
     * check runs again when the user comes back from settings.
     */
    private boolean loaded = false;


    public static ConfigWebFragment newInstance() {
        ConfigWebFragment fragment = new ConfigWebFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds the dialog on first use and reuses it after that. The fragment is its confirm
     * listener, so the dialog's bt_confirm click reaches onClick.
     */
    private void showWifiTip() {
        if (tipDialog == null) {
            tipDialog = new HintDialog(getContext());
            tipDialog.setTitleText("请将手机WI-FI连入打印机热点");
            tipDialog.setOnConfirmClickListener(this);
        }
        tipDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage_config;
    }

    @Override
    protected void initData() {
        webView.setWebViewClient(new WebViewClient());
        // Registering as the load listener is how page titles reach onTitleChanged.
        webView.setLoadListen(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_done).setOnClickListener(this);
        webView = view.findViewById(R.id.myWeb);
        titleView = view.findViewById(R.id.tv_title);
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
    public void onTitleChanged(String title) {
        // Empty titles are ignored, so the header keeps its previous text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                ((ConfigWifiActivity)getActivity()).popFragmentOrFinish();
                break;
            case R.id.bt_confirm:
                // bt_confirm can only come from the dialog, so tipDialog already exists here.
                tipDialog.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                // Returning from Wi-Fi settings triggers onResume, which must check the network
                // again.
                loaded = false;
                break;
            case R.id.bt_done:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This keeps the page from reloading on every resume once it has loaded.
        if (loaded) return;
        String ip = ((ConfigWifiActivity)getActivity()).getPresenter().getDeviceIp();

        // the phone must be on the printer's own hotspot
        if (!ip.startsWith("192.168.201")) {
            showWifiTip();
            return;
        }
        webView.loadUrl(Hosts.get("host.hotspot", "http://"+ip));
        loaded = true;
    }
}
