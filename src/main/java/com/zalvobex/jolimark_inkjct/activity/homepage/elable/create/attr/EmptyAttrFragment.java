/*
 * Inflates the attr_empty layout and wires no widgets; neither initData nor initView does
 * anything.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

/**
 * 未选择的属性窗口
 */
public class EmptyAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.attr_empty;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData runs only when both flags from PresenterFragment are set. setUserVisibleHint
        // may arrive before the view exists, and onResume covers a fragment that was already
        // marked visible.
        if (isViewCreated && isVisibleToUser) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (isViewCreated && isVisibleToUser) {
            loadData();
        }
    }


    private void loadData() {
    }

}
