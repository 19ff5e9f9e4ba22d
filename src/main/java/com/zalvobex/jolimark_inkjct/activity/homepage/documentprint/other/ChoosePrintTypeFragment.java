/*
 * First screen of the needle-print flow, asking whether to print a document or an image. It keeps
 * no state; each choice goes to the host NeedlePrintActivity, which opens the matching picker, and
 * Back leaves through the host's goBack.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class ChoosePrintTypeFragment extends PresenterFragment {

    public static ChoosePrintTypeFragment newInstance() {
        ChoosePrintTypeFragment fragment = new ChoosePrintTypeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_needle_choose_print_type;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.lin_print_file).setOnClickListener(this);
        view.findViewById(R.id.lin_print_img).setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.ib_back:
                ((NeedlePrintActivity) getActivity()).goBack();
                break;
            case R.id.lin_print_file:
                ((NeedlePrintActivity) getActivity()).openDocumentPicker();
                break;
            case R.id.lin_print_img:
                ((NeedlePrintActivity) getActivity()).showImageChooser();
                break;
            default:
                break;
        }
    }
}
