/*
 * Builds the network requests for label work: create, save, update, delete, listing, paged search
 * in two categories, printing and order lookup. Each request carries a numeric method code and
 * goes to the model through sendRequest. The model calls back into onSuccess and onFailure, which
 * pass the code to the view's onLoadResult so the view can tell the results apart. Code 50, the
 * printer list, is passed back to the base class. attachView must run before any request because
 * it creates the model. Scaling, drawing and view-info loading are forwarded directly to the
 * model.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.label.presenter;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.DrawInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.LableInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.create.insert.ApiUrls;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.net.ElableRequest;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.net.RequestExecutor;
import com.zalvobex.jolimark_inkjct.base.YMApp;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter;

import app.net.request.ApiRequest;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LabelPresenter extends BasePresenter<LableListView,LableEditPresenter> {

    public LabelPresenter(Context context) {
        super(context);
    }

    public void scaleViewInfos(ArrayList<ViewInfo> views, float scale, ViewInfoCallback callback){
        super.model.scaleViewInfos(views,scale,callback);
    }

    public void printLabel(int labelId, String printerSn, int copies, int intervalLine) {
        // The JSON body is built by string concatenation. For example, "A1", 2 copies and interval
        // 3 give {"deviceId":"A1","copies":2,"paperInterval":3}. It is sent with code 11 and the
        // loading dialog shown.
        String formated = "{\"deviceId\":\"" + printerSn + "\",\"copies\":" + copies + ",\"paperInterval\":" + intervalLine + "}";
        ElableRequest request = new ElableRequest(11, ApiUrls.LABEL_PATH+"/"+labelId+"/print", formated);
        sendRequest(request,true);
    }

    public void fetchOrder(String orderId){
        Map<String,Object> params = new HashMap<>();
        params.put("orderId",orderId);
        // Sent as GET with code 12, the same code that saveLabelWithPreview uses, and with no
        // loading dialog.
        ElableRequest request = new ElableRequest(12, ApiUrls.PRINT_ORDER_PATH, params, ApiRequest.HttpMethod.GET);
        sendRequest(request,false);
    }


    /**
     * Needs attachView to have run first, because `model` is only created there. loadState stays 0
     * without the loading dialog and becomes 2 when it is shown.
     */
    public void sendRequest(ApiRequest request, boolean showLoading) {
        //显示等待中的动画提示框
        loadState = 0;
        if(showLoading) {
            loadState = 2;
            if(getView()!=null){
                getView().showLoading();
            }
        }
        request.setTag(getContext());
        // The presenter passes itself as the callback, so results arrive in onSuccess, onFailure
        // or onResponse.
        model.sendRequest(request,this);
    }

    /**
     * Created in attachView. The base model field points to the same instance, so the base class and this
     * class share one model.
     */
    private LablePresenterImpl model;


    @Override
    public void onResponse(int method, int returnCode, String message) {
        // Only a returnCode of 1 for code 50 reaches the view, and it is reported as a success
        // carrying the message. Every other combination is ignored.
        if(returnCode==1 && method == 50){
            getView().onLoadResult(method,message,true);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void onFailure(int method, int errno, String errmsg, ApiRequest request) {
        // Any exception thrown while handling the failure, including one from a view callback, is
        // caught and dropped.
        try {
            if (getView() == null) {
                return;
            }

            // The printer list failure is handled by the base class, and the loading dialog is not
            // dismissed here.
            if (method == 50) {
                super.onFailure(method, errno, errmsg, request);
                return;
            }
            getView().dismissLoading();

            // On 401 the token is cleared in both the model and RequestExecutor, a toast is shown
            // and the view goes to the main screen. onLoadResult is not called in this case.
            if (errno == 401) {
                model.clearToken();
                RequestExecutor.clearToken();
                SystemUtils.showToast(getContext(), "登录已失效,请重启应用");
                getView().goMainForLocal();
                return;
            } else {
                // onLoadResult returns false when the view did not handle the error, and only then
                // is errmsg shown as a toast.
                if (!getView().onLoadResult(method, errmsg, false)) {
                    SystemUtils.showToast(getContext(), errmsg);
                }
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onSuccess(int method, JSONObject j, ApiRequest request) {

        if (getView() == null) {
            return;
        }

        if (method == 50) {
            super.onSuccess(method, j, request);
            return;
        }
        getView().dismissLoading();

        // The opt* readers give 0, "" or false for missing keys, so a response with no status goes
        // to the else branch.
        int status = j.optInt("status");
        String data = j.optString("data");
        boolean success = j.optBoolean("success");

        // Status 200 passes data and success to the view with no toast. Any other status shows
        // data as a toast only if the view returns false.
        if (status == 200) {
            getView().onLoadResult(method, data, success);
        } else {
            if (!getView().onLoadResult(method, data, success)) {
                SystemUtils.showToast(getContext(), data);
            }
        }
    }

    @Override
    public void attachView(LableListView listView) {
        super.attachView(listView);
        // A new model is created on each attach and written to the base field too, so both classes
        // use this one instance.
        model = new LablePresenterImpl();
        super.model = model;
    }

    /**
     * 创建标签
     */
    public void addLabel(LableInfo info) {
        // The whole LableInfo is serialized with gson as the request body and sent with code 2.
        ElableRequest request = new ElableRequest(2, ApiUrls.LABEL_PATH, YMApp.gson.toJson(info));
        sendRequest(request,true);
    }

    /**
     * 保存标签
     */
    public void saveLabel(DrawInfo drawInfo, int id, View layer,LableInfo info) {
        Map<String, Object> params = new HashMap<>();
        // The preview is captured from layer at the time of the call. Name, Width, Height and
        // Radius are sent only when info is not null. The request uses code 4.
        params.put("data", drawInfo.json);
        params.put("template", BitmapUtils.toBytes(drawInfo.modelBitmap));
        params.put("preview", BitmapUtils.toBytes(BitmapUtils.captureView(layer)));
        params.put("moveToMySelf",false);
        if(null!=info){
            params.put("Name",info.getName());
            params.put("Width",info.getWidth());
            params.put("Height",info.getHeight());
            params.put("Radius",info.getRadius());
        }
        ElableRequest request = new ElableRequest(4, ApiUrls.LABEL_PATH + "/" + id + "/save", params);
        sendRequest(request,true);
    }

    /**
     * 保存标签
     */
    public void saveLabelWithPreview(DrawInfo drawInfo, int id,View layer,LableInfo info) {
        // The payload is the same as in saveLabel, but the request uses code 12, so the view
        // receives the result under a different code.
        Map<String, Object> params = new HashMap<>();
        params.put("data", drawInfo.json);
        params.put("template", BitmapUtils.toBytes(drawInfo.modelBitmap));
        params.put("preview", BitmapUtils.toBytes(BitmapUtils.captureView(layer)));
        params.put("moveToMySelf",false);
        if(null!=info){
            params.put("Name",info.getName());
            params.put("Width",info.getWidth());
            params.put("Height",info.getHeight());
            params.put("Radius",info.getRadius());
        }
        ElableRequest request = new ElableRequest(12, ApiUrls.LABEL_PATH + "/" + id + "/save", params);
        sendRequest(request,true);
    }

    /**
     * 保存至我的模板
     */
    public void saveToMyLabels(int templateId, DrawInfo drawInfo) {
        // Uses the ready previewBitmap instead of capturing a view, sends no template and sets
        // moveToMySelf to true. The request uses code 5.
        Map<String, Object> params = new HashMap<>();
        params.put("data", drawInfo.json);
        params.put("preview", BitmapUtils.toBytes(drawInfo.previewBitmap));
        params.put("moveToMySelf", true);
        ElableRequest request = new ElableRequest(5, ApiUrls.LABEL_PATH + "/" + templateId + "/save", params);
        sendRequest(request,true);
    }


    /**
     * 设置某个标签己经被修改过
     */
    public void setUpdated(int id,boolean updated) {
        super.model.setUpdated(id,updated);
    }

    /**
     * 更新信息
     */
    public void updateLabel(LableInfo item) {
        // Sent as PUT to LABEL_PATH/id with code 3.
        ElableRequest request = new ElableRequest(3, ApiUrls.LABEL_PATH+"/"+item.getId(),  YMApp.gson.toJson(item));
        request.setMethod(ApiRequest.HttpMethod.PUT);
        sendRequest(request,true);
    }

    /**
     * 删除标签
     */
    public void deleteLabels(List<LableInfo> choosedLabels) {

        // Builds a comma-separated id list. For ids 3 and 7 the loop gives "3,7," and the
        // substring trims it to "3,7". With an empty list, substring(0,-1) throws
        // StringIndexOutOfBoundsException, so at least one label is required.
        String idstring = "";
        for(LableInfo info:choosedLabels){
            idstring+=info.getId()+",";
        }
        idstring=idstring.substring(0,idstring.length()-1);
        Map<String, Object> params = new HashMap<>();
        params.put("ids",idstring);
        // Sent as DELETE with the ids as a parameter, using code 10.
        ElableRequest request = new ElableRequest(10, ApiUrls.LABEL_PATH,params,ApiRequest.HttpMethod.DELETE);
        sendRequest(request,true);
    }

    /**
     * 生成打印位图
     */
    public void drawBitmap(Context ctx,int width, int height, int radius, float scale, List<ViewInfo> views,int serialOffset,int mode, DrawInfoCallback callback) {
        SystemUtils.logWarn("drawBitmap:"+width+" - "+height);
        // radius is multiplied by 8 before it is passed on. Example: 48 becomes 384.
        super.model.generateImage(width,height,radius*8,views,serialOffset, scale,mode,  callback);
    }

    public void loadViewInfos(String json,ViewInfoCallback viewInfoCallback) {
        super.model.loadViewInfos(json,viewInfoCallback);
    }

    public boolean isUpdated(int id){
        return super.model.isUpdated(id);
    }
    /**
     * The file name is the current time in milliseconds, so two calls in the same millisecond
     * return the same path.
     */
    public String newImagePath(){
        return model.getImageDir()+"/"+System.currentTimeMillis()+".jpg";
    }


    /**
     * 一号界面搜索
     * @param showBm
     */
    public void searchLabelsOfType1(boolean showBm, String keyword) {
        // Fetches the first page of category 1: skip 0, count 20, code 6, with the loading dialog
        // shown only when showBm is true.
        Map<String,Object> map = new HashMap<>();
        map.put("category",1);
        map.put("query",keyword);

        map.put("count",20);
        map.put("skip",0);
        ElableRequest request = new ElableRequest(6,ApiUrls.LABEL_PATH,map, ApiRequest.HttpMethod.GET);

        sendRequest(request,showBm);
    }

    public void loadPrinters() {
        String url = "/imc/printer/GetUser180Printers";
        // Code 50 is the one that onSuccess and onFailure hand back to the base class.
        postRequest(url, 50,true);
    }


    public void loadMoreOfType1(int offset, String keyword) {

        // Fetches the next 20 results of category 1 starting at offset, with code 7 and no loading
        // dialog. For example, an offset of 20 gives the second page.
        Map<String,Object> map = new HashMap<>();
        map.put("category",1);
        map.put("query",keyword);
        map.put("count",20);
        map.put("skip",offset);
        ElableRequest request = new ElableRequest(7,ApiUrls.LABEL_PATH,map, ApiRequest.HttpMethod.GET);
        sendRequest(request,false);
    }

    /**
     * 二号界面搜索
     * @param showBm
     */
    public void searchLabelsOfType2(boolean showBm,String keyword) {

        // Fetches the first page of category 2: skip 0, count 20, code 8.
        Map<String,Object> map = new HashMap<>();
        map.put("category",2);
        map.put("query",keyword);
        map.put("count",20);
        map.put("skip",0);
        ElableRequest request = new ElableRequest(8,ApiUrls.LABEL_PATH,map, ApiRequest.HttpMethod.GET);

        sendRequest(request,showBm);
    }

    public void loadMoreOfType2(int offset,String keyword) {

        // Fetches the next page of category 2 from offset, with code 9 and no loading dialog.
        Map<String,Object> map = new HashMap<>();
        map.put("category",2);
        map.put("query",keyword);
        map.put("count",20);
        map.put("skip",offset);
        ElableRequest request = new ElableRequest(9,ApiUrls.LABEL_PATH,map, ApiRequest.HttpMethod.GET);
        sendRequest(request,false);
    }

    /**
     * 获取标签列表
     */
    public void loadLabels(boolean showLoading) {

        // Sent as GET with no parameters, using code 1.
        ElableRequest request = new ElableRequest(1, ApiUrls.LOAD_LABELS_PATH, null, ApiRequest.HttpMethod.GET);
        sendRequest(request,showLoading);
    }

}
