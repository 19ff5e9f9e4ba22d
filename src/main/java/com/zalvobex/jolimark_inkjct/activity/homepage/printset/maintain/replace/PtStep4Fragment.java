/*
 * Shows the fragment_ghpt4 layout, whose next button moves the host SettingReplacePTActivity on to
 * PtFinishFragment. That is the screen that sends the closing step (8, 2).
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class PtStep4Fragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ghpt4;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.bt_next).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onClick(View v) {
        // A new PtFinishFragment is created on each tap. The cast throws ClassCastException if the
        // host is not a SettingReplacePTActivity.
        if (v.getId() == R.id.bt_next) {
            ((SettingReplacePTActivity) getActivity()).navigateTo(new PtFinishFragment());
        }
    }
}
