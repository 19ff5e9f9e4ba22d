/*
 * A Tencent X5 WebView with JavaScript and DOM storage turned on, whose chrome client passes each
 * page title it receives to one PageLoadListener set through setLoadListen.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * An X5 web view with JavaScript on that tells its {@link PageLoadListener} the title of each page
 * it loads.
 */
public class MyWebView extends WebView {

    public interface PageLoadListener {
        void onTitleChanged(String title);
    }

    private PageLoadListener loadListener;

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The super call keeps the default title handling before the listener is told.
                super.onReceivedTitle(view, title);
                // With no listener set, titles are dropped.
                if (loadListener != null) {
                    loadListener.onTitleChanged(title);
                }
            }
        });
    }

    public void setLoadListen(PageLoadListener listener) {
        this.loadListener = listener;
    }
}
