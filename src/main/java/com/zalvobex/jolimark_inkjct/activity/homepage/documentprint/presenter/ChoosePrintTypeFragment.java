/*
 * Shows the first document-printing screen, which offers back, print file, print image and web
 * print, and forwards each tap to the host activity. It holds no data, so initData is empty and it
 * uses the base presenter. Every click handler casts getActivity() to DocumentPrintActivity, so
 * this fragment only works inside that activity.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ChoosePrintTypeFragment extends PresenterFragment {

    public static ChoosePrintTypeFragment newInstance() {
        ChoosePrintTypeFragment fragment = new ChoosePrintTypeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_choose_print_type;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.lin_print_file).setOnClickListener(this);
        view.findViewById(R.id.lin_print_img).setOnClickListener(this);
        view.findViewById(R.id.lin_print_web).setOnClickListener(this);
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
        // Only the four views registered in initView reach this switch, and any other id does
        // nothing.
        switch (v.getId()) {
            // If the back stack is empty, which is the case when this screen is the first one
            // shown, goBack finishes the activity.
            case R.id.ib_back:
                ((DocumentPrintActivity) getActivity()).goBack();
                break;
            // openSystemFilePicker chooses between the system document picker and the in-app
            // storage browser depending on the Android version.
            case R.id.lin_print_file:
                //触发选择文件
                ((DocumentPrintActivity) getActivity()).openSystemFilePicker();
                break;
            case R.id.lin_print_img:
                //选择图片
                ((DocumentPrintActivity) getActivity()).openImageChooser();
                break;
            case R.id.lin_print_web:
                //云服务打印
                ((DocumentPrintActivity) getActivity()).openWebPrint();
                break;
        }
    }
}
