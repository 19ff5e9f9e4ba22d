/*
 * Lifecycle hooks of a thumbnail job: one call before the work starts, one after.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.graphics.Bitmap;

public interface ThumbnailCallback {

    /**
     * 生成之前调动的方法
     */
    public void onStart();

    /**
     * 生成完成后调用
     *
     * @param thumbnail 缩略图
     */
    public void onComplete(Bitmap thumbnail);
}
