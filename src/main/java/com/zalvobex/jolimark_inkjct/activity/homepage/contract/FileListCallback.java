/*
 * Receives the result of one directory scan, called once per load request.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import java.io.File;
import java.util.List;

public interface FileListCallback {
    void onFilesLoaded(List<File> files);
}
