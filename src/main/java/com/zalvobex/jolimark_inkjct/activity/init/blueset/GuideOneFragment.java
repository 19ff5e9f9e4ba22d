/*
 * First page of the setup guide, with no logic of its own. Its buttons call the hosting
 * SetGuideActivity to skip the guide, go back, or move on to GuideTwoFragment.
 */
package com.zalvobex.jolimark_inkjct.activity.init.blueset;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class GuideOneFragment extends PresenterFragment<BasePresenter2> implements BaseView {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_one;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Only the skip button and ib_look get this fragment as their listener.
        view.findViewById(R.id.bt_skip).setOnClickListener(this);
        view.findViewById(R.id.ib_look).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onClick(View v) {
        // Any click other than skip or back, ib_look here, moves to the second page through an
        // animated replace that is added to the back stack.
        if (v.getId() == R.id.bt_skip) {
            ((SetGuideActivity) getActivity()).skipGuide();
        } else if (v.getId() == R.id.ib_back) {
            // 返回上一级
            ((SetGuideActivity) getActivity()).handleBack();
        } else {
            ((SetGuideActivity) getActivity()).navigateTo(new GuideTwoFragment());
        }
    }
}
