/*
 * Screen callbacks receiving a finished thumbnail or the path of an exported PDF.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.graphics.Bitmap;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface ThumbnailView extends BaseView2 {

    void onThumbnailReady(Bitmap bitmap);

    void onPdfExported(String path);
}
