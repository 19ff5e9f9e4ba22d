/*
 * Screen contract that receives FTP error codes, progress values and a final result with a
 * message.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.contract;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseView2;

public interface FtpView extends BaseView2 {

    void showErrorCode(int code);

    void showProgress(int progress);
    /**
     * @param message 结果信息
     */
    void showFtpResult(int result, String message);
}
