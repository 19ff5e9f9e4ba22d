/*
 * Final screen after the printer confirms the network settings; both of its buttons finish the
 * hosting activity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class WifiSuccessFragment extends PresenterFragment {

    /**
     * Takes no arguments; the empty bundle only sets the arguments object.
     */
    public static WifiSuccessFragment newInstance() {
        WifiSuccessFragment fragment = new WifiSuccessFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_config_wifi_ok;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_back || id == R.id.ib_back) {
            // Finishing rather than popping ends the whole setup at once, and the activity's
            // onDestroy then stops the Bluetooth scan and link.
            getActivity().finish();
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
