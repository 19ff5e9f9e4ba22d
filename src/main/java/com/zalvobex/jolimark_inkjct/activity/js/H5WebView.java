/*
 * Wraps the Tencent smtt WebView with a thin loading bar, a chrome client and a map of named
 * script bridges. Construction adds the bar, installs ProgressChromeClient and applies settings,
 * and applying settings also creates the "ym" and "blue" bridges. The chrome client and the scroll
 * hook pass progress, titles, file-chooser requests and scroll offsets to an optional
 * WebLoadListener. Script execution is moved onto the main looper, and destroy pauses every bridge
 * before the view itself is torn down.
 */
package com.zalvobex.jolimark_inkjct.activity.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.js.ble.BleJsBridge;
import com.zalvobex.jolimark_inkjct.activity.js.ble.JsBridge;

import app.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class H5WebView extends WebView {

    public static boolean sDebuggable;

    public static String getCachePath() {
        return SystemUtils.getWebCacheFilePath();
    }

    /**
     * Bound to the main looper. runOnMainThread posts here when it is called from another thread,
     * and getMainHandler hands the same handler to other code.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebLoadListener loadListener;// 页面加载监听
    private ProgressBar progressBar;
    /**
     * Bridges keyed by name. initWebSettings fills "ym" and "blue", getJsBridge looks them up, and
     * destroy empties the map.
     */
    private Map<String, JsBridge> jsBridges = new HashMap<>();

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Order matters here: the bar is added as a child view before ProgressChromeClient is
     * installed, because that client drives the bar. Only after that are the bridges built in
     * initWebSettings. The bar is full width and 3 dp tall, converted to pixels.
     */
    private void initViews(Context context) {
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(this.getResources().getDrawable(
                R.drawable.progress_style));
        progressBar.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(context, 3.0F)));
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
        initWebSettings();
    }

    /**
     * When already on the main looper the task runs inline, so it has finished before this method
     * returns. From any other thread it is queued and runs later.
     */
    private void runOnMainThread(Runnable task) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        }else {
            mainHandler.post(task);
        }
    }

    @Override
    public void destroy() {
        // Each bridge's onPause runs before the map is cleared, so that BleJsBridge, for example,
        // can release its Bluetooth manager and drop its callbacks before the view is destroyed.
        for (String k : jsBridges.keySet()) {
            jsBridges.get(k).onPause();
        }
        jsBridges.clear();
        super.destroy();
    }

    public ActivityHandler getActivityHandler() {
        // Returns the "ym" bridge, or null when it is absent. The JsBridge value can be returned
        // as an ActivityHandler because JsBridge implements that interface.
        return (JsBridge) getJsBridge("ym");
    }

    public WebLoadListener getLoadListen() {
        return loadListener;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 执行js脚本
     */
    public void runJavascript(final String jsMethod) {
        // evaluateJavascript is always issued from the main looper. Passing null discards any
        // value the script returns.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(jsMethod, null);
            }
        });
    }

    /**
     * An unknown key gives null, so callers must check the result before casting it.
     */
    public Object getJsBridge(String key) {
        if (jsBridges.containsKey(key)) {
            return jsBridges.get(key);
        }
        return null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar is a child of the scrolling view, so moving it by the scroll offsets keeps it at
        // the top-left of the visible area. For example, after scrolling to y=500 it is translated
        // down 500 px.
        progressBar.setTranslationX(l);
        progressBar.setTranslationY(t);
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical offset is reported to the listener.
        if (loadListener != null) {
            loadListener.onScrollHeightChanged(t);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebSettings() {
        WebSettings settings = this.getSettings();
        //支持文件访问
        settings.setAllowFileAccess(true);
        // 支持javascript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);
        // 缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only "ym" is registered with addJavascriptInterface, so that is the only name page
        // script can see. "blue" is kept in the map and is reached through getJsBridge.
        JsBridge jsInterface = new JsBridge(this);
        jsBridges.put("ym", jsInterface);
        this.addJavascriptInterface(jsInterface, "ym");
        jsBridges.put("blue", new BleJsBridge(this));
    }

    public void setLoadListen(WebLoadListener loadListen) {
        this.loadListener = loadListen;
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            SystemUtils.logDebug("onConsoleMessage=" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissionsCallback callback) {
            // Every origin is granted location access. The third argument, false, means the grant
            // is not retained.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert, confirm and prompt handlers keep the default behaviour unchanged.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if it was hidden and then
            // sets its progress; for example, 40 fills 40 of the bar's default maximum of 100. A
            // new load after a finished one therefore brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title is forwarded after the default handling, and it is dropped when no
            // listener is set.
            if (loadListener != null)
                loadListener.onTitleReceived(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
            SystemUtils.logDebug("onShowFileChooser=" + filePathCallback.toString());
            // When a listener is set, its return value decides whether the chooser counts as
            // handled, and the listener becomes responsible for completing filePathCallback.
            // Without a listener the default implementation answers.
            if (loadListener != null) {
                return loadListener.onShowFileChooser(webView, filePathCallback,
                        fileChooserParams);
            }
            return super.onShowFileChooser(webView, filePathCallback,
                    fileChooserParams);

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            SystemUtils.logDebug("openFileChooser=" + acceptType + " - " + capture);
            // Without a listener nothing is done with valueCallback.
            if (loadListener != null) {
                loadListener.onOpenFileChooser(valueCallback, acceptType, capture);
            }
        }

    }
}
