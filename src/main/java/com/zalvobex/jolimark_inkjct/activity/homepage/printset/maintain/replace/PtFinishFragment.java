/*
 * Shows the fragment_ghpt5 layout, the last screen of the Pt screens. Its OK button asks the
 * hosting SettingReplacePTActivity to send step (8, 2), after PtStep4Fragment has navigated here.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.replace;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.printset.maintain.SettingReplacePTActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class PtFinishFragment extends PresenterFragment<BasePresenter2> implements BaseView {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ghpt5;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // The fragment is its own click listener, so the tap comes back to onClick below.
        rootView.findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // A BasePresenter2 built from the fragment's context is all this screen needs, because the
        // printer step goes through the activity, not this presenter.
        return new BasePresenter2(getContext());
    }

    @Override
    public void onClick(View v) {
        // Sends only the closing step (8, 2); the activity finishes once the printer confirms it.
        // The cast throws ClassCastException unless getActivity() returns a SettingReplacePTActivity.
        if (v.getId() == R.id.bt_ok) {
            ((SettingReplacePTActivity) getActivity()).sendStep(8, 2);
        }
    }
}
