package com.zalvobex.jolimark_inkjct.base.mvp;

/**
 * What every presenter may ask of its screen: the loading dialog, the disconnect tip, and the way
 * back to the main screen (local print mode, also taken when the login has expired, or remote).
 */
public interface BaseView {
    void showLoading();

    /** Sets the loading text only. */
    void showLoading(String message);

    void setLoadingCancelable(boolean flag);

    void dismissLoading();

    void showDisconnectTip(boolean isBlue);

    void goMainForRemote();

    void goMainForLocal();
}
