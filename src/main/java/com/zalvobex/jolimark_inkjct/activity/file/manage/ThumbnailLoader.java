package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

/**
 * Model for PdfPresenter. The shown implementation overwrites the source file.
 */
interface ThumbnailLoader extends BaseModel {
    /**
     * 缩略图生成
     *
     * @param path     源图片文件
     * @param rotation 旋转角度
     * @param callback 回调接口
     */
    void generateThumbnail(String path, int rotation, ThumbnailCallback callback);
}
