/*
 * The model contract the file presenter uses: removing saved files, a persisted "files changed"
 * flag, and the folder for generated PDFs.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

interface FileModel extends BaseModel {
    boolean deleteSavedFile(String path);

    boolean isFileChanged();

    void setFileChanged(boolean changed);

    String getSaveDirectory();
}
