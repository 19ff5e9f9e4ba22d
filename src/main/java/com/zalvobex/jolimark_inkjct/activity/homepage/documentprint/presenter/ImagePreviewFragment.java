/*
 * Shows one chosen image in a DrawingView, using the orientation given at creation. On
 * confirmation it reads the view's placement and stores it as an ImageInfo on the host activity.
 * Depending on the isPreview argument it then either pushes the print settings screen or returns
 * to the previous screen. The image URI is read from the arguments twice: once to draw it and
 * again when building the ImageInfo.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.DrawingView;

import app.util.SystemUtils;

public class ImagePreviewFragment extends PresenterFragment {


    private DrawingView drawingView;

    /**
     * The orientation is stored under the key "type", and initData passes it to the view under
     * that name.
     */
    public static ImagePreviewFragment newInstance(Uri uri, int orientation, boolean isPreview) {
        ImagePreviewFragment imageChooserFragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("file_path", uri);
        bundle.putInt("type", orientation);
        bundle.putBoolean("isPreview", isPreview);
        imageChooserFragment.setArguments(bundle);
        return imageChooserFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void initData() {
        Uri uri = getArguments().getParcelable("file_path");
        int type = getArguments().getInt("type");
        drawingView.setType(type);
        // The view loads the image from the URI itself; the fragment does not decode it.
        drawingView.setBitmap(uri);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);
        drawingView = view.findViewById(R.id.drawing_view);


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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_ok:
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.filePath = getArguments().getParcelable("file_path");
                imageInfo.isCenter = drawingView.isCentered();
                imageInfo.type = drawingView.getType();
                // Indices 0, 2 and 5 of the view's values supply the scale and the x and y
                // offsets. Each is multiplied by getScalePaper, and the scale is also multiplied
                // by getInitScale. For example, values[2] = 30 with a paper scale of 2 gives
                // startX = 60.
                float[] points = drawingView.getValues();
                imageInfo.startX = points[2] * drawingView.getScalePaper();
                imageInfo.startY = points[5] * drawingView.getScalePaper();
                imageInfo.scale = points[0] * drawingView.getInitScale() * drawingView.getScalePaper();
                SystemUtils.logDebug("imageInfo= " + imageInfo.toString());
                ((DocumentPrintActivity) getActivity()).setPrintData(imageInfo);
                // When isPreview is true, there is no break before the ib_back case, so control
                // falls through to goBack.
                if (!getArguments().getBoolean("isPreview")) {
                    ((DocumentPrintActivity) getActivity()).addFragment(PrintSettingsFragment.newInstance());
                    // This break is required; without it goBack would run right after the settings
                    // screen is pushed.
                    break;
                }
                // in preview mode, confirming just returns like the back button
            case R.id.ib_back:
                ((DocumentPrintActivity) getActivity()).goBack();
                break;

        }
    }
}
