/*
 * Package-private model contract: scans directories and reports the matching files through a
 * FileListCallback.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

import java.util.List;

interface FileLoader extends BaseModel {
    void loadFiles(List<String> extensions, FileListCallback callback, String... dir);
}
