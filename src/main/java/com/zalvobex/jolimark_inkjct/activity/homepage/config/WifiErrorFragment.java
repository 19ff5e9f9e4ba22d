/*
 * Shows a failure message passed in by ConfigWifiActivity, and both of its back buttons call
 * clearBackStack on that activity, so it must be hosted there.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class WifiErrorFragment extends PresenterFragment {

    /**
     * The message is kept in the arguments, so it survives recreation, and initView puts it into
     * tv_hint.
     */
    public static WifiErrorFragment newInstance(String msg) {
        WifiErrorFragment fragment = new WifiErrorFragment();
        Bundle arg = new Bundle();
        arg.putString("msg", msg);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_config_wifi_error;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.bt_back).setOnClickListener(this);
        TextView hintText = rootView.findViewById(R.id.tv_hint);
        hintText.setText(getArguments().getString("msg"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The top back button and the bottom button do the same thing here, unlike
        // WifiHintFragment, whose top back button pops one screen.
        if (id == R.id.bt_back || id == R.id.ib_back) {
            ((ConfigWifiActivity) getActivity()).clearBackStack();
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
