/*
 * Model behind FileTypePresenter: it clears the history kept by DeviceDbHelper through the
 * application context, and maps a path to the ordinal of the folder-type enum that FolderManager
 * assigns it.
 */
package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;
import com.zalvobex.jolimark_inkjct.server.file.FolderManager;

import app.util.DeviceDbHelper;

public class FileTypeModelImpl extends BaseModelImpl implements FileTypeModel {

    @Override
    public void clearHistory(Context context) {
        DeviceDbHelper.getInstance(context.getApplicationContext()).clearHistory();
    }

    @Override
    public int getFileTypeIndex(String filePath) {
        return FolderManager.folderTypeOf(filePath).ordinal();
    }
}
