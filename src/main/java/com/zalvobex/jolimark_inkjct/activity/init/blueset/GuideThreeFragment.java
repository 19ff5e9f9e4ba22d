/*
 * Last page of the setup guide. Its next button ends the guide through
 * SetGuideActivity.finishGuide, and its back button returns to the previous page through
 * handleBack.
 */
package com.zalvobex.jolimark_inkjct.activity.init.blueset;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class GuideThreeFragment extends PresenterFragment<BasePresenter2> implements BaseView {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_three;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // 下一页
        view.findViewById(R.id.bt_next).setOnClickListener(this);
        // Both buttons route to onClick, which casts the host to SetGuideActivity, so this
        // fragment works only inside that activity.
        view.findViewById(R.id.ib_back).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Clicks from other views do nothing. finishGuide cancels pending printer commands only
        // when the guide was opened with type 0.
        if (viewId == R.id.ib_back) {
            // 返回上一级
            ((SetGuideActivity) getActivity()).handleBack();
        } else if (viewId == R.id.bt_next) {
            ((SetGuideActivity) getActivity()).finishGuide();
        }

    }
}
