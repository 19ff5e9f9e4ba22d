/*
 * The settings and folder contract for the file screen: stored sort and display types, renaming
 * and deleting paths, creating folders, resolving root and PDF paths, and the shared "files
 * changed" flag.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

import java.io.File;

interface FileSettings extends BaseModel {
    void setSortType(int sortType);

    void setShowType(int showType);

    /**
     * The implementation returns FolderManager's int result unchanged.
     */
    int renameFile(File file, String newPath);

    int createTaggedFolder(String name);

    int getFileTypeOrdinal(String name);

    /**
     * 获取排序类型
     *
     * @return 排序类型
     */
    int getSortType();

    /**
     * 获取显示类型
     *
     * @return 显示类型
     */
    int getShowType();

    void deleteRecursively(String desPath);

    String getDefaultDirectory();

    String getRootPath();

    String getBasePath();

    String resolveFolder(com.zalvobex.jolimark_inkjct.server.file.FolderType type, String folder);

    boolean isFileChanged();

    void setFileChanged(boolean changed);

    String getPdfDirectory();
}
