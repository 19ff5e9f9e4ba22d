package com.zalvobex.jolimark_inkjct.activity.init.setup;

import android.content.Context;
import android.net.Uri;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

import java.util.List;

/**
 * Model contract for importing shared files and tracking the first-run flag.
 */
interface FileImportView extends BaseModel {

    boolean isFirstRun();

    /** Where files that are neither PDF nor image go. */
    String getDefaultFolder();
    void importFiles(Context context, List<Uri> uris, String folder, FileCopyCallback callback);
}
