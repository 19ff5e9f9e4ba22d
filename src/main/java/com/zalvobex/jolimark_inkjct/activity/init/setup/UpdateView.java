/*
 * Update screen that receives the download progress, with -1 of -1 on failure, and the URL found
 * by the version check.
 */
package com.zalvobex.jolimark_inkjct.activity.init.setup;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface UpdateView extends BaseView2 {

    void showProgress(int progress, long current, long total);

    void showDownloadUrl(String url);
}
