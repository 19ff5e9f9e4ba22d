/*
 * Shows the outcome of sending a print job. A type of 0 shows the success icon and texts, and any
 * other value shows the failure ones. The back arrow returns within the host activity, and the
 * bottom button leaves the print flow for the main screen.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.init.MainActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

import app.util.SystemUtils;

public class PrintResultFragment extends PresenterFragment {
    /**
     * Stored under "type", which initView reads; 0 means success and every other value means
     * failure.
     */
    public static PrintResultFragment newInstance(int type) {
        PrintResultFragment fragment = new PrintResultFragment();
        Bundle args = new Bundle();
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print_result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nothing to load, because initView builds the whole screen from the arguments.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.bt_back).setOnClickListener(this);
        // getInt gives 0 when the key is absent, which would show the success state.
        int type = getArguments().getInt("type");
        ImageView stateIcon = rootView.findViewById(R.id.iv_state);
        TextView title = rootView.findViewById(R.id.tv_title);
        TextView hint = rootView.findViewById(R.id.tv_hint);
        if(type == 0){
            stateIcon.setImageResource(R.drawable.icon_result_ok);
            title.setText("发送成功");
            hint.setText("打印任务发送成功");
        } else {
            stateIcon.setImageResource(R.drawable.icon_result_error);
            title.setText("发送失败");
            hint.setText("打印任务发送失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The cast requires DocumentPrintActivity as host; navigation is left to its goBack.
            case R.id.ib_back:
                ((DocumentPrintActivity)getActivity()).goBack();
                break;
            // Opens MainActivity with clear-top, then finishes getActivity(), so the print flow is not left
            // behind it.
            case R.id.bt_back:
                SystemUtils.openActivityClearTop(getActivity(), MainActivity.class, null);
                getActivity().finish();
                break;
        }
    }
}
