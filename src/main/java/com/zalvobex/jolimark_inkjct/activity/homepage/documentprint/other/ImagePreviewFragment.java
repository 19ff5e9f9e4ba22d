/*
 * Shows one image full-screen with zoom, loaded from the Uri in its arguments, and lets the user
 * either continue to printing or go back. Arguments are set only through newInstance. The
 * isPreview flag decides whether OK passes the image to the host's print-file screen or just
 * closes the page.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.util.BitmapUtils;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;
import com.zalvobex.jolimark_inkjct.view.photo.PhotoView;

public class ImagePreviewFragment extends PresenterFragment {

    Uri filePath;
    private PhotoView photoView;

    public static ImagePreviewFragment newInstance(Uri uri, int index, boolean isPreview) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        // file_path and isPreview are read back later under these exact keys.
        args.putParcelable("file_path", uri);
        args.putInt("type", index);
        args.putBoolean("isPreview", isPreview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_needle_image_preview;
    }

    @Override
    protected void initData() {
        filePath = getArguments().getParcelable("file_path");
        Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), filePath);
        photoView.setImageBitmap(bitmap);
        // Runs after the bitmap is set, so the fit is worked out for this image.
        photoView.fitToScreen();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);
        photoView = view.findViewById(R.id.photoView);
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
            case R.id.bt_ok:
                // When isPreview is true the break is skipped and control falls into the back
                // case.
                if (!getArguments().getBoolean("isPreview")) {
                    (((NeedlePrintActivity) getActivity())).showPdfPreview(filePath);
                    break;
                }
                // a preview-only page just closes
            case R.id.ib_back:
                ((NeedlePrintActivity) getActivity()).goBack();
                break;
        }
    }
}
