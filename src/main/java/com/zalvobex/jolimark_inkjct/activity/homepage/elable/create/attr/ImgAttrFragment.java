/*
 * Image attribute panel for the label editor: it inflates R.layout.attr_img and points its six
 * alignment buttons at the parent LableAttrFragment, which receives their clicks. No
 * image-specific state is read or written here.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.attr;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.LableAttrFragment;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ImgAttrFragment extends PresenterFragment<BasePresenter2> implements BaseView {


    @Override
    protected int getLayoutId() {
        return R.layout.attr_img;
    }

    /**
     * Taken from getParentFragment() in initView and used as the click listener for every
     * alignment button.
     */
    private LableAttrFragment createFragment;

    private void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint run the same isViewCreated && isVisibleToUser check, so lazyLoad can be reached from either and must
        // cope with being called more than once.
        if (isViewCreated && isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The check reads the isVisibleToUser field rather than the visible argument, so it uses
        // whatever state the base class holds after the super call.
        if (isViewCreated && isVisibleToUser) {
            lazyLoad();
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // getParentFragment() must return a LableAttrFragment or this cast throws.
        createFragment = (LableAttrFragment) getParentFragment();
        // A single listener object serves all six buttons, so the parent has to tell them apart by
        // the clicked view.
        view.findViewById(R.id.ib_align_left).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_right).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_top).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_bottom).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_ch).setOnClickListener(createFragment);
        view.findViewById(R.id.ib_align_cv).setOnClickListener(createFragment);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // getContext() is non-null only while the fragment is attached, so the presenter must be
        // created during that window.
        return new BasePresenter2(getContext());
    }
}
