/*
 * ApiRequest variant whose constructors all point the request at ApiUrls.BASE_URL. Map-based
 * requests default to POST unless a method is passed.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.net;

import app.net.request.ApiRequest;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ApiUrls;

import java.util.Map;

public class ElableRequest extends ApiRequest {

    public ElableRequest(int code, String path, String json){
        super(code,path,json);
        init();
    }

    public ElableRequest(int code, String path, Map<String, Object> params){
        this(code,path,params,HttpMethod.POST);
    }

    public ElableRequest(int code, String path, Map<String, Object> params, HttpMethod method){
        super(code,path,params,method);
        init();
    }


    private void init(){
        // Runs after super(), once the base request fields are in place.
        setBaseUrl(ApiUrls.BASE_URL);
    }

}
