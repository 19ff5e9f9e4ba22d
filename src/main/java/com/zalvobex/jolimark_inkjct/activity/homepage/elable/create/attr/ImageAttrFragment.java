package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

/**
 * Attribute panel for image elements. It offers only the six alignment buttons and keeps no
 * reference to the image view.
 */
public class ImageAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView {

    private LableAttrFragment createActivity;

    @Override
    protected int getLayout() {
        return R.layout.attr_img;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        // The cast throws ClassCastException if l1() is not a LableAttrFragment.
        createActivity = (LableAttrFragment) l1();
        // All six alignment buttons share the same listener, the LableAttrFragment itself.
        v.findViewById(R.id.ib_align_left).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_right).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_top).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_bottom).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_ch).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_cv).setOnClickListener(createActivity);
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
