/*
 * View callback that receives the paths of files copied by an import.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

import java.util.List;

public interface ImportedFilesView extends BaseView2 {
    void onFilesImported(List<String> path);
}
