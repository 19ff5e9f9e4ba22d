/*
 * Hosts a web page in an H5WebView and connects it to native features. initData binds the views
 * and the load listener. initView then attaches the WebViewClient and download listener and loads
 * the URL from the "data" extra, so it depends on the webView assigned in initData. Activity
 * results for request code 0 answer the page's file chooser callbacks, and results for any other
 * code go to webView.getActivityHandler(), as do permission outcomes. The nested H5WebViewClient
 * logs errors, serves certain local images and decides where URLs open.
 */
package com.zalvobex.jolimark_inkjct.activity.js;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;
import com.zalvobex.jolimark_inkjct.activity.js.user.UserInfoPresenter;
import com.zalvobex.jolimark_inkjct.activity.js.user.UserInfoView;
import com.zalvobex.jolimark_inkjct.bean.UserInfo;

import app.popup.SimpleHintDialog;
import app.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class H5Activity extends PresenterActivity<UserInfoPresenter> implements UserInfoView
        , DownloadListener, WebLoadListener {

    private H5WebView webView;
    private TextView titleView;

    /**
     * Built on the first type-24 launch and reused on later calls.
     */
    SimpleHintDialog tipDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    public boolean onPermissionResult(int requestCode, List<String> list) {
        // The handler receives whatever outcome the base class reports, granted or not, under the
        // page's request code.
        boolean ok = super.onPermissionResult(requestCode, list);
        webView.getActivityHandler().onPermissionResult(requestCode, ok);
        return ok;
    }

    @Override
    protected void initView() {
        webView.setWebViewClient(new H5WebViewClient());
        webView.setDownloadListener(this);
        webView.requestFocusFromTouch();

        String url = getIntent().getStringExtra("data");
        webView.loadUrl(url);
        // Type 24 also shows a notice dialog over the page. The dialog object is created once and
        // shown again on later calls.
        if (24 == getIntent().getIntExtra("type", 0)) {
            if (null == tipDialog) {
                tipDialog = new SimpleHintDialog(this);
                tipDialog.setHintText("系统提示");
                tipDialog.setTitleText("因产品服务升级，APP版e开单应用将于2020-08-31日停止系统运维服务！\n请相关使用客户，打开微信小程序搜索“云票通”，使用最新版开单服务软件！多谢支持！");
                tipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });
            }
            tipDialog.show();
        }
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleView = findViewById(R.id.tv_title);

        webView = findViewById(R.id.webView);
        webView.setLoadListen(this);

        String webName = getIntent().getStringExtra("name");
        // A non-empty "name" sets the title and hides the re_head bar. Without a name, the title
        // falls back to a fixed label and the bar stays visible.
        if (!TextUtils.isEmpty(webName)) {
            titleView.setText(webName);
            findViewById(R.id.re_head).setVisibility(View.GONE);
        } else {
            titleView.setText("应用详情");
        }

        // On Lollipop and later, a named page also loads the "headurl" image as a bitmap and pairs
        // it with the name as the task description shown in recent apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(webName)) {
            String webUrl = getIntent().getStringExtra("headurl");
            com.bumptech.glide.Glide.with(this).asBitmap().load(webUrl)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            setTaskDescription(new ActivityManager.TaskDescription(webName, resource));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }

        // Paired with MobclickAgent.onPageEnd in onDestroy.
        MobclickAgent.onPageStart("H5");
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        SystemUtils.logInfo("onDownloadStart= " + s);
        // Downloads are not handled inside the WebView. The URL goes to an external app through
        // ACTION_VIEW with the browsable category.
        openInBrowser(s);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void requestWebPermissions(final int requestCode, String... permissions) {
        requestPermission(requestCode, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                webView.getActivityHandler().onPermissionResult(requestCode, true);
            }
        }, R.string.permiss_tip, permissions);
    }

    @Override
    public void startScanCode(final int requestCode) {
        // Camera permission is requested under the page's requestCode. Once it is granted, the
        // scanner starts for a result under that same code, and the result returns through
        // onActivityResult to the page's handler.
        requestPermission(requestCode, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(H5Activity.this, H5ScanCodeActivity.class);
                startActivityForResult(intent, requestCode);
            }
        }, R.string.permiss_tip, Manifest.permission.CAMERA);
    }

    @Override
    public void onLoadProgress(int type) {

    }

    // the page's load start, scroll height and notices change nothing on this screen
    @Override
    public void onPageLoadStart() {
    }

    @Override
    public void onScrollHeightChanged(int y) {
    }

    @Override
    public void onNotify(int code, String... params) {
    }

    @Override
    public void onTitleReceived(String title) {
        // An empty title from the page is ignored, so the current title stays.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
    }

    /**
     * Pending callback for the single-Uri chooser API. It is held until the chooser returns and is
     * cleared after one answer.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        this.filePathCallback = filePathCallback;
        chooseFile();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        //new version android webview.
        this.filePathCallbacks = valueCallback;
        chooseFile();
        // Returning true means this activity takes on answering valueCallback once the chooser
        // returns.
        return true;
    }

    public void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted. Request code 0 ties the result to the file chooser branch of
        // onActivityResult.
        intent.setType("*/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "choose"), 0);
        } catch (Exception e) {
            SystemUtils.showToast(this, "无此功能");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each pending callback is answered once and then set to null. RESULT_OK passes the picked
        // Uri, or null when there is no data; RESULT_CANCELED passes null.
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_OK:
                    if (null != filePathCallback) {
                        Uri result = null == data ? null : data.getData();
                        filePathCallback.onReceiveValue(result);
                        filePathCallback = null;
                    }

                    if (null != filePathCallbacks) {
                        Uri result = null == data ? null : data.getData();
                        // The array API always gets a one-element array here, even when result is
                        // null.
                        filePathCallbacks.onReceiveValue(new Uri[]{result});
                        filePathCallbacks = null;
                    }
                    break;
                case RESULT_CANCELED:
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }

                    if (null != filePathCallbacks) {
                        filePathCallbacks.onReceiveValue(null);
                        filePathCallbacks = null;
                    }
                    break;
            }
        } else {
            // Any other code, such as a scan started by startScanCode, goes to the page's handler.
            webView.getActivityHandler().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = getPresenter().getUserInfo();
        // openId is replaced with the launch type as text: type 24 gives "24", and a missing extra
        // gives "0".
        userInfo.setOpenId(String.valueOf(getIntent().getIntExtra("type", 0)));
        return userInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_share:

                break;
            // ib_back closes the activity at once, unlike the back key, which first steps back
            // through web history in onKeyDown.
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        MobclickAgent.onPageEnd("H5");
        // The view is detached from its parent before destroy(). Nulling the field lets onKeyDown
        // and H5WebViewClient.onPageFinished skip the destroyed view.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class H5WebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The handler is notified only when progress is 100 and the activity still holds the
            // view.
            if (view.getProgress() == 100 && null != webView)
                webView.getActivityHandler().onPageFinished();
        }

        @Override
        public void onReceivedError(WebView webView, int i, String description, String url) {
            SystemUtils.logError("onReceivedError= " + i + " -- " + description + "[" + url + "]");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            SystemUtils.logError("onReceivedHttpError= " + request.getUrl() + " - " + errorResponse.getStatusCode() + "  " + errorResponse.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // A certificate error cancels the load instead of proceeding, and only the URL is
            // logged.
            sslErrorHandler.cancel();
            SystemUtils.logError("onReceivedSslError= " + webView.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            SystemUtils.logInfo("shouldInterceptRequest：" + request.getMethod() + " - " + request.getUrl());
            // Below Lollipop the URL is read as empty, so no request is served from local files
            // there.
            String uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? request.getUrl().toString() : "";
            if (uri.startsWith("http://androidimg")) {
                String path = uri.replace("http://androidimg", "");
                SystemUtils.logInfo("本地图片路径：" + path.trim());
                if (uri.contains("ymPrint" + H5WebView.getCachePath())) {
                    try {
                        File localFile = new File(path.trim()).getCanonicalFile();
                        if (localFile.getPath().contains("ymPrint" + H5WebView.getCachePath())) {
                            FileInputStream localCopy = new FileInputStream(localFile);
                            // Served as image/jpg whatever the file's real format. The open stream
                            // is handed to the response for the WebView to read.
                            return new WebResourceResponse("image/jpg", "UTF-8", localCopy);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every URL goes through the String overload: tel: opens the dialer, the rest loads here.
            String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? request.getUrl().toString() : request.toString();
            if (shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            // A URL the String overload does not claim is loaded in this same view. Returning true
            // stops the WebView from also loading it itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            SystemUtils.logInfo("shouldOverrideUrlLoading= " + url);
            // A tel: link opens the dialer with the number filled in instead of loading a page.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    }
}
