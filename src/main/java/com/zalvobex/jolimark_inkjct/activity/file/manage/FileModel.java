package com.zalvobex.jolimark_inkjct.activity.file.manage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

/**
 * Model contract for FilePresenter; BaseModel supplies the other model calls it makes.
 */
interface FileModel extends BaseModel {
    boolean isSupportedFile(String path);

    boolean isReady();

    void setFileMode(boolean changed);

    String getSaveDirectory();
}
