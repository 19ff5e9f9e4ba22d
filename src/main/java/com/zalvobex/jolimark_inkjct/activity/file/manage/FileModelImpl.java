package com.zalvobex.jolimark_inkjct.activity.file.manage;

import app.util.FileUtils;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

/**
 * FilePresenter.attachView creates a new instance on every attach.
 */
public class FileModelImpl extends BaseModelImpl implements FileModel {

    @Override
    public boolean deleteSavedFile(String path) {
        // Only the PDFs made for sharing or viewing (in the save directory) are removed.
        return path.startsWith(getSaveDirectory()) && FileUtils.deleteFile(path);
    }

    /** Whether the store changed since the lists were loaded; shared with FileSettingsImpl. */
    @Override
    public boolean isFileChanged() {
        return preferences.getBoolean("file_changed", false);
    }

    @Override
    public void setFileChanged(boolean changed) {
        preferences.putBoolean("file_changed", changed);
    }

    /** The folder of the PDFs made for sharing or viewing. */
    @Override
    public String getSaveDirectory() {
        return com.zalvobex.jolimark_inkjct.server.file.FolderManager
                .getInstance(preferences.getStringDefault("user_folder", "0000")).getTempShareFolder();
    }
}
