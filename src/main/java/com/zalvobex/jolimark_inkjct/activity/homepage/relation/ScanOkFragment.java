/*
 * Success page, shown after a bind succeeds or after a query finds no apps. Loading it marks the
 * home page for refresh. Its buttons either leave the flow or continue to Wi‑Fi setup, and the
 * Wi‑Fi button is hidden when ui_type is 1.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.HomePageCache;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class ScanOkFragment extends PresenterFragment {
    public static ScanOkFragment newInstance(){
        ScanOkFragment fragment = new ScanOkFragment();
        // An empty Bundle still gives getArguments() a non-null value.
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan_result_ok;
    }

    @Override
    protected void initData(){
        // Runs each time this page loads data, setting the refresh flag on a fresh HomePageCache.
        new HomePageCache().setNeedRefresh(true);
    }

    @Override
    protected void initView(View view, Bundle savedState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_back).setOnClickListener(this);
        View bt_config_net = view.findViewById(R.id.bt_config_net);
        bt_config_net.setOnClickListener(this);
        if(((RelationAppActivity)getActivity()).getUiType()==1){
            bt_config_net.setVisibility(View.GONE);
        }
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
        switch (v.getId()){
        // The title-bar back button falls through to finish below without opening MainActivity.
        case R.id.ib_back:
            break;
        case R.id.bt_back:
            // As on the error page, ui_type 1 first restarts MainActivity with the stack cleared
            // above it.
            if(((RelationAppActivity)getActivity()).getUiType()==1){
                SystemUtils.openActivityClearTop(getActivity(), MainActivity.class, null);
            }
            break;
        case R.id.bt_config_net:
            ((RelationAppActivity)getActivity()).openConfigWifi();
            // Returns rather than breaking because openConfigWifi already finishes the activity.
            return;
        default:
            // Any other view id leaves the activity open.
            return;
        }
        getActivity().finish();
    }
}
