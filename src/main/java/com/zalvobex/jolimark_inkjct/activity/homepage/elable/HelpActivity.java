/*
 * Shows the help pages in a com.tencent.smtt WebView. initData finds the title and WebView;
 * initView then attaches a client that logs load errors and refuses pages with SSL errors, and
 * loads the help index built by Hosts.page. Downloads started in the page are handed to an outside
 * browser, the back key walks the page history before leaving, and the share button sends the
 * weburl and data extras supplied by the caller. onDestroy tears the WebView down.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable;

import app.net.Hosts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterActivity;

import app.util.SystemUtils;

import java.util.List;

public class HelpActivity extends PresenterActivity<BasePresenter2>
        implements BaseView, DownloadListener {

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public boolean onPermissionResult(int requestCode, List<String> deniedPermissions) {
        boolean isAllAccept = super.onPermissionResult(requestCode, deniedPermissions);
        if (!isAllAccept) {
            webView.loadUrl(getIntent().getStringExtra("weburl"));
        }
        return isAllAccept;
    }

    /**
     * Passes navigation, request interception and page-finished handling straight to the default
     * client; its own work is error logging and refusing SSL errors.
     */
    private class HelpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // cancel() aborts the load instead of proceeding past the certificate error, so such
            // pages are not shown; the URL is logged for diagnosis.
            sslErrorHandler.cancel();
            SystemUtils.logWarn("onReceivedSslError= " + webView.getUrl());
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // Logs the request URL together with the HTTP status code, for example a 404, after
            // the default handling.
            SystemUtils.logWarn("onReceivedHttpError= " + webResourceRequest.getUrl() + " - " + webResourceResponse.getStatusCode());
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            // The parameters are the error code, its description and the failing URL, all written
            // to one log line.
            SystemUtils.logWarn("onReceivedError= " + i + " -- " + s + "[" + s1 + "]");
        }
    }

    @Override
    protected void initView() {
        webView.setWebViewClient(new HelpActivity.HelpWebViewClient());
        webView.setDownloadListener(this);
        // The page comes from a fixed path passed through Hosts.page, not from the weburl extra,
        // which is read only for sharing and in onPermissionResult.
        webView.loadUrl(Hosts.page("http://help.example/help/index.html"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText("操作说明");
        // webView must be assigned here before initView configures it.
        webView = findViewById(R.id.webView);
    }

    public void releaseWebView() {
        if (webView != null) {
            // Detaching from the parent first takes the view out of the layout before it is
            // destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Any throwable from destroy is swallowed so that onDestroy still completes.
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_share) {
            // The extras come from whoever started this activity; MyFragment, for example, passes
            // the help URL as weburl and the title as data. A missing extra arrives as null.
            shareContent(v, 1, getIntent().getStringExtra("weburl"), getIntent().getStringExtra("data"));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        SystemUtils.logDebug("onDownloadStart= " + s);
        // s is the download URL; the file is not fetched here but opened outside the app.
        openInBrowser(s);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; the activity handles the key only when there
        // is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openInBrowser(String url) {
        // CATEGORY_BROWSABLE limits the choice to apps that can open web links; if none can,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }
}
