/*
 * View callbacks for messages, error codes, finished loads keyed by error and event codes, and
 * status changes.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface MoreAppView extends BaseView2 {
    void showMessage(String msg);
    void onError(int error_code);
    void onLoadFinished(int errCode, int event);
    void onStatusChanged(int status);
}
