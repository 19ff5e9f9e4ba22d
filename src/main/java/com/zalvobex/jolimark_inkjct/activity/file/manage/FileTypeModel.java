package com.zalvobex.jolimark_inkjct.activity.file.manage;

import android.content.Context;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

/**
 * Maps file paths to folder-type indices and clears history on initialize.
 */
interface FileTypeModel extends BaseModel {

    void initialize(Context context);

    int getFileTypeIndex(String fileName);
}
