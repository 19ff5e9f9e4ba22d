/*
 * Shows one full-screen guide image chosen by an integer page type. newInstance stores the type in
 * the fragment arguments and initView reads it back after the layout is inflated, so instances
 * must come from newInstance for getArguments() to be non-null.
 */
package com.zalvobex.jolimark_inkjct.activity.init.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

/**
 * Describe:引导页 Fragment<br/>
 */
public class GuideFragment extends PresenterFragment<BasePresenter2> implements BaseView {

    /**
     * The type lives in the arguments Bundle rather than a field, so it is restored if the
     * fragment manager recreates the fragment.
     */
    public static GuideFragment newInstance(int type) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_guide;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ImageView iv_bj = view.findViewById(R.id.iv_bj);
        int type = getArguments().getInt("type");
        // Type 0 maps to guide_bj1 and 1 to guide_bj2; every other value, including 2 or a
        // negative number, falls through to guide_bj3.
        iv_bj.setImageResource(type == 0 ? R.drawable.guide_bj1 : type == 1 ? R.drawable.guide_bj2 : R.drawable.guide_bj3);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
