/*
 * Builds the attribute panel for an image element, which holds only the six alignment buttons.
 * initView routes each button to the parent LableAttrFragment as its click listener, and initData
 * adds nothing. onResume and setUserVisibleHint both call loadData, but only after the view exists
 * and while the fragment is visible.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ImageAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView {

    /**
     * Parent fragment that handles the alignment clicks; it is used only in initView.
     */
    private LableAttrFragment createActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.attr_img;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        // The cast throws ClassCastException if getParentFragment() is not a LableAttrFragment.
        createActivity = (LableAttrFragment) getParentFragment();
        v.findViewById(R.id.ib_align_left).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_right).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_top).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_bottom).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_ch).setOnClickListener(createActivity);
        v.findViewById(R.id.ib_align_cv).setOnClickListener(createActivity);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both hooks check the same two flags, because the visibility hint can change before the
        // view is created and onResume covers a fragment already visible.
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
