/*
 * Lists what the hosting screen provides to H5WebView and its bridges: load progress, title and
 * scroll updates, file-chooser handling, user info, code scanning, closing the page, permission
 * requests and general notifications. Of these, H5WebView itself calls only the title, scroll and
 * file-chooser methods.
 */
package com.zalvobex.jolimark_inkjct.activity.js;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

public interface WebLoadListener {
    void onLoadProgress(int progress);

    void onTitleReceived(String title);

    void onPageLoadStart();

    void onScrollHeightChanged(int y);

    boolean onShowFileChooser(WebView webView,
                              ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    void onOpenFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                           String capture);

     UserInfo getUserInfo();

    void startScanCode(int requestCode);

    void closePage();

    void requestWebPermissions(int requestCode, String... permissions);

    void onNotify(int code, String... params);
}
