/*
 * Image-picking screen in the needle-print flow. The image list and the selection come from
 * ImageChooserFragment, and this class supplies the layout and the button actions. Preview opens
 * ImagePreviewFragment for the chosen image, and Back returns through the host's fragment stack.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter.ImageChooserFragment;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;

public class ChooseImageFragment extends ImageChooserFragment {

    public static ChooseImageFragment newInstance2() {
        ChooseImageFragment fragment = new ChooseImageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_image;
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
            case R.id.bt_preview:
                // Stores the index in the inherited selectedPosition. Passing isPreview false
                // makes the next screen's OK button go on to printing instead of just closing.
                selectedPosition = imageAdapter.getSelectedIndex();
                ((NeedlePrintActivity) getActivity()).addFragment(ImagePreviewFragment.newInstance(imageAdapter.getSelectedUri(), 0, false));
                break;
            case R.id.ib_back:
                ((NeedlePrintActivity) getActivity()).goBack();
                break;
            default:
                break;
        }
    }
}
