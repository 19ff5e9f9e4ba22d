package com.zalvobex.jolimark_inkjct.activity.file.manage;

import app.util.FileUtils;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

/**
 * FilePresenter.attachView creates a new instance on every attach.
 */
public class FileModelImpl extends BaseModelImpl implements FileModel {

    @Override
    public boolean isSupportedFile(String path) {
        return FileUtils.deleteFile(path);
    }
}
