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
    /**
     * No element is bound here, so initData and initViews attach nothing and the panel is only the
     * attr_empty layout.
     */
    @Override
    protected int getLayout() {
        return R.layout.attr_empty;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(Q0());
    }

    @Override
    public void t2() {
        super.t2();
        if (a0 && Z) {
            loadData();
        }
    }

    @Override
    public void x3(boolean visible) {
        super.x3(visible);
        if (a0 && Z) {
            loadData();
        }
    }


    private void loadData() {
    }

}
