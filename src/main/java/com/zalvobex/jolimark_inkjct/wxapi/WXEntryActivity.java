/*
 * Receives WeChat's result intent, lets the SDK's handleIntent pass it to onReq or onResp, and
 * closes at once. Only a successful SendAuth response whose state is "wxLogin" stores its code in
 * SharedPrefs; other responses and all requests are dropped.
 */
package com.zalvobex.jolimark_inkjct.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvobex.jolimark_inkjct.bean.MyConstants;

import app.util.SharedPrefs;

/**
 * Where the WeChat app answers (it opens <package>.wxapi.WXEntryActivity): the code of an
 * authorised login ("wxLogin") is kept under MyConstants.WX_CODE, which LoginFragment2 reads when
 * it resumes (LoginPresenter.getWxCode).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is built with the app's WeChat id before handleIntent can parse the
        // intent.
        api = WXAPIFactory.createWXAPI(this, MyConstants.APP_ID_WX, false);
        api.handleIntent(getIntent(), this);
        // Finishes right after handling, so no screen of its own stays on top.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so that getIntent returns the newer one.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && "wxLogin".equals(((SendAuth.Resp) resp).state)) {
            SharedPrefs.getInstance().putString(MyConstants.WX_CODE, ((SendAuth.Resp) resp).code);
        }
    }
}
