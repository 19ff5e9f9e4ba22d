/*
 * Shows the fragment_ghmh1 layout, and its start button asks the hosting SettingReplaceMHActivity
 * to send step (7, 1). This opens the sequence that MhFinishFragment closes with (7, 2).
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingReplaceMHActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class MhStartFragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ghmh1;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.bt_start).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onClick(View v) {
        // Other view ids are ignored. The cast throws ClassCastException unless the host is a
        // SettingReplaceMHActivity.
        if (v.getId() == R.id.bt_start) {
            ((SettingReplaceMHActivity) getActivity()).sendStep(7, 1);
        }
    }
}
