/*
 * Shows one web page under a title bar: the title comes from the TYPE extra through titleOf and
 * the address from WEBURL.
 */
package com.zalvobex.jolimark_inkjct.activity.init;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.BaseActivity;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;

/**
 * A plain web page with a title bar: the agreement and privacy pages and the help pages. Extras
 * "type" (2 Android print help, 3 app help, 4 service map, 6 user agreement, 7 privacy policy)
 * and "weburl".
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // BaseActivity's onClick finishes the activity for this back button.
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_title);
        title.setText(titleOf(getIntent().getIntExtra(MyConstants.TYPE, 0)));
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(MyConstants.WEBURL));
    }

    static String titleOf(int type) {
        switch (type) {
            case 2: return "安卓打印";
            case 3: return "使用帮助";
            case 4: return "服务网点";
            case 6: return "用户协议";
            case 7: return "隐私政策";
            // Any other type, including a missing extra read as 0, leaves the title blank.
            default: return "";
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources as the screen goes.
        webView.destroy();
        super.onDestroy();
    }
}
