/*
 * Error page of the binding flow, showing the message passed in under "data". It is either the
 * activity's first page (print_type -1) or is pushed by showErrorFragment after a failed bind.
 * Both buttons end the whole activity rather than popping back to the grid.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.relation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class ScanErrorFragment extends PresenterFragment {
    public static ScanErrorFragment newInstance(String message){
        ScanErrorFragment fragment = new ScanErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", message);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan_result_error;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_back).setOnClickListener(this);
        TextView tvHint = view.findViewById(R.id.tv_error_hint);
        // The text comes straight from the argument; for a failed bind it is the server's response
        // message.
        tvHint.setText(getArguments().getString("data"));
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.ib_back:
            ((RelationAppActivity)getActivity()).closePage();
            break;
        case R.id.bt_back:
            // With ui_type 1, MainActivity is brought up with the stack cleared above it before
            // this activity finishes. Otherwise, finishing returns to the screen that started the
            // flow.
            if(((RelationAppActivity)getActivity()).getUiType()==1){
                SystemUtils.openActivityClearTop(getActivity(), MainActivity.class, null);
            }
            getActivity().finish();
            break;
        }
    }
}
