/*
 * First screen of the Bluetooth setup flow: next asks ConfigWifiActivity to go on to the Wi-Fi
 * config step, and back pops a screen or, with nothing stacked, leaves the activity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class WifiHintFragment extends PresenterFragment {

    /**
     * Takes no arguments; the empty bundle only sets the arguments object.
     */
    public static WifiHintFragment newInstance() {
        WifiHintFragment fragment = new WifiHintFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_config_hint;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.bt_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // showConfigStep pushes the config screen only when location services are on; otherwise
        // the location dialog shows and this screen stays.
        if (id == R.id.bt_next) {
            ((ConfigWifiActivity) getActivity()).showConfigStep();
        } else if (id == R.id.ib_back) {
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
}
