package com.zalvobex.jolimark_inkjct.activity.my.mvp;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

/**
 * What ELableFragmentPresenter reports to the Me page, the settings and the feedback screens.
 */
public interface MyView extends BaseView2 {
    /** Download progress of the update; progress -1 means it failed. */
    void onDownloadProgress(int what, long progress, long max);

    /** The APK url of a newer version, or "" when this one is the latest. */
    void onVersionCheck(String url);

    /** 1: logged out; 2: feedback sent. */
    void onActionResult(int action);
}
