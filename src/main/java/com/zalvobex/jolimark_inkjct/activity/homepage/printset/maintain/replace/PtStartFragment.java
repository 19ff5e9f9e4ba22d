/*
 * Shows the fragment_ghpt1 layout, and its start button asks the hosting SettingReplacePTActivity
 * to send step (8, 1). This pairs with the (8, 2) that PtFinishFragment sends at the end.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class PtStartFragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ghpt1;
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
        // Only bt_start is handled. The cast throws ClassCastException if the host is not a
        // SettingReplacePTActivity.
        if (v.getId() == R.id.bt_start) {
            ((SettingReplacePTActivity) getActivity()).sendStep(8, 1);
        }
    }
}
