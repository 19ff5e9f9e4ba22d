/*
 * Scales label elements by one factor on a background thread and prepares the bitmap each element
 * type needs. The same list, changed in place, is then returned to a ViewInfoCallback on the main
 * thread. Position and size are scaled and rounded first, so QR and sign bitmaps are built at the
 * already scaled width and height. Text, date and time elements scale their font size instead of
 * getting a bitmap; barcodes use font_size as stored.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter.ViewInfoCallback;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.view.BarcodeUtils;
import com.zalvobex.jolimark_inkjct.base.YMApp;

import app.util.BitmapUtils;

import java.util.ArrayList;

public class ViewInfoScaleTask extends AsyncTask<Float, Integer, ArrayList<ViewInfo>> {

    private ArrayList<ViewInfo> viewInfos;
    private ViewInfoCallback callback;

    public ViewInfoScaleTask(ArrayList<ViewInfo> viewInfos, ViewInfoCallback callback) {
        this.viewInfos = viewInfos;
        this.callback = callback;
    }

    private void scaleViewInfo(ViewInfo info, float scale) {
        // Math.round rounds halves up, e.g. x 105 at scale 0.5 gives 52.5 and becomes 53.
        info.x = Math.round(info.x * scale);
        info.y = Math.round(info.y * scale);
        info.w = Math.round(info.w * scale);
        info.h = Math.round(info.h * scale);

        // With no type only the geometry is scaled.
        if (info.type == null)
            return;

        switch (info.type) {
            case IMG:
                // Here v holds an image file path; 500 by 500 is passed as the bound whatever the
                // scale.
                info.bitmap = BitmapUtils.loadSampledBitmap(info.v, 500, 500);
                break;
            case QR_CODE:
                info.bitmap = BarcodeUtils.createQrCodeBitmap(
                        info.v, info.code, info.w);
                break;
            case BAR_CODE:
                // Only an hri value of 2 sets the show-text flag; font weight and underline match
                // their strings ignoring case.
                boolean shouldShowHrt = info.hri == 2;
                boolean isBold = "bold".equalsIgnoreCase(info.font_weight);
                boolean isUnderline = "on".equalsIgnoreCase(info.font_underline);
                info.bitmap = BarcodeUtils.createBarcodeWithText(
                        info.v, info.code, shouldShowHrt, info.font_size, isBold, isUnderline);
                break;
            case TEXT:
            case DATE:
            case TIME:
                info.font_size = Math.round(info.font_size * scale);
                break;
            case SIGN:
                try {
                    // Glide's blocking get() must run off the main thread, which doInBackground
                    // provides; on failure the stack trace is printed and bitmap keeps its
                    // previous value.
                    Bitmap bitmap = Glide.with(YMApp.getContext())
                            .asBitmap()
                            .load(info.v)
                            .submit(info.w, info.h)
                            .get();
                    info.bitmap = bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected ArrayList<ViewInfo> doInBackground(Float... params) {
        // At least one Float must be passed to execute, or reading params[0] throws.
        float scale = params[0];
        for (ViewInfo v : viewInfos) {
            scaleViewInfo(v, scale);
        }
        // Returns the constructor's list object itself, now modified, not a copy.
        return viewInfos;
    }

    @Override
    protected void onPostExecute(ArrayList<ViewInfo> s) {
        super.onPostExecute(s);
        callback.onResult(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
}
