/*
 * A view contract for file operations: offering options, reporting a saved file with its option,
 * refreshing the list, and showing progress.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface FileOperationView extends BaseView2 {
    void showOptions(int... options);

    /**
     * 保存完成
     *
     * @param path 保存的文件路径
     */
    void onFileSaved(int option, String path);

    void refreshFiles();

    void showProgress(int progress);
}
