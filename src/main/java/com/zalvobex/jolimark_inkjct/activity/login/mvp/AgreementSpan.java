package com.zalvobex.jolimark_inkjct.activity.login.mvp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalvobex.jolimark_inkjct.activity.init.WebActivity;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;

import app.util.SystemUtils;

/**
 * A tappable 《用户协议》 (type 6) or 《隐私政策》 (type 7) in a text: opens that page in WebActivity.
 */
public class AgreementSpan extends ClickableSpan {
    private final Context context;
    private final int type;

    public AgreementSpan(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Bundle bundle = new Bundle();
        bundle.putInt(MyConstants.TYPE, type);
        bundle.putString(MyConstants.WEBURL, type == 7 ? MyConstants.PRIVACY_URL : MyConstants.USER_URL);
        SystemUtils.openActivity(context, WebActivity.class, bundle);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The colour comes from the ForegroundColorSpan the callers lay over the same range.
        ds.setUnderlineText(false);
    }
}
