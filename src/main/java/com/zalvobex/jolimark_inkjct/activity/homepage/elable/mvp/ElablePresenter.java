/*
 * Drives the label screen's network calls. Requests go through the model to a RequestExecutor,
 * whose main-thread callbacks return here as onSuccess or onFailure and are handed to the view's
 * onResult. Request code 1 fetches a token for the phone number. A 200 status on it stores the
 * token and drops the executor's cached copy, so later requests send the new one.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.mvp;

import android.content.Context;
import android.text.TextUtils;

import app.net.request.ApiRequest;
import app.util.SystemUtils;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ApiUrls;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.net.ElableRequest;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.net.RequestExecutor;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ElablePresenter extends BasePresenter<ElableView, ElableModel>  {

    public ElablePresenter(Context context) {
        super(context);
    }

    @Override
    public void onFailure(int requestCode, int errorNo, String strMsg, ApiRequest request) {

        try {
            if (getView() == null)
                return;
            getView().dismissLoading();
            // The view handles the error first; a toast appears only when onResult returns false.
            if (!getView().onResult(requestCode,strMsg,false))
                SystemUtils.showToast(getContext(), strMsg);

        } catch (Exception e) {

        }
    }

    public boolean hasToken(){
        return  model.hasToken();
    }

    @Override
    public void attachView(ElableView view) {
        super.attachView(view);
        // The model used by hasToken, sendRequest and the token save is created here, so
        // attachView has to run before them. Each attach replaces it with a new ElableModelImpl.
        this.model=new ElableModelImpl();
    }

    @Override
    public void onSuccess(int requestCode, JSONObject object, ApiRequest request) {
        if (getView() == null)
            return;
        getView().dismissLoading();
        // status comes from the JSON body. An HTTP 200 can therefore still carry a 401 or another
        // status here, and any other status with non-empty data shows that data as a toast.
        int status=object.optInt("status");
        String data=object.optString("data");
        if(status==200){
            if(requestCode==1){
               model.saveToken(data);
                RequestExecutor.clearToken();
            }
            getView().onResult(requestCode,data,true);
        }else if(status==401){
            handleUnauthorized(data);
        }else if(!TextUtils.isEmpty(data)){
            SystemUtils.showToast(getContext(), data);
        }
    }

    public void sendPhoneNumber() {
        Map<String,Object> params=new HashMap<>(1);
        params.put("phoneNumber",getPhoneNumber());
        ElableRequest request=new ElableRequest(1,ApiUrls.PATH_TOKEN,params, ApiRequest.HttpMethod.GET);
        sendRequest(request, false);
    }

    /**
     * 自定义调用
     */
    public void sendRequest(ApiRequest request, boolean showLoading){
        // loadState is 0 for a silent request and 2 when showLoading is requested, in which case
        // the view's showLoading runs before sending.
        this.loadState = 0;
        if (showLoading) {
             loadState = 2;
            if ((getView()) != null)
                getView().showLoading();
        }
        // The Context tag lets RequestExecutor group this call with the screen's other calls in
        // its callsByTag registry.
        request.setTag(getContext());
        model.sendRequest(request,this);
    }


}
