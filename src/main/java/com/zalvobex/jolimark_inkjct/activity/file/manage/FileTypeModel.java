package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

/**
 * Maps file paths to folder-type indices and clears the search history.
 */
interface FileTypeModel extends BaseModel {

    void clearHistory(Context context);

    int getFileTypeIndex(String fileName);
}
