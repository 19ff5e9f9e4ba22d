/*
 * Shows the fragment_ghmh2 layout with one OK button, and a tap on it asks the hosting
 * SettingReplaceMHActivity to send step (7, 2). It does no work of its own in initData, and its
 * presenter holds no view-specific logic.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingReplaceMHActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class MhFinishFragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ghmh2;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Passing this works because the fragment is itself the click listener; the onClick
        // override below receives the tap.
        rootView.findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getContext());
    }

    /**
     * The host must be a SettingReplaceMHActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        // Sends only the closing step (7, 2); the activity finishes once the printer confirms it.
        if (v.getId() == R.id.bt_ok) {
            ((SettingReplaceMHActivity) getActivity()).sendStep(7, 2);
        }
    }
}
