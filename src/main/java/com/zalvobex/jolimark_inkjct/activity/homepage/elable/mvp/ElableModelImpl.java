/*
 * Backs the label model with a new RequestExecutor for each request, and keeps the token in
 * preferences under the key e_token. RequestExecutor reads that same key when it builds its
 * Authorization header.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp;

import android.text.TextUtils;

import app.net.request.ApiCallback;
import app.net.request.ApiRequest;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.net.RequestExecutor;
import com.zalvobex.jolimark_inkjct.base.mvp.BaseModelImpl;

public class ElableModelImpl extends BaseModelImpl implements ElableModel {
    @Override
    public void sendRequest(ApiRequest apiRequest, ApiCallback callback) {
       RequestExecutor exe=new RequestExecutor(callback);
       exe.send(apiRequest);
    }

    public void clearToken(){
        prefs.remove("e_token");
    }
    @Override
    public void saveToken(String token) {
        prefs.putString("e_token",token);
    }

    @Override
    public boolean hasToken() {
        // TextUtils.isEmpty treats null and "" alike, so an empty saved string counts as having no
        // token.
        return !TextUtils.isEmpty(prefs.getString("e_token"));
    }

    /** The folder the label images are kept in (the same one ImageChooseActivity's camera uses). */
    public String getImageDir() {
        return new com.zalvobex.jolimark_inkjct.base.mvp.CommonPresenter(getContext()).getImageDirPath();
    }
}
