/*
 * Model operations the label presenter relies on: sending requests to a callback, saving a token,
 * and checking that one exists.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp;

import app.net.request.ApiCallback;
import app.net.request.ApiRequest;

import com.zalvobex.jolimark_inkjct.base.mvp.BaseModel;

public interface ElableModel extends BaseModel {


    void sendRequest(ApiRequest apiRequest, ApiCallback callback);
    void saveToken(String token);
    boolean hasToken();

}
