/*
 * Shows the fragment_ghpt2 layout with a next button that moves the host SettingReplacePTActivity
 * on to PtStep3Fragment. No printer step is sent from this screen.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class PtStep2Fragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ghpt2;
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
        // Each tap builds a new PtStep3Fragment and hands it to the activity's navigateTo. A host
        // other than SettingReplacePTActivity makes the cast throw ClassCastException.
        if (v.getId() == R.id.bt_next) {
            ((SettingReplacePTActivity) getActivity()).navigateTo(new PtStep3Fragment());
        }
    }
}
