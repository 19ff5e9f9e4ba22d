/*
 * Shows a hint screen in the printer configuration flow. Its next button asks ConfigWifiActivity
 * to show the intro fragment, and its back button asks the activity to pop the fragment stack or
 * finish. It holds no data, so initData and onResume add nothing beyond the framework calls.
 * Because navigation goes through a cast of getActivity(), this fragment must be hosted by
 * ConfigWifiActivity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.popup.HintDialog;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ConfigWebHintFragment extends PresenterFragment {
    private HintDialog tipDialog;


    public static ConfigWebHintFragment newInstance() {
        ConfigWebHintFragment fragment = new ConfigWebHintFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webpage_config_hint;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The fragment is the click listener for both buttons, and onClick routes them by view id.
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_next).setOnClickListener(this);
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
            case R.id.bt_next:
                ((ConfigWifiActivity)getActivity()).showIntroFragment();
                break;
            case R.id.bt_confirm:
                tipDialog.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
