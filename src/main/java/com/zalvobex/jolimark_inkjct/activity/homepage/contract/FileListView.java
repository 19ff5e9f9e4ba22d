/*
 * View side of the file list; receives the directory-first sorted files to display.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

import java.io.File;
import java.util.List;

public interface FileListView extends BaseView2 {
    void showFiles(List<File> files);
}
