/*
 * Stand-in for the QQ SDK's entry class (com.tencent.tauth.Tencent), which is not served by any
 * registry. shareToQQ hands the image or link to the QQ app with a plain share intent; without the
 * QQ app the listener hears onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
        String image = params.getString("imageLocalUrl");
        if (image != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        } else {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, params.getString("targetUrl"))
                    .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        }
        intent.putExtra("appId", appId);
        try {
            activity.startActivity(intent);
            if (listener != null) listener.onComplete(params);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onCancel();
        }
    }
}
