package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

/**
 * onTaskFinished receives the same type that transferFiles was given for imports and gallery
 * saves.
 */
public interface FileView extends BaseView2 {
    /**
     * 文件操作完成
     *
     * @param type 0转换 1导入 2删除 4保存相册 10打印
     */
    void onTaskFinished(int type);

    void onFilesLoaded();

    /**
     * 文件操作结果为空时的提示
     *
     * @param kind 操作类型
     */
    void showEmptyResult(int kind);

    void onFileSaved(int type, String path);
}
